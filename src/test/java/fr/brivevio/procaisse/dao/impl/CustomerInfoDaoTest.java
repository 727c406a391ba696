/*
 * Checks CustomerInfoDao's queries and updates against a database that Rows clears and refills
 * before each test. The rows are Martin and Bernard, both visible, and Martine, hidden, so each
 * query shows whether it skips hidden customers. Changes are read back through a new DAO, whose
 * session has not already loaded the entity.
 */
package fr.brivevio.procaisse.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telvozo.basic.BasicException;

import fr.brivevio.procaisse.dao.entities.CustomerInfo;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CustomerInfoDaoTest {

    private final Rows rows = new Rows();
    private final CustomerInfoDao dao = new CustomerInfoDao();
    private CustomerInfo martin;
    private CustomerInfo bernard;

    /**
     * Saved at once through Rows; the returned entity carries its generated id.
     */
    private CustomerInfo customer(String name, String phone, String phone2, String type, boolean visible) {
        CustomerInfo customer = new CustomerInfo();
        customer.setName(name);
        customer.setPhone(phone);
        customer.setPhone2(phone2);
        customer.setType(type);
        customer.setVisible(visible);
        return rows.save(customer);
    }

    @BeforeEach
    void customers() {
        rows.deleteAll("CustomerInfo");
        martin = customer("Martin", "0611223344", null, "pro", true);
        bernard = customer("Bernard", "0155667788", "0699887766", "particulier", true);
        // Martine's name contains "art" and her phone starts with "06", so she tests the
        // visibility filter of both.
        customer("Martine", "0612121212", null, "pro", false);
    }

    private static List<String> names(List<CustomerInfo> customers) {
        return customers.stream().map(CustomerInfo::getName).collect(Collectors.toList());
    }

    /** A new session: the DAOs' sessions keep what they already read. */
    private static CustomerInfo reread(CustomerInfo customer) {
        return new CustomerInfoDao().find(customer.getId());
    }

    @Test
    void queriesSeeOnlyVisibleCustomers() {
        // Lists come back ordered by name.
        assertEquals(2, dao.findAllVisibledAndNotRemoved().size());
        assertEquals(List.of("Bernard", "Martin"), names(dao.getCustomers()));
        // "art" matches inside a name, but hidden Martine is left out.
        assertEquals(List.of("Martin"), names(dao.findByName("art")));
        assertEquals(martin.getId(), dao.findOneByName("Martin").getId());
        assertNull(dao.findOneByName("Martine"));
        assertEquals(bernard.getId(), dao.findOneByPhone("0155667788").getId());
        assertNull(dao.findOneByPhone("0612121212"));
        assertEquals(List.of("Bernard"), names(dao.getCustomersAsType("particulier")));
        // The type query also returns hidden customers.
        assertEquals(List.of("Martin", "Martine"), names(dao.getCustomersAsType("pro")));
    }

    @Test
    void filterByPhoneOrName() {
        // The phone filter also matches the second phone: "0699" finds Bernard.
        assertEquals(List.of("Bernard"), names(dao.filterByPhoneOrName("0699", null)));
        // An empty name filters nothing, just as null does.
        assertEquals(List.of("Bernard", "Martin"), names(dao.filterByPhoneOrName("06", "")));
        assertEquals(List.of("Martin"), names(dao.filterByPhoneOrName(null, "mar")));
        // With both filters given a customer must match both, and none does.
        assertEquals(List.of(), names(dao.filterByPhoneOrName("0699", "mar")));
    }

    @Test
    void softRemoveByEntityAndByIdHides() {
        dao.remove(martin);
        dao.remove(bernard.getId());
        // Removal only marks the rows; they remain and can be reread.
        assertTrue(reread(martin).isRemoved());
        assertTrue(reread(bernard).isRemoved());
        assertEquals(List.of(), new CustomerInfoDao().getCustomers());
    }

    @Test
    void forceRemoveDeletes() throws Exception {
        dao.forceRemove(martin.getId());
        // forceRemove deletes the row, and an unknown id throws BasicException.
        assertNull(reread(martin));
        assertThrows(BasicException.class, () -> dao.forceRemove(-1));
    }

    @Test
    void turnoverOrdersAndLastOrder() {
        Date last = new Date(1700000000000L);
        // Each update reports one row; the turnover becomes 30.5 − 10 = 20.5 and the orders +1 +1
        // −1 = 1.
        assertEquals(1, dao.increaseTurnover(30.5, martin.getId()));
        assertEquals(1, dao.decreaseTurnover(10, martin.getId()));
        assertEquals(1, dao.increaseNBOrders(martin.getId()));
        assertEquals(1, dao.increaseNBOrders(martin.getId()));
        assertEquals(1, dao.decreaseNBOrders(martin.getId()));
        assertEquals(1, dao.changeLastOrder(martin.getId(), last));
        CustomerInfo saved = reread(martin);
        assertEquals(20.5, saved.getTurnover(), 0.001);
        assertEquals(1, saved.getNb_orders());
        assertEquals(last.getTime(), saved.getLast_order().getTime());
    }

    @Test
    void onlyUpdateIsWrittenWithTheNextTransaction() {
        CustomerInfo customer = dao.findOneByName("Martin");
        customer.setPhone("0700000000");
        dao.onlyUpdate(customer);
        // The remove runs a transaction, after which the phone change made through onlyUpdate is
        // expected in the database.
        dao.remove(bernard);
        assertEquals("0700000000", reread(martin).getPhone());
    }
}
