package fr.brivevio.procaisse.dao.impl;

import fr.brivevio.procaisse.dao.config.DaoConfig;

/**
 * Writes the rows that the DAO tests start from, through the program's session factory.
 */
class Rows extends DaoConfig<Object> {

    @Override
    protected Class<Object> classType() {
        return Object.class;
    }

    <E> E save(E entity) {
        s.getTransaction().begin();
        s.persist(entity);
        s.getTransaction().commit();
        return entity;
    }

    void deleteAll(String entity) {
        s.getTransaction().begin();
        // A bulk delete by entity name, not through persisted objects.
        s.createQuery("delete from " + entity).executeUpdate();
        s.getTransaction().commit();
    }
}
