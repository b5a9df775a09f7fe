/*
 * Eagerly created singleton for the main platform settings: one LoginConfig that is edited in
 * place, a replaceable AuthorizeAttr, and a concurrent map of passports keyed by creation type,
 * with a default passport for a type that has none.
 */
package com.fr.decision.config;

import com.fr.config.Configuration;
import com.fr.decision.authority.base.constant.type.operation.ManualOperationType;
import com.fr.decision.authority.base.constant.type.operation.OperationType;
import com.fr.decision.authorize.AuthorizeAttr;
import com.fr.decision.authorize.Passport;
import com.fr.decision.authorize.impl.DefaultPassport;
import com.fr.decision.basic.LoginConfig;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The platform's main settings: login, authority options and the passport (authentication) of
 * each user creation type.
 */
public class FSConfig extends Configuration {

    private static final FSConfig INSTANCE = new FSConfig();

    /**
     * Final, so callers change login settings through the returned object's setters and never
     * replace the object itself.
     */
    private final LoginConfig loginConfig = new LoginConfig();
    private volatile AuthorizeAttr authorizeAttr = new AuthorizeAttr();
    private final Map<Object, Passport> passports = new ConcurrentHashMap<Object, Passport>();

    private FSConfig() {
    }

    public static FSConfig getInstance() {
        return INSTANCE;
    }

    public LoginConfig getLoginConfig() {
        return loginConfig;
    }

    public AuthorizeAttr getAuthorizeAttr() {
        return authorizeAttr;
    }

    public void setAuthorizeAttr(AuthorizeAttr authorizeAttr) {
        this.authorizeAttr = authorizeAttr;
    }

    /**
     * The stored passports by creation type. Callers read it with the key and value types they
     * expect, hence the type parameters.
     */
    @SuppressWarnings("unchecked")
    public <K, V extends Passport> Map<K, V> getPassports() {
        // The cast is unchecked, so a caller that expects the wrong value type gets a
        // ClassCastException only when it reads a value.
        return (Map<K, V>) passports;
    }

    /**
     * The passport of manually created users.
     */
    public Passport getPassport() {
        return getPassport(ManualOperationType.KEY);
    }

    /**
     * The passport of the creation type; the default one when none is stored.
     */
    public Passport getPassport(OperationType type) {
        Passport passport = passports.get(type);
        // A missing type gives a new DefaultPassport on each call, and it is never stored, so
        // changes to it are lost; a null type throws NullPointerException from the map.
        return passport == null ? new DefaultPassport() : passport;
    }

    /**
     * The key can be any Object, but getPassport and removePassport look keys up with an
     * OperationType, so they find only keys equal to one.
     */
    public void setPassport(Object type, Passport passport) {
        passports.put(type, passport);
    }

    public void removePassport(OperationType type) {
        passports.remove(type);
    }
}
