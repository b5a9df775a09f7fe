package com.fr.decision.util;

import com.fr.scheduler.QuartzContext;
import org.quartz.CronExpression;
import org.quartz.CronScheduleBuilder;
import org.quartz.CronTrigger;
import org.quartz.ScheduleBuilder;
import org.quartz.SchedulerException;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;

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
        Trigger trigger = QuartzContext.getInstance().getScheduler().getTrigger(new TriggerKey(name, group));
        return trigger == null ? null : trigger.getNextFireTime();
    }

    public static boolean validateCronExpression(String cron) {
        return cron != null && CronExpression.isValidExpression(cron);
    }

    /**
     * Fires every intervalMillis; a repeat count of -1 repeats for ever. A null end time never
     * ends.
     */
    public static Trigger createSimpleQuartzTrigger(String name, String group, long intervalMillis, int startDelayMillis,
                                                    int repeatCount, int priority, int misfireInstruction,
                                                    Date startTime, int startType, Date endTime) {
        SimpleScheduleBuilder schedule = SimpleScheduleBuilder.simpleSchedule()
                .withIntervalInMilliseconds(intervalMillis)
                .withRepeatCount(repeatCount < 0 ? SimpleTrigger.REPEAT_INDEFINITELY : repeatCount);
        switch (misfireInstruction) {
            case SimpleTrigger.MISFIRE_INSTRUCTION_FIRE_NOW:
                schedule = schedule.withMisfireHandlingInstructionFireNow();
                break;
            case SimpleTrigger.MISFIRE_INSTRUCTION_RESCHEDULE_NOW_WITH_EXISTING_REPEAT_COUNT:
                schedule = schedule.withMisfireHandlingInstructionNowWithExistingCount();
                break;
            case SimpleTrigger.MISFIRE_INSTRUCTION_RESCHEDULE_NOW_WITH_REMAINING_REPEAT_COUNT:
                schedule = schedule.withMisfireHandlingInstructionNowWithRemainingCount();
                break;
            case SimpleTrigger.MISFIRE_INSTRUCTION_RESCHEDULE_NEXT_WITH_REMAINING_COUNT:
                schedule = schedule.withMisfireHandlingInstructionNextWithRemainingCount();
                break;
            case SimpleTrigger.MISFIRE_INSTRUCTION_RESCHEDULE_NEXT_WITH_EXISTING_COUNT:
                schedule = schedule.withMisfireHandlingInstructionNextWithExistingCount();
                break;
            default:
                break;
        }
        Date start = startType == START_NOW || startTime == null ? new Date(System.currentTimeMillis() + startDelayMillis) : startTime;
        return build(name, group, schedule, priority, start, endTime);
    }

    /**
     * Fires on the cron expression. A null end time never ends.
     */
    public static Trigger createCronQuartzTrigger(String name, String group, String cron, int startType, Date startTime,
                                                  int misfireInstruction, Date endTime) {
        CronScheduleBuilder schedule = CronScheduleBuilder.cronSchedule(cron);
        if (misfireInstruction == CronTrigger.MISFIRE_INSTRUCTION_FIRE_ONCE_NOW) {
            schedule = schedule.withMisfireHandlingInstructionFireAndProceed();
        } else if (misfireInstruction == CronTrigger.MISFIRE_INSTRUCTION_DO_NOTHING) {
            schedule = schedule.withMisfireHandlingInstructionDoNothing();
        }
        Date start = startType == START_NOW || startTime == null ? new Date() : startTime;
        return build(name, group, schedule, Trigger.DEFAULT_PRIORITY, start, endTime);
    }

    private static Trigger build(String name, String group, ScheduleBuilder<? extends Trigger> schedule, int priority,
                                 Date start, Date end) {
        return TriggerBuilder.newTrigger().withIdentity(name, group).withSchedule(schedule)
                .withPriority(priority).startAt(start).endAt(end).build();
    }
}
