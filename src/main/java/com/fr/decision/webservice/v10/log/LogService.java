/*
 * Singleton that owns the nightly login-record cleaning. initLogJob registers LogCleanJob with the
 * scheduler under a fixed name and group. At each run the job reads the keeping days through
 * getLogConfig.
 */
package com.fr.decision.webservice.v10.log;

import com.fr.scheduler.ScheduleJobManager;
import org.quartz.CronScheduleBuilder;
import org.quartz.SchedulerException;
import org.quartz.TriggerBuilder;

import java.util.Collections;

/**
 * Cleans the platform's login records every night at 2 o'clock.
 */
public class LogService {

    /**
     * The name and group identify the one cleaning job, so removing and adding it always hit the
     * same entry.
     */
    static final String JOB_NAME = "CleanLoginLog";
    static final String JOB_GROUP = "decision";

    private static final LogService INSTANCE = new LogService();

    public static LogService getInstance() {
        return INSTANCE;
    }

    private LogService() {
    }

    public LogConfig getLogConfig() {
        return LogConfig.getInstance();
    }

    /**
     * Schedules the cleaning, replacing an earlier schedule; with no limit on the keeping days, none is scheduled.
     */
    public void initLogJob(LogConfig config) throws SchedulerException {
        // Removing first lets the call be repeated without creating two jobs, and drops the job
        // when the keeping days become unlimited.
        ScheduleJobManager.getInstance().removeJob(JOB_NAME, JOB_GROUP);
        if (config.getKeepDays() > 0) {
            ScheduleJobManager.getInstance().addJob(JOB_NAME, JOB_GROUP, "clean old login records", LogCleanJob.class,
                    TriggerBuilder.newTrigger().withSchedule(CronScheduleBuilder.dailyAtHourAndMinute(2, 0)).build(),
                    Collections.emptyMap());
        }
    }
}
