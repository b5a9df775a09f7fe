/*
 * Keeps the per-ip failure counts in memory only, so they are lost when the process restarts.
 * dealWithSliderVerification reads the counts, addErrorCount and resetErrorCount change them, and
 * the daily timer started by initTimer clears them. Without initTimer the counts are never cleared
 * on schedule; resetTimer stops the timer.
 */
package com.fr.decision.webservice.v10.login.slider;

import com.fr.decision.config.LoginVerificationConfig;
import com.fr.decision.webservice.utils.NextDayTicketIssuer;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Device;
import com.fr.store.StateHubManager;
import com.fr.store.StateHubService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Counts failed logins per ip. Once an ip has failed the configured number of times (with the
 * slider check on), a login from a computer there needs a slider token: a key of the "slider"
 * state hub whose value is that ip, good for one login. The counts are cleared every midnight.
 */
public class SliderVerificationService {

    private static final SliderVerificationService INSTANCE = new SliderVerificationService();

    /**
     * Keys go through String.valueOf, so a null ip is counted under "null" and all null ips share
     * one count.
     */
    private final Map<String, AtomicInteger> errorCounts = new ConcurrentHashMap<String, AtomicInteger>();
    /**
     * Guarded by the synchronized initTimer and resetTimer.
     */
    private ScheduledExecutorService timer;

    public static SliderVerificationService getInstance() {
        return INSTANCE;
    }

    /**
     * @throws SliderVerificationException when a slider token is needed and the given one is not good
     */
    public void dealWithSliderVerification(Device device, String ip, String sliderToken) {
        LoginVerificationConfig config = LoginVerificationConfig.getInstance();
        // Mobile devices never need the slider, and no one needs it while the check is off.
        if (!config.isSliderVerification() || (device != null && device.isMobile())) {
            return;
        }
        AtomicInteger count = errorCounts.get(String.valueOf(ip));
        // With a limit of 3, the first two failures pass through; from the third on, a token is
        // needed.
        if (count == null || count.get() < config.getSliderErrorTimes()) {
            return;
        }
        StateHubService passed = StateHubManager.applyForService("slider");
        // The token must exist in the hub and map to this same ip, so a token issued for another
        // ip is refused.
        if (StringUtils.isEmpty(sliderToken) || !StringUtils.equals(ip, passed.<String>get(sliderToken))) {
            throw new SliderVerificationException();
        }
        // Deleted after use, so one token serves one login.
        passed.delete(sliderToken);
    }

    public void addErrorCount(String ip) {
        // computeIfAbsent creates and counts the first failure atomically, so concurrent failures
        // are not lost.
        errorCounts.computeIfAbsent(String.valueOf(ip), key -> new AtomicInteger()).incrementAndGet();
    }

    public void resetErrorCount(String ip) {
        errorCounts.remove(String.valueOf(ip));
    }

    /**
     * Starts clearing the counts every midnight.
     */
    public synchronized void initTimer() {
        // Stops any earlier timer first, so repeated calls leave only one timer; this also clears
        // the counts.
        resetTimer();
        timer = Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable, "slider-verification-reset");
            // A daemon thread, so the timer does not keep the JVM running.
            thread.setDaemon(true);
            return thread;
        });
        long now = System.currentTimeMillis();
        // The first clear waits until the end of the current day window from NextDayTicketIssuer,
        // then repeats every 24 hours.
        timer.scheduleAtFixedRate(errorCounts::clear, new NextDayTicketIssuer().windowEnd(now, TimeUnit.DAYS, 1) - now,
                TimeUnit.DAYS.toMillis(1), TimeUnit.MILLISECONDS);
    }

    /**
     * Stops the clearing and clears the counts.
     */
    public synchronized void resetTimer() {
        if (timer != null) {
            // shutdownNow also interrupts a clear that is in progress.
            timer.shutdownNow();
            timer = null;
        }
        errorCounts.clear();
    }
}
