// Replacement for the framework's DAO lookup.
package com.fr.stable.db.dao;

public interface DAOContext {

    <T> T getDAO(Class<T> daoClass);
}
