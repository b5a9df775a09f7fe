/*
 * Verifies that a user holds every requested privilege type on every given entity and throws
 * NoPrivilegeException at the first miss. The instance method binds the check to the authority
 * controller from AuthorityContext; the static check takes the controller as a Callable, which
 * lets any controller be supplied to the same loop.
 */
package com.fr.decision.webservice.impl.privilege;

import com.fr.decision.authority.AuthorityContext;
import com.fr.decision.authority.base.constant.type.authority.AuthorityType;
import com.fr.decision.authority.controller.AuthorityController;
import com.fr.decision.webservice.exception.general.NoPrivilegeException;
import com.fr.log.FineLoggerFactory;

import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Whether a manager may assign privileges on internal entities: only the privilege types he holds
 * on each of them himself.
 */
public class DefaultAssignAuthorityChecker {

    public static final DefaultAssignAuthorityChecker KEY = new DefaultAssignAuthorityChecker();

    private DefaultAssignAuthorityChecker() {
    }

    public void checkAssignAuthority(String userId, Set<String> entityIds, Set<AuthorityType> authorityTypes) throws NoPrivilegeException {
        check(() -> AuthorityContext.getInstance().getAuthorityController(), userId, entityIds, authorityTypes);
    }

    /**
     * The same check on the privileges the controller keeps.
     */
    public static void check(Callable<? extends AuthorityController<?>> controller, String userId, Set<String> entityIds,
                             Set<AuthorityType> authorityTypes) throws NoPrivilegeException {
        try {
            // Empty entity or type sets pass without a lookup; two entities and two types run up
            // to four lookups, stopping at the first false.
            for (String entityId : entityIds) {
                for (AuthorityType authorityType : authorityTypes) {
                    if (!controller.call().doesUserHaveAuthority(userId, entityId, authorityType)) {
                        throw new NoPrivilegeException();
                    }
                }
            }
        } catch (NoPrivilegeException e) {
            // Rethrown unchanged so the next clause does not wrap it; any other failure, including
            // one from controller.call, is logged and becomes NoPrivilegeException with its
            // message.
            throw e;
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            throw new NoPrivilegeException(e.getMessage());
        }
    }
}
