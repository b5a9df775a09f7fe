/*
 * Holds one user's account and profile fields plus a map of extra properties, with getters, some
 * plain setters, and fluent methods that return this. Identity rests only on the id kept in the
 * base record: equals, hashCode and toString all read it through getId. COLUMNS gathers the
 * sortable column names from UserEntity constants plus the literal "id", and wraps them in an
 * unmodifiable set so callers cannot change the list.
 */
package com.fr.decision.authority.data;

import com.fr.decision.authority.base.constant.type.operation.OperationType;
import com.fr.decision.authority.data.extra.ExtraPropertyKey;
import com.fr.decision.authority.entity.UserEntity;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A user. Two users are equal when their ids are.
 */
public class User extends BaseUserDataRecord {

    /**
     * The columns a user list may be sorted by.
     */
    public static final Set<String> COLUMNS = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(
            "id", UserEntity.COLUMN_USER_NAME, UserEntity.COLUMN_REAL_NAME, UserEntity.COLUMN_BIRTHDAY,
            UserEntity.COLUMN_MALE, UserEntity.COLUMN_MOBILE, UserEntity.COLUMN_LANGUAGE, UserEntity.COLUMN_WORK_PHONE,
            UserEntity.COLUMN_EMAIL, UserEntity.COLUMN_ENABLE, UserEntity.COLUMN_DESCRIPTION, UserEntity.COLUMN_CREATION_TYPE,
            UserEntity.COLUMN_LAST_OPERATION_TYPE, UserEntity.COLUMN_USER_ALIAS, UserEntity.COLUMN_REAL_ALIAS)));

    private String userName;

    private String password;

    private String realName;

    private Date birthday;

    /**
     * This is a primitive, so a user that was never set reads as false.
     */
    private boolean male;

    private String mobile;

    private String language;

    private String workPhone;

    private String email;

    private String description;

    private String userAlias;

    private String realAlias;

    /**
     * Keys are extra property key objects such as PasswordChangeTimeKey.KEY. The map stays null
     * until setExtraPropertyMap is called, and the getter returns the same map object, so changes
     * made through it change this user.
     */
    private Map<ExtraPropertyKey, String> extraPropertyMap;

    /**
     * Fluent wrapper over the inherited setId. Since equals and hashCode use the id, set it before
     * putting the user in a hash-based set or map.
     */
    public User id(String id) {
        setId(id);
        return this;
    }

    public User creationType(OperationType creationType) {
        setCreationType(creationType);
        return this;
    }

    public User lastOperationType(OperationType lastOperationType) {
        setLastOperationType(lastOperationType);
        return this;
    }

    /**
     * "realName(userName)", or the user name alone when there is no real name.
     */
    public String getDisplayName() {
        // An empty real name counts as missing, the same as null. For example, realName "R" with
        // userName "u1" gives "R(u1)", while realName "" gives "u1". A null userName is returned
        // or appended as it is.
        if (realName == null || realName.length() == 0) {
            return userName;
        }
        return realName + "(" + userName + ")";
    }

    @Override
    public boolean equals(Object o) {
        // A user with a null id equals only itself. Otherwise two users are equal exactly when
        // their ids are equal, whatever their other fields hold.
        if (this == o) {
            return true;
        }
        return o instanceof User && getId() != null && getId().equals(((User) o).getId());
    }

    @Override
    public int hashCode() {
        // Agrees with equals: equal ids give equal hashes, and every user without an id hashes to
        // 0. Changing the id while the user is a key in a HashMap or HashSet makes it unreachable
        // there.
        return getId() != null ? getId().hashCode() : 0;
    }

    @Override
    public String toString() {
        // Prints only id and userName, so password, contact details and extra properties do not
        // appear in the string.
        return "User{id=" + getId() + ", userName=" + userName + "}";
    }

    public String getUserName() {
        return userName;
    }

    public User userName(String userName) {
        this.userName = userName;
        return this;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public User password(String password) {
        this.password = password;
        return this;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public User realName(String realName) {
        this.realName = realName;
        return this;
    }

    /**
     * Returns the stored Date object itself, and Date is mutable, so changing the returned value
     * changes this user's birthday.
     */
    public Date getBirthday() {
        return birthday;
    }

    public User birthday(Date birthday) {
        this.birthday = birthday;
        return this;
    }

    public boolean isMale() {
        return male;
    }

    public User male(boolean male) {
        this.male = male;
        return this;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public User mobile(String mobile) {
        this.mobile = mobile;
        return this;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public User language(String language) {
        this.language = language;
        return this;
    }

    public String getWorkPhone() {
        return workPhone;
    }

    public User workPhone(String workPhone) {
        this.workPhone = workPhone;
        return this;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public User email(String email) {
        this.email = email;
        return this;
    }

    public User enable(boolean enable) {
        setEnable(enable);
        return this;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public User description(String description) {
        this.description = description;
        return this;
    }

    public String getUserAlias() {
        return userAlias;
    }

    public User userAlias(String userAlias) {
        this.userAlias = userAlias;
        return this;
    }

    public String getRealAlias() {
        return realAlias;
    }

    public User realAlias(String realAlias) {
        this.realAlias = realAlias;
        return this;
    }

    public Map<ExtraPropertyKey, String> getExtraPropertyMap() {
        return extraPropertyMap;
    }

    public void setExtraPropertyMap(Map<ExtraPropertyKey, String> extraPropertyMap) {
        this.extraPropertyMap = extraPropertyMap;
    }
}
