/*
 * Implements UserDetailInfo by looking up a user through UserService and copying the custom role
 * names, and the department and post pairs, into FArrays. Exceptions are logged and not thrown, so
 * callers always get an array that may be empty or partly filled.
 */
package com.fr.decision.webservice.v10.user;

import com.fr.decision.authority.data.User;
import com.fr.general.FArray;
import com.fr.json.JSONObject;
import com.fr.log.FineLoggerFactory;
import com.fr.web.utils.UserDetailInfo;

import java.util.List;
import java.util.Map;

public class UserDetailInfoHandler implements UserDetailInfo{
    /**
     * A null role list gives an empty array; if an error occurs midway, the names added so far are
     * returned.
     */
    @Override
    public FArray getCustomRole(String userName) {
        FArray customRoleArray = new FArray();
        try {
            User user = UserService.getInstance().getUserByUserName(userName);
            List<String> roleInfos = UserService.getInstance().getCustomRoleInfo(user).getCustomRoleNames();
            if (roleInfos != null) {
                for (String roleInfo : roleInfos) {
                    customRoleArray.add(roleInfo);
                }
            }
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error("Get customRole error:" + e.getMessage(), e);
        }
        return customRoleArray;
    }

    /**
     * Each map becomes a JSON object with only the departments and jobTitle keys, for example
     * {departments: "Sales", jobTitle: "Manager"}. A missing key gives a null value, and a null or
     * empty list gives an empty array.
     */
    @Override
    public FArray getDepartmentAndPost(String userName) {
        FArray departmentArray = new FArray();
        try {
            User user = UserService.getInstance().getUserByUserName(userName);
            List<Map<String, String>> depAndPostList = UserService.getInstance().getDepAndPostInfo(user).getDepartmentPosts();
            if (depAndPostList != null){
                if (!depAndPostList.isEmpty()) {
                    for (Map<String, String> depAndPost : depAndPostList) {
                        JSONObject depObj = JSONObject.create();
                        String jobTitle = depAndPost.get("jobTitle");
                        String departments = depAndPost.get("departments");
                        depObj.put("departments", departments)
                                .put("jobTitle", jobTitle);
                        departmentArray.add(depObj);
                    }
                }
            }
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error("Get department error:" + e.getMessage(), e);
        }
        return departmentArray;
    }
}
