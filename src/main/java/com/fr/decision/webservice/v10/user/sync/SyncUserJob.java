/*
 * Quartz job that runs the SyncService synchronisation. DisallowConcurrentExecution stops a new
 * firing of this job from starting while the previous run is still going. Any failure is wrapped
 * in JobExecutionException for the scheduler.
 */
package com.fr.decision.webservice.v10.user.sync;

import com.fr.decision.webservice.v10.user.SyncService;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * The scheduled user sync: synchronises users, departments and posts from the user data set.
 */
@DisallowConcurrentExecution
public class SyncUserJob implements Job {

    @Override
    public void execute(JobExecutionContext context) throws JobExecutionException {
        try {
            SyncService.getInstance().synchronize();
        } catch (Exception e) {
            throw new JobExecutionException(e);
        }
    }
}
