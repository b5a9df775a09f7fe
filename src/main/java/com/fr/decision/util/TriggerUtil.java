/*
 * Builds Quartz simple and cron triggers and reads a stored trigger's next fire time from the
 * shared scheduler. Both builders first settle a start date, then pass the schedule to one private
 * build step. That step sets identity, priority, start and end, and then overwrites the misfire
 * instruction on the built trigger.
 */
package com.fr.decision.util;

import com.fr.scheduler.QuartzContext;
import org.quartz.CronExpression;
import org.quartz.CronScheduleBuilder;
import org.quartz.ScheduleBuilder;
import org.quartz.SchedulerException;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;
import org.quartz.spi.MutableTrigger;

import java.util.Date;

/**
 * Builds and reads Quartz triggers. A start type of 1 starts the trigger now (after the start
 * delay), any other type at the given start time. Misfire instructions are Quartz's own values.
 */
public class TriggerUtil {

    private static final int START_NOW = 1;

    private TriggerUtil() {
    }

    /**
     * The next time the trigger fires, or null when it is unknown or will not fire again.
     */
    public static Date getTriggerNextFireTime(String name, String group) throws SchedulerException {
        // Looks the trigger up by name and group in the scheduler held by QuartzContext; a missing
        // trigger yields null rather than an exception.
        Trigger trigger = QuartzContext.getInstance().getScheduler().getTrigger(new TriggerKey(name, group));
        return trigger == null ? null : trigger.getNextFireTime();
    }

    public static boolean validateCronExpression(String cron) {
        // Null is rejected first, so the Quartz parser never receives null.
        return cron != null && CronExpression.isValidExpression(cron);
    }

    /**
     * Fires every intervalMillis; a repeat count of -1 repeats for ever. A null end time never
     * ends.
     */
    public static Trigger createSimpleQuartzTrigger(String name, String group, long intervalMillis, int startDelayMillis,
                                                    int repeatCount, int priority, int misfireInstruction,
                                                    Date startTime, int startType, Date endTime) {
        // Any negative repeat count, not only -1, becomes Quartz's indefinite repeat. In Quartz,
        // repeatCount 3 means four firings in all: the first one plus three repeats.
        SimpleScheduleBuilder schedule = SimpleScheduleBuilder.simpleSchedule()
                .withIntervalInMilliseconds(intervalMillis)
                .withRepeatCount(repeatCount < 0 ? SimpleTrigger.REPEAT_INDEFINITELY : repeatCount);
        // The start is now plus the delay when the type is START_NOW or no start time was given;
        // for example, a delay of 5000 starts five seconds after this call. Otherwise startTime is
        // used and the delay is ignored.
        Date start = startType == START_NOW || startTime == null ? new Date(System.currentTimeMillis() + startDelayMillis) : startTime;
        return build(name, group, schedule, priority, misfireInstruction, start, endTime);
    }

    /**
     * Fires on the cron expression. A null end time never ends.
     */
    public static Trigger createCronQuartzTrigger(String name, String group, String cron, int startType, Date startTime,
                                                  int misfireInstruction, Date endTime) {
        // Cron triggers take no delay, only now or the given start; the cron expression still
        // decides when the first firing happens.
        Date start = startType == START_NOW || startTime == null ? new Date() : startTime;
        // Cron triggers always get Quartz's default priority. An invalid expression makes
        // cronSchedule throw, which is why validateCronExpression exists to check it first.
        return build(name, group, CronScheduleBuilder.cronSchedule(cron), Trigger.DEFAULT_PRIORITY, misfireInstruction, start, endTime);
    }

    private static Trigger build(String name, String group, ScheduleBuilder<? extends Trigger> schedule, int priority,
                                 int misfireInstruction, Date start, Date end) {
        // A null end passed to endAt leaves the trigger without an end time.
        MutableTrigger trigger = (MutableTrigger) TriggerBuilder.newTrigger().withIdentity(name, group).withSchedule(schedule)
                .withPriority(priority).startAt(start).endAt(end).build();
        // This is set after build, so it replaces whatever misfire instruction the schedule
        // builder chose.
        trigger.setMisfireInstruction(misfireInstruction);
        return trigger;
    }
}
