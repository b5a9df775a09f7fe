/*
 * A plain holder: the DAO session is fixed at construction, while every DAO and the authority
 * controller are set afterwards through setters and read back through the ControllerSession
 * getters. Nothing checks that the setters have run, so a getter called too early returns null. A
 * setter called later changes only what later getter calls return.
 */
package com.fr.decision.authority.session.controller.impl;

import com.fr.decision.authority.dao.AuthorityDAO;
import com.fr.decision.authority.dao.AuthorityObjectDAO;
import com.fr.decision.authority.dao.CustomRoleDAO;
import com.fr.decision.authority.dao.DepRoleDAO;
import com.fr.decision.authority.dao.DepartmentDAO;
import com.fr.decision.authority.dao.ExtraPropertyDAO;
import com.fr.decision.authority.dao.PostDAO;
import com.fr.decision.authority.dao.SoftDataDao;
import com.fr.decision.authority.dao.UserDAO;
import com.fr.decision.authority.dao.UserRoleMiddleDAO;
import com.fr.decision.authority.session.controller.AuthorityControllerAccess;
import com.fr.decision.authority.session.controller.ControllerSession;
import com.fr.stable.db.DBProvider;
import com.fr.stable.db.session.DAOSession;

/**
 * The controller session that AuthorityContext fills at init.
 */
public class ControllerSessionImpl implements ControllerSession {

    /**
     * The only field fixed at construction; all the others start null.
     */
    private final DAOSession daoSession;

    /**
     * Null until setAuthorityController runs; callers of getAuthorityController get null before
     * then.
     */
    private AuthorityControllerAccess authorityController = null;

    /**
     * Each DAO field below follows the same rule: it is null until its setter is called, and no
     * default is created here.
     */
    private AuthorityDAO authorityDAO = null;

    private AuthorityObjectDAO authorityObjectDAO = null;

    private CustomRoleDAO customRoleDAO = null;

    private DepartmentDAO departmentDAO = null;

    private DepRoleDAO depRoleDAO = null;

    private PostDAO postDAO = null;

    private UserDAO userDAO = null;

    private SoftDataDao softDataDao = null;

    private UserRoleMiddleDAO userRoleMiddleDAO = null;

    private ExtraPropertyDAO extraPropertyDAO = null;

    public ControllerSessionImpl(DAOSession daoSession, DBProvider dbProvider) {
        this.daoSession = daoSession;
    }

    @Override
    public DAOSession getDAOSession() {
        // Returns the session passed to the constructor; it never changes after that.
        return daoSession;
    }

    @Override
    public AuthorityControllerAccess getAuthorityController() {
        return authorityController;
    }

    /**
     * May be called again to swap the lookups; the getter returns whatever was set last.
     */
    public void setAuthorityController(AuthorityControllerAccess authorityController) {
        this.authorityController = authorityController;
    }

    @Override
    public AuthorityDAO getAuthorityDAO() {
        return authorityDAO;
    }

    /**
     * Setters store the reference as given, null included, so passing null clears a DAO.
     */
    public void setAuthorityDAO(AuthorityDAO authorityDAO) {
        this.authorityDAO = authorityDAO;
    }

    @Override
    public AuthorityObjectDAO getAuthorityObjectDAO() {
        return authorityObjectDAO;
    }

    public void setAuthorityObjectDAO(AuthorityObjectDAO authorityObjectDAO) {
        this.authorityObjectDAO = authorityObjectDAO;
    }

    @Override
    public CustomRoleDAO getCustomRoleDAO() {
        return customRoleDAO;
    }

    public void setCustomRoleDAO(CustomRoleDAO customRoleDAO) {
        this.customRoleDAO = customRoleDAO;
    }

    @Override
    public DepartmentDAO getDepartmentDAO() {
        return departmentDAO;
    }

    public void setDepartmentDAO(DepartmentDAO departmentDAO) {
        this.departmentDAO = departmentDAO;
    }

    @Override
    public DepRoleDAO getDepRoleDAO() {
        return depRoleDAO;
    }

    public void setDepRoleDAO(DepRoleDAO depRoleDAO) {
        this.depRoleDAO = depRoleDAO;
    }

    @Override
    public PostDAO getPostDAO() {
        return postDAO;
    }

    public void setPostDAO(PostDAO postDAO) {
        this.postDAO = postDAO;
    }

    @Override
    public UserDAO getUserDAO() {
        return userDAO;
    }

    public void setUserDAO(UserDAO userDAO) {
        this.userDAO = userDAO;
    }

    @Override
    public SoftDataDao getSoftDataDao() {
        return softDataDao;
    }

    public void setSoftDataDao(SoftDataDao softDataDao) {
        this.softDataDao = softDataDao;
    }

    @Override
    public UserRoleMiddleDAO getUserRoleMiddleDAO() {
        return userRoleMiddleDAO;
    }

    public void setUserRoleMiddleDAO(UserRoleMiddleDAO userRoleMiddleDAO) {
        this.userRoleMiddleDAO = userRoleMiddleDAO;
    }

    @Override
    public ExtraPropertyDAO getExtraPropertyDAO() {
        return extraPropertyDAO;
    }

    public void setExtraPropertyDAO(ExtraPropertyDAO extraPropertyDAO) {
        this.extraPropertyDAO = extraPropertyDAO;
    }
}
