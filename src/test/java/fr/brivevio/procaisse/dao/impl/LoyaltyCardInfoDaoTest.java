/*
 * Checks LoyaltyCardInfoDao against one card, cleared and saved again before each test with a
 * credit of 10 and 4 uses. The card is found again by its bar code after each update, so each test
 * checks the value that was stored.
 */
package fr.brivevio.procaisse.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import fr.brivevio.procaisse.dao.entities.LoyaltyCardInfo;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class LoyaltyCardInfoDaoTest {

    private final Rows rows = new Rows();
    private final LoyaltyCardInfoDao dao = new LoyaltyCardInfoDao();
    private int id;

    @BeforeEach
    void card() {
        rows.deleteAll("LoyaltyCardInfo");
        LoyaltyCardInfo card = new LoyaltyCardInfo();
        card.setCode_carte("2900000000017");
        card.setCredit(10);
        card.setNumber_use(4);
        id = rows.save(card).getId();
    }

    @Test
    void findByBarCode() {
        assertEquals(id, dao.getLoyaltyCardByBarCode("2900000000017").getId());
        // An unknown bar code gives null.
        assertNull(dao.getLoyaltyCardByBarCode("2900000000024"));
    }

    @Test
    void creditGoesUpAndDown() {
        // 10 + 7.5 = 17.5, then − 2.5 leaves 15; each call updates one row.
        assertEquals(1, dao.increaseCredit(7.5, id));
        assertEquals(17.5, dao.getLoyaltyCardByBarCode("2900000000017").getCredit(), 0.001);
        assertEquals(1, dao.decreaseCredit(2.5, id));
        assertEquals(15, dao.getLoyaltyCardByBarCode("2900000000017").getCredit(), 0.001);
    }

    @Test
    void initialiseThenCountUses() {
        // Initialising sets the uses from 4 to 0 and stamps initialized_at; one more use then
        // counts 1.
        assertEquals(1, dao.initializeCard(id));
        LoyaltyCardInfo card = dao.getLoyaltyCardByBarCode("2900000000017");
        assertEquals(0, card.getNumber_use());
        assertNotNull(card.getInitialized_at());
        assertEquals(1, dao.increaseNumberUser(id));
        assertEquals(1, dao.getLoyaltyCardByBarCode("2900000000017").getNumber_use());
    }
}
