/*
 * Quartz job that removes login detail records older than the keeping days, read from LogService's
 * config at each run.
 */
package com.fr.decision.webservice.v10.log;

import com.fr.decision.webservice.v10.login.LoginService;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * Removes the login records older than the configured keeping days.
 */
public class LogCleanJob implements Job {

    @Override
    public void execute(JobExecutionContext context) throws JobExecutionException {
        int days = LogService.getInstance().getLogConfig().getKeepDays();
        // Zero or less means records are kept forever, so the run does nothing.
        if (days <= 0) {
            return;
        }
        try {
            LoginService.getInstance().cleanLoginDetailInfo(days);
        } catch (Exception e) {
            // Wrapping the failure lets Quartz record the run as failed.
            throw new JobExecutionException(e);
        }
    }
}
