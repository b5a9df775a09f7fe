package com.fr.decision.webservice.impl.privilege;

import com.fr.decision.authority.AuthorityContext;
import com.fr.decision.authority.base.constant.type.authority.AuthorityType;
import com.fr.decision.webservice.exception.general.NoPrivilegeException;
import com.fr.log.FineLoggerFactory;

import java.util.Set;

/**
 * Whether a manager may assign privileges on internal entities: only the privilege types he holds
 * on each of them himself.
 */
public class DefaultAssignAuthorityChecker {

    public static final DefaultAssignAuthorityChecker KEY = new DefaultAssignAuthorityChecker();

    private DefaultAssignAuthorityChecker() {
    }

    public void checkAssignAuthority(String userId, Set<String> entityIds, Set<AuthorityType> authorityTypes) throws NoPrivilegeException {
        try {
            for (String entityId : entityIds) {
                for (AuthorityType authorityType : authorityTypes) {
                    if (!AuthorityContext.getInstance().getAuthorityController().doesUserHaveAuthority(userId, entityId, authorityType)) {
                        throw new NoPrivilegeException();
                    }
                }
            }
        } catch (NoPrivilegeException e) {
            throw e;
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            throw new NoPrivilegeException(e.getMessage());
        }
    }
}
