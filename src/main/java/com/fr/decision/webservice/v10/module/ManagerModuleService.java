/*
 * Lists management module ids for one user by asking each VisitDetector in VisitDetectorRegistry
 * whether the user may visit it and keeping the ids of those that agree. The list is flat, with
 * entries only at the top level.
 */
package com.fr.decision.webservice.v10.module;

import com.fr.decision.api.registry.VisitDetectorRegistry;
import com.fr.decision.web.constant.DecCst;
import com.fr.decision.webservice.interceptor.detector.VisitDetector;
import com.fr.stable.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The management modules (the registered visit detectors) a user may open.
 */
public class ManagerModuleService {

    private static final ManagerModuleService INSTANCE = new ManagerModuleService();

    public static ManagerModuleService getInstance() {
        return INSTANCE;
    }

    private ManagerModuleService() {
    }

    /**
     * @param parentId the module whose children are wanted; empty or the management root for the top level
     * @return the ids of the modules under parentId the user may visit, sorted; the modules have no children
     */
    public List<String> getAllDecisionMgrModules(String userId, String parentId) throws Exception {
        List<String> modules = new ArrayList<String>();
        // Any parent other than empty or the management root gets an empty list, because no module
        // has children.
        if (StringUtils.isNotEmpty(parentId) && !DecCst.MANAGEMENT_SYSTEM_ROOT_ID.equals(parentId)) {
            return modules;
        }
        for (VisitDetector detector : VisitDetectorRegistry.getDetectors()) {
            if (detector.detect(userId)) {
                modules.add(detector.getId());
            }
        }
        // Natural String order, so detector ids c, a, b come back as a, b, c whatever the registry
        // order.
        Collections.sort(modules);
        return modules;
    }
}
