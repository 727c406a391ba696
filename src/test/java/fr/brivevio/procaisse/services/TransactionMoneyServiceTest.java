package fr.brivevio.procaisse.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telvozo.controlFX.TransactionMoneyView;

import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

class TransactionMoneyServiceTest {

    @Test
    void aMovementIsListedInItsPeriodOnly() {
        TransactionMoneyService service = TransactionMoneyService.getInstance(() -> "caissier");
        Date before = new Date();
        service.saveExtractGloryTransaction(12.5, "rendu client");
        Date after = new Date(System.currentTimeMillis() + 1000);

        List<TransactionMoneyView> movements = service.getOListTransactionGloryBetween(before, after);
        TransactionMoneyView movement = movements.get(movements.size() - 1);
        assertEquals("Sortie", movement.getName());
        assertEquals("12,50 €", movement.getAmount());
        assertEquals("rendu client", movement.getDescription());
        assertEquals("caissier", movement.getUser());

        assertTrue(service.getOListTransactionGloryBetween(after, new Date(after.getTime() + 60000)).stream()
                .noneMatch(row -> row.getId().equals(movement.getId())));
    }
}
