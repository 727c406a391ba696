/*
 * Stores and lists the Glory machine's money movements through the session inherited from
 * DaoConfig.
 */
package fr.brivevio.procaisse.dao.impl;

import com.telvozo.pos.util.LogToFile;

import fr.brivevio.procaisse.dao.config.DaoConfig;
import fr.brivevio.procaisse.dao.entities.TransactionMoneyInfo;

import java.util.Date;
import java.util.List;

import org.hibernate.Query;

/**
 * fr.brivevio.procaisse.dao.impl.TransactionMoneyInfoDao Dao for the
 * movements of the Glory cash machine
 */
public class TransactionMoneyInfoDao extends DaoConfig<TransactionMoneyInfo> {

	@Override
	protected Class<TransactionMoneyInfo> classType() {
		return TransactionMoneyInfo.class;
	}

	public void save(TransactionMoneyInfo transaction) {
		try {
			s.getTransaction().begin();
			s.persist(transaction);
			s.getTransaction().commit();
		} catch (Exception e) {
			// Unlike DaoConfig.remove(), a failed save is logged and not rethrown; the session is
			// closed and reopened so later calls start on a new one.
			s.getTransaction().rollback();
			LogToFile.log("severe", e.getMessage(), e);
			s.close();
			openSession();
		}
	}

	public List<TransactionMoneyInfo> findBetween(Date start, Date end) {
		// Uses a half-open range, oldest first: from the start of one day to the start of the next
		// covers that day exactly, with each movement counted once.
		Query q = s.createQuery("from TransactionMoneyInfo t WHERE t.date >= :start AND t.date < :end ORDER BY t.date");
		q.setParameter("start", start);
		q.setParameter("end", end);
		return q.list();
	}
}
