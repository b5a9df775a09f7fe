// Replacement for the framework's database context: a Hibernate session factory over the given entity classes.
package com.fr.stable.db;

import org.h2.jdbcx.JdbcConnectionPool;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.boot.MetadataSources;
import org.hibernate.boot.registry.StandardServiceRegistry;
import org.hibernate.boot.registry.StandardServiceRegistryBuilder;
import org.hibernate.cfg.AvailableSettings;

import java.util.Collection;

/**
 * Tables are created or extended by Hibernate (hbm2ddl update) with quoted identifiers.
 */
public class DBContext implements DBProvider {

    static {
        // Hibernate logs through jboss-logging; send it to slf4j like the rest of the program.
        if (System.getProperty("org.jboss.logging.provider") == null) {
            System.setProperty("org.jboss.logging.provider", "slf4j");
        }
    }

    private final JdbcConnectionPool pool;
    private final SessionFactory sessionFactory;

    /**
     * @param url an H2 JDBC url, e.g. {@code jdbc:h2:file:/home/db/finedb} or {@code jdbc:h2:mem:test;DB_CLOSE_DELAY=-1}
     */
    public DBContext(String url, Collection<Class<?>> entityClasses) {
        pool = JdbcConnectionPool.create(url, "sa", "");
        StandardServiceRegistry registry = new StandardServiceRegistryBuilder()
                .applySetting(AvailableSettings.DATASOURCE, pool)
                .applySetting(AvailableSettings.DIALECT, "org.hibernate.dialect.H2Dialect")
                .applySetting(AvailableSettings.HBM2DDL_AUTO, "update")
                .applySetting(AvailableSettings.GLOBALLY_QUOTED_IDENTIFIERS, "true")
                .build();
        try {
            MetadataSources sources = new MetadataSources(registry);
            for (Class<?> entityClass : entityClasses) {
                sources.addAnnotatedClass(entityClass);
            }
            sessionFactory = sources.buildMetadata().buildSessionFactory();
        } catch (RuntimeException e) {
            StandardServiceRegistryBuilder.destroy(registry);
            pool.dispose();
            throw e;
        }
    }

    @Override
    public Session openSession() {
        return sessionFactory.openSession();
    }

    public void close() {
        sessionFactory.close();
        pool.dispose();
    }
}
