/*
 * Builds one PersonnelControllerImpl from the session and the five plain controllers, and wraps
 * each PersonnelWork in open session, begin, then commit or rollback, then close. Because doWork
 * is synchronized, works sent to the same manager run strictly one after another, and all of them
 * share that one controller.
 */
package com.fr.decision.authority.controller.personnel;

import com.fr.decision.authority.controller.CustomRoleController;
import com.fr.decision.authority.controller.DepartmentController;
import com.fr.decision.authority.controller.PostController;
import com.fr.decision.authority.controller.SoftDataController;
import com.fr.decision.authority.controller.UserController;
import com.fr.decision.authority.session.controller.ControllerSession;
import com.fr.decision.sync.result.SyncResultData;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.db.transaction.TransactionProvider;

/**
 * Runs personnel works one at a time, each in one transaction on the authority database.
 */
public class PersonnelActionManager {

    /**
     * Created once in the constructor and handed to every work, so any state it keeps carries over
     * from one work to the next.
     */
    private final PersonnelController personnelController;

    private final TransactionProvider transactionProvider;

    public PersonnelActionManager(ControllerSession session, TransactionProvider transactionProvider,
                                  UserController userController, DepartmentController departmentController, PostController postController,
                                  CustomRoleController customRoleController, SoftDataController softDataController) {
        this.personnelController = new PersonnelControllerImpl(session, userController, departmentController, postController, customRoleController, softDataController);
        this.transactionProvider = transactionProvider;
    }

    /**
     * Calls made directly on the returned controller get none of the session and transaction
     * handling that doWork provides.
     */
    public PersonnelController getPersonnelController() {
        return personnelController;
    }

    /**
     * A work that throws is rolled back as a whole and its exception passed on.
     */
    public synchronized SyncResultData doWork(PersonnelWork work) throws Exception {
        // A null work fails before any session is opened; the throw sits outside the try, so the
        // finally block is not reached and nothing needs closing.
        if (work == null) {
            throw new IllegalArgumentException("PersonnelWork could not be null");
        }
        try {
            transactionProvider.openSession();
            transactionProvider.beginTransaction();
            SyncResultData result = work.work(personnelController);
            transactionProvider.commitTransaction();
            return result;
        } catch (Exception e) {
            // If rollbackTransaction itself throws, that exception propagates in place of the
            // work's own exception; closeSession still runs.
            transactionProvider.rollbackTransaction();
            FineLoggerFactory.getLogger().error("Personnel work failed and was rolled back: {}", e.getMessage());
            throw e;
        } finally {
            // Runs after both commit and rollback, so once the try is entered the session is
            // closed on every path.
            transactionProvider.closeSession();
        }
    }
}
