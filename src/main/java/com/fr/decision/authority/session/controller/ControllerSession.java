/*
 * Gives code one place to fetch every authority DAO plus the AuthorityControllerAccess lookups,
 * instead of passing each one around. AuthorityFullPathCheckerUtils, for one, reads the department
 * and department-role DAOs from it, and AuthorityInnerDataOperator implementations receive it
 * after init.
 */
package com.fr.decision.authority.session.controller;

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
import com.fr.stable.db.session.DAOSession;

/**
 * What the controllers share: the DAOs on one database session and the authority lookups.
 */
public interface ControllerSession {

    DAOSession getDAOSession();

    UserDAO getUserDAO();

    DepartmentDAO getDepartmentDAO();

    PostDAO getPostDAO();

    DepRoleDAO getDepRoleDAO();

    CustomRoleDAO getCustomRoleDAO();

    UserRoleMiddleDAO getUserRoleMiddleDAO();

    AuthorityDAO getAuthorityDAO();

    AuthorityObjectDAO getAuthorityObjectDAO();

    ExtraPropertyDAO getExtraPropertyDAO();

    SoftDataDao getSoftDataDao();

    AuthorityControllerAccess getAuthorityController();
}
