/*
 * Maps one cash machine movement to a database row through JPA. The constructor with values builds
 * a new movement for saving, and JPA uses the empty constructor to create objects when loading.
 * With no setters, the fields stay as built or loaded.
 */
package fr.brivevio.procaisse.dao.entities;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * One movement of the Glory cash machine.
 */
@Entity
public class TransactionMoneyInfo {

    /**
     * With IDENTITY, the id stays null until the insert gives it a value.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;
    /** The kind of movement. */
    private String name;
    private double amount;
    private String description;
    /**
     * TIMESTAMP keeps the time of day, which the movements table shows beside the date.
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Date date;
    /**
     * Mapped to the column user_name, since a column named user would clash with the SQL reserved
     * word USER.
     */
    @Column(name = "user_name")
    private String user;

    public TransactionMoneyInfo() {
    }

    public TransactionMoneyInfo(String name, double amount, String description, Date date, String user) {
        this.name = name;
        this.amount = amount;
        this.description = description;
        this.date = date;
        this.user = user;
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getAmount() {
        return amount;
    }

    public String getDescription() {
        return description;
    }

    public Date getDate() {
        return date;
    }

    public String getUser() {
        return user;
    }
}
