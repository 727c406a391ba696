/*
 * Maps one customer to a database row through JPA. Contact details and flags are changed through
 * setters, while the order statistics have only getters and get their values when the row is
 * loaded.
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
public class CustomerInfo {

    /**
     * With IDENTITY, the database assigns the id on insert, so a new object has a null id until it
     * is persisted.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;
    private String name;
    private String phone;
    private String phone2;
    private String type;
    /**
     * A customer made in code starts visible and not removed; loading a row overwrites these
     * defaults with the stored values.
     */
    private boolean visible = true;
    private boolean removed = false;
    private double turnover;
    private int nb_orders;
    /**
     * TIMESTAMP keeps both the date and the time of day of the last order.
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Date last_order;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPhone2(String phone2) {
        this.phone2 = phone2;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void setRemoved(boolean removed) {
        this.removed = removed;
    }

    public double getTurnover() {
        return turnover;
    }

    public int getNb_orders() {
        return nb_orders;
    }

    public Date getLast_order() {
        return last_order;
    }
}
