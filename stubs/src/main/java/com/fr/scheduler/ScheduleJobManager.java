// Replacement for the framework's job manager: adds and removes jobs on the Quartz scheduler.
package com.fr.scheduler;

import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.SchedulerException;
import org.quartz.Trigger;

import java.util.Map;

public class ScheduleJobManager {

    private static final ScheduleJobManager INSTANCE = new ScheduleJobManager();

    private ScheduleJobManager() {
    }

    public static ScheduleJobManager getInstance() {
        return INSTANCE;
    }

    /**
     * Schedules the job under name and group with the trigger; without a trigger the job is only stored.
     */
    public void addJob(String name, String group, String description, Class<? extends Job> jobClass,
                       Trigger trigger, Map<?, ?> jobData) throws SchedulerException {
        JobKey key = new JobKey(name, group);
        JobDetail job = JobBuilder.newJob(jobClass).withIdentity(key).withDescription(description)
                .usingJobData(new JobDataMap(jobData)).storeDurably(trigger == null).build();
        if (trigger == null) {
            QuartzContext.getInstance().getScheduler().addJob(job, false);
        } else {
            QuartzContext.getInstance().getScheduler().scheduleJob(job, trigger.getTriggerBuilder().forJob(key).build());
        }
    }

    public void removeJob(String name, String group) throws SchedulerException {
        QuartzContext.getInstance().getScheduler().deleteJob(new JobKey(name, group));
    }
}
