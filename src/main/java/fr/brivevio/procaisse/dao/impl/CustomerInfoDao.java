/*
 * Data access for CustomerInfo rows, built from HQL queries run through the inherited s. Most
 * finders return only customers that are visible and not removed, while getCustomersAsType checks
 * only the removed flag. The counter methods change turnover, order count and last order date with
 * bulk UPDATE statements and return the number of rows changed. remove hides a customer by setting
 * flags, whereas forceRemove checks that the customer exists and then hands the deletion to
 * DaoConfig.
 */
package fr.brivevio.procaisse.dao.impl;

import com.telvozo.basic.BasicException;
import com.telvozo.pos.util.LogToFile;

import fr.brivevio.procaisse.dao.config.DaoConfig;
import fr.brivevio.procaisse.dao.entities.CustomerInfo;

import java.util.Date;
import java.util.List;

import org.hibernate.Query;

/**
 * fr.brivevio.procaisse.dao.impl.CustomerInfoDao Dao for Customer
 * Informations table;
 */
public class CustomerInfoDao extends DaoConfig<CustomerInfo> {

	@Override
	protected Class<CustomerInfo> classType() {
		return CustomerInfo.class;
	}
	
	/**
	 * Uses the same filter as getCustomers but has no ORDER BY, so rows come back in whatever
	 * order the database returns them.
	 */
	public List<CustomerInfo> findAllVisibledAndNotRemoved() {
		Query q  = s.createQuery("from CustomerInfo c WHERE c.visible = :isVisibled AND c.removed = :isRemoved");
		q.setParameter("isVisibled", true);
		q.setParameter("isRemoved", false);
		return q.list();
	}
	
	public List<CustomerInfo> getCustomers() {
		Query q  = s.createQuery("from CustomerInfo c WHERE c.visible = :isVisibled AND c.removed = :isRemoved ORDER BY c.name");
		q.setParameter("isVisibled", true);
		q.setParameter("isRemoved", false);
		return q.list();
	}

	/**
	 * The name is wrapped in % on both sides, so "Dup" matches "Dupont" and "Ledupuis" only if the
	 * database collation ignores case, since no UPPER is applied here as it is in
	 * filterByPhoneOrName.
	 */
	public List<CustomerInfo> findByName(String name){
		Query q  = s.createQuery("from CustomerInfo c WHERE c.visible = :isVisibled "
				+ "AND c.removed = :isRemoved AND c.name LIKE :namePattern ORDER BY c.name");
		q.setParameter("isVisibled",true);
		q.setParameter("isRemoved",false);
		q.setParameter("namePattern", "%" + name + "%");
		return q.list();
	}	
	
	/**
	 * Reopens through openSession when needed, then detaches the instance so that update
	 * reattaches this exact object; no transaction is begun here.
	 */
	public void onlyUpdate(CustomerInfo customerInfo) {
		if(! s.isOpen()) {
			openSession();
		}
		s.detach(customerInfo);
		s.update(customerInfo);
	}
	
	/**
	 * Matches the name exactly; when several customers share it, the first row returned wins, and
	 * no match gives null.
	 */
	public CustomerInfo findOneByName(String name) {
		Query q  = s.createQuery("from CustomerInfo c WHERE c.visible = :isVisibled AND c.removed = :isRemoved AND c.name = :name");
		q.setParameter("isVisibled", true);
		q.setParameter("isRemoved", false);
		q.setParameter("name", name);
		
		List<CustomerInfo> result = q.list();
		
		if (result != null && result.size() > 0) {
			return result.get(0);
		}else {
			return null;
		}
	}
	
	
	/**
	 * Soft delete that accepts either the entity or an Integer id; other argument types and ids
	 * that find nothing are ignored without error. The merge runs in its own transaction, and a
	 * failure is rolled back and logged, not thrown.
	 */
	@Override
    public void remove(Object o) {
        CustomerInfo m = null;
        if (o instanceof CustomerInfo) {
            m = (CustomerInfo) o;
        } else if (o instanceof Integer) {
            m = this.find(o);
        }
        if (m != null) {
            try {
            	 m.setRemoved(true);
                 m.setVisible(false);
                 s.getTransaction().begin();
                 s.merge(m);
                 s.getTransaction().commit();
            } catch (Exception e) {
                s.getTransaction().rollback();
                LogToFile.log("severe", e.getMessage(), e);
            }
        }
    }
	
    /**
     * Unlike remove, throws BasicException when no customer resolves, then delegates to the
     * inherited remove with the same argument.
     */
    public void forceRemove(Object o) throws BasicException {
        CustomerInfo m = null;
        if (o instanceof CustomerInfo) {
            m = (CustomerInfo) o;
        } else if (o instanceof Integer) {
            m = this.find(o);
        }
        if (m == null) {
            throw new BasicException();
        }
        super.remove(o);
    }

	/**
	 * Adds a clause only for each criterion that is non-null and non-empty. For example, phone
	 * "06" with name "dup" keeps customers whose phone or phone2 contains "06" and whose
	 * upper-cased name contains "DUP". With both empty, every visible, non-removed customer is
	 * returned, sorted by name.
	 */
	public List<CustomerInfo> filterByPhoneOrName(String phone, String name) {
		String qW = "";
		boolean hasPhone = phone != null && ! phone.isEmpty();
		boolean hasName = name != null && ! name.isEmpty();
		if(hasPhone) {
			qW+= " AND (c.phone LIKE :phonePattern OR c.phone2 LIKE :phonePattern) ";
		}
		if(hasName) {
			qW+= " AND UPPER(c.name) LIKE :namePattern ";
		}
		
		Query q  = s.createQuery("from CustomerInfo c WHERE c.visible = :isVisibled AND c.removed = :isRemoved " + qW + " ORDER BY c.name");
		q.setParameter("isVisibled",true);
		q.setParameter("isRemoved",false);
		// Binds each pattern under the same flag that added its placeholder, so the bound names
		// match the query string exactly.
		if(hasPhone) {
			q.setParameter("phonePattern", "%" + phone + "%");
		}
		if(hasName) {
			q.setParameter("namePattern", "%" + name.toUpperCase() + "%");
		}
		return q.list();
		
	}

	/**
	 * Ignores visible, so hidden customers of the type are included as long as they are not
	 * removed.
	 */
	public List<CustomerInfo> getCustomersAsType(String type) {
		Query q  = s.createQuery("from CustomerInfo c WHERE c.removed = :isRemoved AND c.type = :type ORDER BY c.name");
		q.setParameter("isRemoved",false);
		q.setParameter("type", type);
		return q.list();
	}

	/**
	 * The addition happens in the database against the stored value, so entities already loaded
	 * keep their old turnover. The result is the row count, which is 0 for an unknown id.
	 */
	public int increaseTurnover(double turnover, int id_customer) {
		Query q  = s.createQuery("UPDATE CustomerInfo c SET c.turnover = c.turnover + :turnover WHERE c.id = :id");
		q.setParameter("turnover",turnover);
		q.setParameter("id",id_customer);
		return q.executeUpdate();
	}

	/**
	 * No lower bound is applied, so subtracting more than the stored value leaves a negative
	 * turnover.
	 */
	public int decreaseTurnover(double turnover, int id_customer) {
		Query q  = s.createQuery("UPDATE CustomerInfo c SET c.turnover = c.turnover - :turnover WHERE c.id = :id");
		q.setParameter("turnover",turnover);
		q.setParameter("id",id_customer);
		return q.executeUpdate();
	}

	/**
	 * The step is always 1, bound as a parameter; decreaseNBOrders mirrors it with no floor at
	 * zero.
	 */
	public int increaseNBOrders(int id_customer) {
		Query q  = s.createQuery("UPDATE CustomerInfo c SET c.nb_orders = c.nb_orders + :nb_order WHERE c.id = :id");
		q.setParameter("nb_order",1);
		q.setParameter("id",id_customer);
		return q.executeUpdate();
	}

	public int decreaseNBOrders(int id_customer) {
		Query q  = s.createQuery("UPDATE CustomerInfo c SET c.nb_orders = c.nb_orders - :nb_order WHERE c.id = :id");
		q.setParameter("nb_order",1);
		q.setParameter("id",id_customer);
		return q.executeUpdate();
		
	}

	/**
	 * Overwrites last_order with the given date without comparing it to the stored one.
	 */
	public int changeLastOrder(int id_customer, Date date_last_order) {
		Query q  = s.createQuery("UPDATE CustomerInfo c SET c.last_order = :last_order WHERE c.id = :id");
		q.setParameter("last_order", date_last_order);
		q.setParameter("id",id_customer);
		return q.executeUpdate();
	}

	/**
	 * Exact match on phone only; phone2 is not searched, unlike filterByPhoneOrName.
	 */
	public CustomerInfo findOneByPhone(String phone) {
		Query q  = s.createQuery("from CustomerInfo c WHERE c.visible = :isVisibled AND c.removed = :isRemoved AND c.phone = :phone");
		q.setParameter("isVisibled", true);
		q.setParameter("isRemoved", false);
		q.setParameter("phone", phone);
		
		List<CustomerInfo> result = q.list();
		
		if (result != null && result.size() > 0) {
			return result.get(0);
		}else {
			return null;
		}
	}
}
