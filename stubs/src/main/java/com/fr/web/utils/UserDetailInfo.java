// Replacement for the framework's source of a user's roles and departments, as templates read them.
package com.fr.web.utils;

import com.fr.general.FArray;

public interface UserDetailInfo {

    FArray getCustomRole(String userName);

    FArray getDepartmentAndPost(String userName);
}
