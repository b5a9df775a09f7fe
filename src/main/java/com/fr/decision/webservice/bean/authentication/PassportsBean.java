/*
 * Stores passports keyed by the integer form of their operation type and converts back to a map
 * keyed by OperationType. A bean is made either from a given type-to-passport map, or with a new
 * default passport for every type except none.
 */
package com.fr.decision.webservice.bean.authentication;

import com.fr.decision.authority.base.constant.type.operation.NoneOperationType;
import com.fr.decision.authority.base.constant.type.operation.OperationType;
import com.fr.decision.authorize.Passport;
import com.fr.decision.authorize.impl.AbstractPassport;
import com.fr.decision.authorize.impl.DefaultPassport;

import java.util.HashMap;
import java.util.Map;

/**
 * The passport (login authentication) of each user creation type, keyed by the type's number.
 */
public class PassportsBean {

    private Map<Integer, AbstractPassport> passports = new HashMap<Integer, AbstractPassport>();

    public static PassportsBean createPassportsBean(Map<OperationType, Passport> passports) {
        PassportsBean bean = new PassportsBean();
        for (Map.Entry<OperationType, Passport> entry : passports.entrySet()) {
            // Each value is cast to AbstractPassport, so any other Passport kind throws
            // ClassCastException. A null map throws before the loop starts.
            bean.passports.put(entry.getKey().toInteger(), (AbstractPassport) entry.getValue());
        }
        return bean;
    }

    /**
     * The default passport for every creation type.
     */
    public static PassportsBean createDefaultPassportsBean() {
        PassportsBean bean = new PassportsBean();
        for (OperationType type : OperationType.getAllOperationType()) {
            // The none type is skipped, so the default bean has one entry for every other type.
            if (type != NoneOperationType.KEY) {
                bean.passports.put(type.toInteger(), new DefaultPassport());
            }
        }
        return bean;
    }

    public Map<OperationType, AbstractPassport> createPassportMap() {
        Map<OperationType, AbstractPassport> map = new HashMap<OperationType, AbstractPassport>();
        for (Map.Entry<Integer, AbstractPassport> entry : passports.entrySet()) {
            // Each integer key is turned back by fromInteger, the reverse of toInteger above. A
            // new map is built on each call, but the passport objects in it are shared.
            map.put(OperationType.fromInteger(entry.getKey()), entry.getValue());
        }
        return map;
    }

    public Map<Integer, AbstractPassport> getPassports() {
        return passports;
    }

    public void setPassports(Map<Integer, AbstractPassport> passports) {
        // Replaces the map reference as given, without copying it.
        this.passports = passports;
    }
}
