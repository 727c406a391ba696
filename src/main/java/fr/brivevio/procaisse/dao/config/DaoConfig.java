package fr.brivevio.procaisse.dao.config;

import com.telvozo.basic.BasicException;
import com.telvozo.pos.util.LogToFile;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

/**
 * The base of the DAOs: each holds a Hibernate session, opened from the program's one
 * SessionFactory (built from hibernate.cfg.xml).
 */
public abstract class DaoConfig<T> {

    /**
     * Shared by all DAOs; built once, on first need, from hibernate.cfg.xml.
     */
    private static SessionFactory sessionFactory;

    protected Session s;

    public DaoConfig() {
        // Building a DAO may first build the SessionFactory, which can be slow.
        openSession();
    }

    private static synchronized SessionFactory getSessionFactory() {
        if (sessionFactory == null) {
            sessionFactory = new Configuration().configure().buildSessionFactory();
        }
        return sessionFactory;
    }

    protected abstract Class<T> classType();

    public void openSession() {
        s = getSessionFactory().openSession();
    }

    public T find(Object id) {
        return s.find(classType(), id);
    }

    /**
     * Deletes the row of an entity, or of an id.
     *
     * @throws BasicException when the row could not be deleted
     */
    public void remove(Object o) throws BasicException {
        // An instance of the entity class is deleted as it is; anything else is taken as an id and
        // looked up; an id without a row is ignored.
        Object entity = classType().isInstance(o) ? o : find(o);
        if (entity != null) {
            try {
                s.getTransaction().begin();
                s.delete(entity);
                s.getTransaction().commit();
            } catch (Exception e) {
                // A Hibernate session must not be reused after an exception, so it is closed and a
                // new one opened.
                s.getTransaction().rollback();
                LogToFile.log("severe", e.getMessage(), e);
                s.close();
                openSession();
                throw new BasicException(e.getMessage(), e);
            }
        }
    }
}
