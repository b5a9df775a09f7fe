package com.fr.decision.system.session;

import com.fr.web.session.TimeoutSessionInfoReminder;

/**
 * The platform's reminder of ended sessions; the tips it gives are TimeoutSessionTipsProvider's.
 */
public class TimeoutSessionInfoReminderImpl implements TimeoutSessionInfoReminder {
}
