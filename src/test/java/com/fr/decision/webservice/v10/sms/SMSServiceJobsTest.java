/*
 * Runs the SMS service on a started program where the paid SMS service is not paid for. Switching
 * SMS on leaves it closed and unavailable. A test message gets an unpaid answer, and a second one
 * sent straight after is refused by the call limit.
 */
package com.fr.decision.webservice.v10.sms;

import com.fr.decision.RunningServer;
import com.fr.decision.webservice.utils.APICallLimitException;
import org.junit.ClassRule;
import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

/**
 * The SMS jobs on the started program: the paid SMS service is not paid for here.
 */
public class SMSServiceJobsTest {

    @ClassRule
    public static RunningServer server = new RunningServer();

    private final SMSService service = SMSService.getInstance();

    @Test
    public void switchingSmsOnDoesNotOpenAnUnpaidService() throws Exception {
        // The finally block switches SMS back off, so the shared server keeps the off setting for
        // the tests after this one.
        service.setSMSConfig(true);
        try {
            Map<String, Object> info = service.getSMSInfo();
            assertEquals("unpaid", info.get("status"));
            assertEquals(false, info.get("isSMSFuncSupport"));
            assertEquals(false, info.get("isSMSOpen"));
            assertFalse(service.isSMSOpen());
            assertFalse(service.isSMSAvailable());
        } finally {
            service.setSMSConfig(false);
        }
    }

    @Test
    public void testMessageIsAnsweredUnpaidAndLimited() throws Exception {
        // The call returns a failure map rather than throwing, and it still counts toward the
        // limit: the next call at 400 throws APICallLimitException.
        Map<String, Object> answer = service.smsTest("13800000000");
        assertEquals("failed", answer.get("code"));
        assertEquals("The SMS service is not paid for.", answer.get("message"));
        try {
            service.smsTest("13800000000");
            fail("a second test message at once");
        } catch (APICallLimitException expected) {
        }
    }
}
