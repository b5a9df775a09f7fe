/*
 * Maps one row of fine_user through JPA. A row holds a user name, password, personal and contact
 * details, language, an enabled flag, two aliases and two OperationType columns converted by
 * OperationTypeConverter. userName is the only column declared unique. userName, password,
 * creationType and lastOperationType are non-null, so these four must be set before saving. Every
 * field has a getter, a setter and a same-named fluent method returning this, so a caller can
 * write new UserEntity().id(x).userName(y).password(z). The two alias columns are indexed in
 * @Table.
 */
package com.fr.decision.authority.entity;

import com.fr.decision.authority.base.constant.type.operation.OperationType;
import com.fr.decision.authority.base.converter.OperationTypeConverter;
import com.fr.stable.db.entity.BaseEntity;
import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.Index;
import javax.persistence.Table;

import java.util.Date;

/**
 * @Description:用户
 */
@Entity
@Table(name = "fine_user", indexes = {
        @Index(columnList = UserEntity.COLUMN_USER_ALIAS),
        @Index(columnList = UserEntity.COLUMN_REAL_ALIAS)
})
public class UserEntity extends BaseEntity {

    // Public column-name constants let the @Table indexes and the @Column annotations refer to the
    // same strings. Renaming one changes the mapped column.
    public static final String COLUMN_DESCRIPTION = "description";
    public static final String COLUMN_USER_NAME = "userName";
    public static final String COLUMN_PASSWORD = "password";
    public static final String COLUMN_REAL_NAME = "realName";
    public static final String COLUMN_BIRTHDAY = "birthday";
    public static final String COLUMN_MALE = "male";
    public static final String COLUMN_MOBILE = "mobile";
    public static final String COLUMN_LANGUAGE = "language";
    public static final String COLUMN_WORK_PHONE = "workPhone";
    public static final String COLUMN_EMAIL = "email";
    public static final String COLUMN_ENABLE = "enable";
    public static final String COLUMN_CREATION_TYPE = "creationType";
    public static final String COLUMN_LAST_OPERATION_TYPE = "lastOperationType";
    public static final String COLUMN_USER_ALIAS = "userAlias";
    public static final String COLUMN_REAL_ALIAS = "realAlias";

    //说明
    @Column(name = COLUMN_DESCRIPTION, length = 1000)
    private String description = null;

    //用户名
    @Column(name = COLUMN_USER_NAME, nullable = false, unique = true)
    private String userName = null;

    //密码
    @Column(name = COLUMN_PASSWORD, nullable = false)
    private String password = null;

    //真实姓名
    @Column(name = COLUMN_REAL_NAME)
    private String realName = null;

    //生日
    @Column(name = COLUMN_BIRTHDAY)
    private Date birthday = null;

    //是否为男性
    @Column(name = COLUMN_MALE)
    private boolean male = false;

    //手机
    @Column(name = COLUMN_MOBILE)
    private String mobile = null;

    //语言
    @Column(name = COLUMN_LANGUAGE)
    private String language = null;

    //办公电话
    @Column(name = COLUMN_WORK_PHONE)
    private String workPhone = null;

    //电子邮件
    @Column(name = COLUMN_EMAIL)
    private String email = null;

    //是否可用
    @Column(name = COLUMN_ENABLE)
    private boolean enable = false;

    //创建类型
    @Column(name = COLUMN_CREATION_TYPE, nullable = false)
    @Convert(converter = OperationTypeConverter.class)
    private OperationType creationType = null;

    //最后修改类型
    @Column(name = COLUMN_LAST_OPERATION_TYPE, nullable = false)
    @Convert(converter = OperationTypeConverter.class)
    private OperationType lastOperationType = null;

    // userAlias and realAlias are the two indexed columns named in @Table. Neither declares a
    // length or nullability, so both may stay null.
    @Column(name = COLUMN_USER_ALIAS)
    private String userAlias = null;

    @Column(name = COLUMN_REAL_ALIAS)
    private String realAlias = null;

    // Calls setId from BaseEntity and returns this, so the id can open a fluent chain.
    public UserEntity id(String id) {
        setId(id);
        return this;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public UserEntity description(String description) {
        setDescription(description);
        return this;
    }

    public String getUserName() {
        return userName;
    }

    // The column is unique and non-null. Two entities with the same userName cannot both be saved,
    // and leaving it null fails the insert.
    public void setUserName(String userName) {
        this.userName = userName;
    }

    public UserEntity userName(String userName) {
        setUserName(userName);
        return this;
    }

    public String getPassword() {
        return password;
    }

    // The value is stored and returned exactly as given. This class applies no hashing or
    // encoding, so callers decide what form reaches the column.
    public void setPassword(String password) {
        this.password = password;
    }

    public UserEntity password(String password) {
        setPassword(password);
        return this;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public UserEntity realName(String realName) {
        setRealName(realName);
        return this;
    }

    public Date getBirthday() {
        return birthday;
    }

    // Keeps the passed Date reference rather than a copy. Later mutation of that Date object
    // changes this entity's value too.
    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public UserEntity birthday(Date birthday) {
        setBirthday(birthday);
        return this;
    }

    // The field starts false, so an entity built without male(...) is saved as false; a primitive
    // boolean cannot record an unknown value.
    public boolean isMale() {
        return male;
    }

    public void setMale(boolean male) {
        this.male = male;
    }

    public UserEntity male(boolean male) {
        setMale(male);
        return this;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public UserEntity mobile(String mobile) {
        setMobile(mobile);
        return this;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public UserEntity language(String language) {
        setLanguage(language);
        return this;
    }

    public String getWorkPhone() {
        return workPhone;
    }

    public void setWorkPhone(String workPhone) {
        this.workPhone = workPhone;
    }

    public UserEntity workPhone(String workPhone) {
        setWorkPhone(workPhone);
        return this;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public UserEntity email(String email) {
        setEmail(email);
        return this;
    }

    public OperationType getLastOperationType() {
        return lastOperationType;
    }

    // lastOperationType is non-null in the schema, so it must be set along with creationType
    // before the first save.
    public void setLastOperationType(OperationType lastOperationType) {
        this.lastOperationType = lastOperationType;
    }

    public UserEntity lastOperationType(OperationType lastOperationType) {
        setLastOperationType(lastOperationType);
        return this;
    }

    public String getUserAlias() {
        return userAlias;
    }

    public void setUserAlias(String userAlias) {
        this.userAlias = userAlias;
    }

    // Assigns the field directly instead of calling setUserAlias, so an override of that setter is
    // not run through this chain.
    public UserEntity userAlias(String userAlias) {
        this.userAlias = userAlias;
        return this;
    }

    // The field starts false, so a new user is saved disabled unless enable(true) or
    // setEnable(true) is called first.
    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public UserEntity enable(boolean enable) {
        setEnable(enable);
        return this;
    }

    public OperationType getCreationType() {
        return creationType;
    }

    // creationType has no default and a non-null column, so every new entity needs it before
    // saving.
    public void setCreationType(OperationType creationType) {
        this.creationType = creationType;
    }

    public UserEntity creationType(OperationType creationType) {
        setCreationType(creationType);
        return this;
    }

    public String getRealAlias() {
        return realAlias;
    }

    public void setRealAlias(String realAlias) {
        this.realAlias = realAlias;
    }

    // Like userAlias(...), this writes the field directly rather than going through setRealAlias.
    public UserEntity realAlias(String realAlias) {
        this.realAlias = realAlias;
        return this;
    }
}
