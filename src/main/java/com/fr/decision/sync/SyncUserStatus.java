/*
 * Fluent holder of a sync's state: each setter returns this, so a status is built in one chain,
 * for example new SyncUserStatus().status(Status.FAIL).error(e).
 */
package com.fr.decision.sync;

import com.fr.decision.sync.result.SyncResultData;

import java.io.Serializable;

/**
 * The state of the latest user sync: running, or finished with its result or error message.
 */
public class SyncUserStatus implements Serializable {

    public enum Status {
        DOING, SUCCESS, FAIL
    }

    private Status status;
    private SyncResultData resultData;
    private String errorMessage;

    public SyncUserStatus status(Status status) {
        this.status = status;
        return this;
    }

    public SyncUserStatus resultData(SyncResultData resultData) {
        this.resultData = resultData;
        return this;
    }

    /**
     * Keeps only the exception's message, not the exception itself; passing null clears the
     * message.
     */
    public SyncUserStatus error(Exception error) {
        this.errorMessage = error == null ? null : error.getMessage();
        return this;
    }

    public Status getStatus() {
        return status;
    }

    public SyncResultData getResultData() {
        return resultData;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
