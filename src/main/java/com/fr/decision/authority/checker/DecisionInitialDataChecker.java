/*
 * Adds one authority-object row with a fixed id, display name, empty DeviceType and expand type 0,
 * but only when no row with that id exists yet.
 */
package com.fr.decision.authority.checker;

import com.fr.decision.authority.base.constant.DeviceType;
import com.fr.decision.authority.entity.AuthorityObjectEntity;
import com.fr.decision.authority.session.controller.ControllerSession;

/**
 * Writes the root the home pages hang under, once, beside the roots AuthorityContext writes
 * itself. It carries no entry kind, so no entry bean is built for it.
 */
public class DecisionInitialDataChecker implements AuthorityInitialDataChecker {

    @Override
    public void run(ControllerSession session) throws Exception {
        // Checking getById first lets the checker run on every start: later runs find the row and
        // add nothing, instead of adding the same id again.
        if (session.getAuthorityObjectDAO().getById("decision-homepage-root") == null) {
            session.getAuthorityObjectDAO().add(new AuthorityObjectEntity()
                    .id("decision-homepage-root")
                    .displayName("Dec-HomePage_Management")
                    .deviceType(new DeviceType())
                    .expandType(0));
        }
    }
}
