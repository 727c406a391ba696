/*
 * Data access for LoyaltyCardInfo rows: a lookup by card code plus bulk UPDATE statements keyed by
 * card id that adjust credit, reset or count uses, and return the number of rows changed.
 */
package fr.brivevio.procaisse.dao.impl;

import fr.brivevio.procaisse.dao.config.DaoConfig;
import fr.brivevio.procaisse.dao.entities.LoyaltyCardInfo;

import org.hibernate.Query;

/**
 * fr.brivevio.procaisse.dao.impl.LoyaltyCardInfoDao Dao for LoyaltyCard
 * Informations table
 */
public class LoyaltyCardInfoDao extends DaoConfig<LoyaltyCardInfo> {

	@Override
	protected Class<LoyaltyCardInfo> classType() {
		return LoyaltyCardInfo.class;
	}

	/**
	 * Clears s, then runs the query twice: getResultList tests for a match, and getSingleResult
	 * fetches it. A missing code gives null, while duplicate codes make getSingleResult throw.
	 */
	public LoyaltyCardInfo getLoyaltyCardByBarCode(String code_carte) {
        s.clear();
        Query query = s.createQuery("from LoyaltyCardInfo l WHERE l.code_carte = :code_carte");
        query.setParameter("code_carte", code_carte);
        LoyaltyCardInfo loyaltyCard = null;
        if (!query.getResultList().isEmpty()) {
            loyaltyCard = (LoyaltyCardInfo) query.getSingleResult();
        }
        return loyaltyCard;
    }

    public int increaseCredit(double credit, int idLoyaltyCard) {
        Query q = s.createQuery("UPDATE LoyaltyCardInfo l SET l.credit = l.credit + :credit WHERE l.id = :id");
        q.setParameter("credit", credit);
        q.setParameter("id", idLoyaltyCard);
        return q.executeUpdate();

    }

    /**
     * Mirrors increaseCredit with no floor, so credit can drop below zero.
     */
    public int decreaseCredit(double credit, int idLoyaltyCard) {
        Query q = s.createQuery("UPDATE LoyaltyCardInfo l SET l.credit = l.credit - :credit WHERE l.id = :id");
        q.setParameter("credit", credit);
        q.setParameter("id", idLoyaltyCard);
        return q.executeUpdate();
    }

    /**
     * Sets number_use back to 0 and stamps initialized_at with the database's CURRENT_TIMESTAMP,
     * not the client clock.
     */
    public int initializeCard(int idLoyaltyCard) {
        Query q = s.createQuery("UPDATE LoyaltyCardInfo l SET l.initialized_at = CURRENT_TIMESTAMP, l.number_use = 0 " +
                "WHERE l.id = :id");
        q.setParameter("id", idLoyaltyCard);
        return q.executeUpdate();
    }

    /**
     * Adds one use per call; initializeCard is what resets the count.
     */
    public int increaseNumberUser(int idLoyaltyCard) {
        Query q = s.createQuery("UPDATE LoyaltyCardInfo l SET l.number_use = l.number_use + 1 WHERE l.id = :id");
        q.setParameter("id", idLoyaltyCard);
        return q.executeUpdate();
    }

}
