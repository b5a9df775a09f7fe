/*
 * Registers itself with ScheduleJobManager under a fixed name and group. Quartz then creates the
 * class and calls execute on each firing, which asks the login status service to drop expired
 * sessions. start and clear both work by that name and group.
 */
package com.fr.decision.system.session;

import com.fr.decision.webservice.utils.DecisionStatusService;
import com.fr.log.FineLoggerFactory;
import com.fr.scheduler.ScheduleJobManager;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.SchedulerException;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.TriggerBuilder;

import java.util.Collections;

/**
 * Every ten minutes, removes the login sessions whose time is up from the login state hub.
 */
public class RemoveTimeoutSessionJob implements Job {

    private static final String NAME = "RemoveTimeoutSession";
    private static final String GROUP = "decision";
    private static final int MINUTES = 10;

    /**
     * Schedules the job, replacing an earlier schedule.
     */
    public static void start() throws SchedulerException {
        // Removing first keeps a second start from clashing with a job already registered under
        // the same name and group.
        clear();
        // startNow runs the job once at once and then every MINUTES minutes for as long as the
        // scheduler runs; no job data is passed.
        ScheduleJobManager.getInstance().addJob(NAME, GROUP, "remove timed-out login sessions", RemoveTimeoutSessionJob.class,
                TriggerBuilder.newTrigger().startNow()
                        .withSchedule(SimpleScheduleBuilder.repeatMinutelyForever(MINUTES)).build(),
                Collections.emptyMap());
    }

    public static void clear() {
        try {
            ScheduleJobManager.getInstance().removeJob(NAME, GROUP);
        } catch (SchedulerException e) {
            // A failed removal is logged and swallowed, so start still goes on to add the job.
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    @Override
    public void execute(JobExecutionContext context) {
        // The count of removed sessions is only logged, at debug level.
        int removed = DecisionStatusService.loginStatusService().removeExpired();
        FineLoggerFactory.getLogger().debug("Removed {} timed-out login sessions", removed);
    }
}
