/*
 * A visit check for the user management module that widens the base rule. A user who fails the
 * base rule may still visit when the grade authority controller lists at least one department role
 * or custom role that he manages.
 */
package com.fr.decision.webservice.interceptor.detector.impl;

import com.fr.decision.authority.AuthorityContext;
import com.fr.decision.authority.controller.GradeAuthorityController;
import com.fr.decision.webservice.interceptor.detector.VisitDetector;
import com.fr.stable.query.QueryFactory;

/**
 * User management: besides the users with view authority on it, a grade administrator (who
 * manages some department role or custom role) may visit it, to manage the users in his charge.
 */
public class UserConfigVisitDetector extends VisitDetector {

    public static final UserConfigVisitDetector USER_CONFIG = new UserConfigVisitDetector();

    private UserConfigVisitDetector() {
        super("decision-management-user");
    }

    @Override
    public boolean detect(String userId) throws Exception {
        // The base rule runs first, and the grade queries run only when it fails.
        if (super.detect(userId)) {
            return true;
        }
        GradeAuthorityController grade = AuthorityContext.getInstance().getAuthorityController(GradeAuthorityController.class);
        // Both queries use unrestricted conditions; custom roles are queried only when no
        // department role is found.
        return !grade.findManagerDepRole(QueryFactory.create(), userId).isEmpty()
                || !grade.findManagerCustomRole(QueryFactory.create(), userId).isEmpty();
    }
}
