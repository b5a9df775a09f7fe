/*
 * Extends the user row with two derived collections. The setters take domain objects and keep only
 * the strings the list needs: full paths for department-posts and id-to-name pairs for roles.
 */
package com.fr.decision.webservice.bean.user;

import com.fr.decision.authority.data.CustomRole;
import com.fr.decision.authority.data.personnel.DepRole;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A user in the user list, with the paths of its department-posts and its custom roles (id to
 * name).
 */
public class UserAdditionBean extends UserBean {

    private String[] depPostNames = new String[0];
    private Map<String, String> roleIdNames = new LinkedHashMap<String, String>();

    public UserAdditionBean(String email, boolean enable, String mobile, String realName, String username, String id) {
        super(email, enable, mobile, realName, username, id);
    }

    public String[] getDepPostNames() {
        return depPostNames;
    }

    /**
     * Replaces any earlier names with a new array of the same length, in input order; an empty
     * array gives no names and a null one throws.
     */
    public void setDepPostNames(DepRole[] depRoles) {
        depPostNames = new String[depRoles.length];
        for (int i = 0; i < depRoles.length; i++) {
            depPostNames[i] = depRoles[i].getFullPath();
        }
    }

    public Map<String, String> getRoleIdNames() {
        return roleIdNames;
    }

    /**
     * Starts a fresh map so earlier roles never linger. In a LinkedHashMap a repeated id keeps its
     * first position but takes the last name, so ids a, b, a give two entries ordered a, b.
     */
    public void setRoleIdNames(CustomRole[] roles) {
        roleIdNames = new LinkedHashMap<String, String>();
        for (CustomRole role : roles) {
            roleIdNames.put(role.getId(), role.getName());
        }
    }
}
