/*
 * Per-key call limits kept in the shared api_call_limit store. One method blocks repeat calls
 * until a stored marker expires; the other counts calls in a window and refuses them once the
 * quota is used.
 */
package com.fr.decision.webservice.utils;

import com.fr.store.StateHubManager;
import com.fr.store.StateHubService;

import java.util.concurrent.TimeUnit;

/**
 * Limits calls of paid or abusable interfaces (captcha, test mail, test SMS) by key.
 */
public class DecisionAPICallLimiterUtils {

    private static final StateHubService CALLS = StateHubManager.applyForService("api_call_limit");

    private DecisionAPICallLimiterUtils() {
    }

    /**
     * Records a call; refuses it when the last accepted call of the key is less than interval
     * units ago.
     *
     * @throws APICallLimitException when called too soon
     */
    public static synchronized void callFreqCheck(String key, TimeUnit unit, long interval) {
        // The freq# and max# prefixes keep the two limits for the same key apart within the one
        // store.
        String storeKey = "freq#" + key;
        if (CALLS.get(storeKey) != null) {
            throw new APICallLimitException();
        }
        // An interval of zero or less stores nothing, so such calls are never refused.
        if (interval > 0) {
            CALLS.put(storeKey, Boolean.TRUE, unit.toMillis(interval));
        }
    }

    /**
     * Counts a call in the key's window, which the issuer opens with the first call and closes
     * after period units; refuses the call once max calls were accepted in the window.
     *
     * @throws APICallLimitException when the window is full
     */
    public static synchronized void callMaxCheck(String key, int max, TimeUnit unit, long period, NextDayTicketIssuer issuer) {
        String storeKey = "max#" + key;
        long now = System.currentTimeMillis();
        long[] window = CALLS.get(storeKey);
        if (window == null) {
            // The issuer is consulted only when no window is stored, that is, on the first call of
            // a window.
            window = new long[]{0, issuer.windowEnd(now, unit, period)};
        }
        // Example with max 3: calls one to three store the counts 1, 2 and 3; the fourth call sees
        // 3 and is refused without being counted.
        if (window[0] >= max) {
            throw new APICallLimitException();
        }
        window = new long[]{window[0] + 1, window[1]};
        // The entry expires at the window's end, and the count goes with it, so the next call
        // opens a new window.
        CALLS.put(storeKey, window, window[1] - now);
    }
}
