// Replacement for the framework's scheduler holder: one Quartz scheduler, in memory, started on first use.
package com.fr.scheduler;

import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.impl.StdSchedulerFactory;

import java.util.Properties;

public class QuartzContext {

    private static final QuartzContext INSTANCE = new QuartzContext();

    private Scheduler scheduler;

    private QuartzContext() {
    }

    public static QuartzContext getInstance() {
        return INSTANCE;
    }

    public synchronized Scheduler getScheduler() throws SchedulerException {
        if (scheduler == null) {
            Properties props = new Properties();
            props.setProperty("org.quartz.scheduler.instanceName", "DecisionScheduler");
            props.setProperty("org.quartz.scheduler.skipUpdateCheck", "true");
            props.setProperty("org.quartz.scheduler.makeSchedulerThreadDaemon", "true");
            props.setProperty("org.quartz.jobStore.class", "org.quartz.simpl.RAMJobStore");
            props.setProperty("org.quartz.threadPool.class", "org.quartz.simpl.SimpleThreadPool");
            props.setProperty("org.quartz.threadPool.threadCount", "4");
            props.setProperty("org.quartz.threadPool.makeThreadsDaemons", "true");
            Scheduler created = new StdSchedulerFactory(props).getScheduler();
            created.start();
            scheduler = created;
        }
        return scheduler;
    }
}
