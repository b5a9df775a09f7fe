// Replacement for the framework's database provider: hands out Hibernate sessions.
package com.fr.stable.db;

import org.hibernate.Session;

public interface DBProvider {

    Session openSession();
}
