/*
 * JPA entity for a loyalty card row: its code, credit, initialization time and use count, read and
 * updated through its accessors.
 */
package fr.brivevio.procaisse.dao.entities;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
public class LoyaltyCardInfo {

    /**
     * Assigned by the database's identity column on insert, so it stays null until the entity is
     * persisted.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;
    private String code_carte;
    private double credit;
    /**
     * Stored with both date and time, not the date alone.
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Date initialized_at;
    private int number_use;

    public Integer getId() {
        return id;
    }

    public void setCode_carte(String code_carte) {
        this.code_carte = code_carte;
    }

    public double getCredit() {
        return credit;
    }

    public void setCredit(double credit) {
        this.credit = credit;
    }

    public Date getInitialized_at() {
        return initialized_at;
    }

    public int getNumber_use() {
        return number_use;
    }

    public void setNumber_use(int number_use) {
        this.number_use = number_use;
    }
}
