/*
 * The base class for module visit checks. Each subclass passes a fixed module id, and detect
 * grants access to admins or to users whom the authority controller finds holding view authority
 * on that id.
 */
package com.fr.decision.webservice.interceptor.detector;

import com.fr.decision.authority.AuthorityContext;
import com.fr.decision.authority.base.constant.type.authority.ViewAuthorityType;
import com.fr.decision.webservice.v10.user.UserService;

/**
 * A management module under decision-management-root. Admins may visit every module; another
 * user may visit it when one of his roles is granted view authority on the module's id.
 */
public abstract class VisitDetector {

    private final String id;

    protected VisitDetector(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public boolean detect(String userId) throws Exception {
        // The admin check runs first, so the authority lookup is skipped for admins.
        return UserService.getInstance().isAdmin(userId)
                || AuthorityContext.getInstance().getAuthorityController().doesUserHaveAuthority(userId, id, ViewAuthorityType.TYPE);
    }
}
