/*
 * The shared state of user data records. Subclasses add fluent setters that delegate to these void
 * setters and return their own type, so chains keep the subclass type.
 */
package com.fr.decision.authority.data;

import com.fr.decision.authority.base.constant.type.operation.OperationType;
import com.fr.decision.authority.data.detail.AuthorityDetail;
import com.fr.stable.db.data.BaseDataRecord;

import java.util.List;

/**
 * Records of the user data (users, departments, posts, roles): whether they are enabled, how they
 * were created and last changed, and the authority details a query attached to them.
 */
public abstract class BaseUserDataRecord extends BaseDataRecord {

    /**
     * Starts false, so a new record counts as disabled until enable is set.
     */
    private boolean enable = false;

    /**
     * Stays null until a subclass's fluent creationType setter or this class's setter writes it.
     */
    private OperationType creationType = null;

    /**
     * Stays null until set. It is kept apart from creationType, so it can record a later kind of
     * operation than the one that created the record.
     */
    private OperationType lastOperationType = null;

    /**
     * As in BaseAuthority, null means no query attached details.
     */
    private List<AuthorityDetail> authorityDetailList = null;

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public OperationType getCreationType() {
        return creationType;
    }

    public void setCreationType(OperationType creationType) {
        this.creationType = creationType;
    }

    public OperationType getLastOperationType() {
        return lastOperationType;
    }

    public void setLastOperationType(OperationType lastOperationType) {
        this.lastOperationType = lastOperationType;
    }

    public List<AuthorityDetail> getAuthorityDetailList() {
        return authorityDetailList;
    }

    public void setAuthorityDetailList(List<AuthorityDetail> authorityDetailList) {
        this.authorityDetailList = authorityDetailList;
    }
}
