/*
 * The common base of authority objects. It adds one list slot to the record, which stays null
 * until a query attaches details.
 */
package com.fr.decision.authority.data;

import com.fr.decision.authority.data.detail.AuthorityDetail;
import com.fr.stable.db.data.BaseDataRecord;

import java.util.List;

/**
 * An object that permissions are set on. A query may attach the details that decide the asked
 * role's authority on it.
 */
public abstract class BaseAuthority extends BaseDataRecord {

    /**
     * Null means no query attached details, which is not the same as an attached empty list.
     */
    private List<AuthorityDetail> authorityDetailList = null;

    public List<AuthorityDetail> getAuthorityDetailList() {
        return authorityDetailList;
    }

    public void setAuthorityDetailList(List<AuthorityDetail> authorityDetailList) {
        this.authorityDetailList = authorityDetailList;
    }
}
