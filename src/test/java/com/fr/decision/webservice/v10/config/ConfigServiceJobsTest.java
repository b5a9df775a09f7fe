/*
 * Writes settings through ConfigService and reads them back, both from the service and from the
 * runtime objects it feeds (FSConfig, WebSocketConfig, WebServiceUtils). The mail test runs a
 * local GreenMail SMTP server on a free port to receive the test message. The refusal tests check
 * that a rejected write leaves the stored values as they were. Mail and login changes are undone
 * in finally blocks. The first test puts back only the protocol and the keyword lists, so its
 * other values stay for later tests.
 */
package com.fr.decision.webservice.v10.config;

import com.fr.decision.RunningServer;
import com.fr.decision.config.FSConfig;
import com.fr.decision.webservice.bean.config.BasicParamBean;
import com.fr.decision.webservice.bean.config.CacheConfigBean;
import com.fr.decision.webservice.bean.config.EmailConfigBean;
import com.fr.decision.webservice.bean.config.LoginAppearanceConfigBean;
import com.fr.decision.webservice.bean.config.LoginConfigBean;
import com.fr.decision.webservice.bean.config.PSIConfigBean;
import com.fr.decision.webservice.bean.config.StyleConfigBean;
import com.fr.decision.webservice.bean.user.UserDataSetBean;
import com.fr.decision.webservice.exception.general.FunctionNotSupportException;
import com.fr.decision.webservice.exception.general.SpecialCharProhibitException;
import com.fr.decision.webservice.exception.general.WebsocketSSLConfigException;
import com.fr.decision.webservice.utils.APICallLimitException;
import com.fr.decision.webservice.utils.WebServiceUtils;
import com.fr.security.encryption.transmission.TransmissionEncryptors;
import com.fr.store.StateHubManager;
import com.icegreen.greenmail.util.GreenMail;
import com.fr.web.WebSocketConfig;
import com.icegreen.greenmail.util.ServerSetup;
import org.junit.ClassRule;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Locale;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The settings jobs of ConfigService on the started program.
 */
public class ConfigServiceJobsTest {

    @ClassRule
    public static RunningServer server = new RunningServer();

    private final ConfigService service = ConfigService.getInstance();

    @Test
    public void settingsAreWrittenAndReadBack() throws Exception {
        // Gets, changes and sets the bean, so every field not touched here goes back with its
        // current value.
        BasicParamBean basic = service.getBasicParam();
        basic.setSupportGzip(true);
        basic.setFirstDayOfWeek(2);
        service.setBasicParam(basic);
        assertTrue(service.getBasicParam().isSupportGzip());
        assertEquals(2, service.getBasicParam().getFirstDayOfWeek());
        // a key store password sent encrypted under ws is stored plain, and the mask then keeps it for wss
        File keyStore = File.createTempFile("websocket", ".jks");
        keyStore.deleteOnExit();
        // Loading with null makes an empty JKS store. It is saved with the password "kspass" so
        // the later switch to wss has a key store it can open.
        KeyStore store = KeyStore.getInstance("JKS");
        store.load(null, null);
        try (FileOutputStream out = new FileOutputStream(keyStore)) {
            store.store(out, "kspass".toCharArray());
        }
        basic.setKeyStore(keyStore.getPath());
        basic.setKeyStorePassword(TransmissionEncryptors.getInstance().getCurrentTransmissionEncryption().encrypt("kspass"));
        service.setBasicParam(basic);
        // The encrypted password arrives in WebSocketConfig as plain "kspass".
        assertEquals("kspass", WebSocketConfig.getInstance().getKeyStorePassword());
        // The bean is fetched again, so its password field holds what the getter returns and not
        // the encrypted value already applied.
        basic = service.getBasicParam();
        basic.setProtocol("wss");
        service.setBasicParam(basic);
        assertEquals("wss", service.getBasicParam().getProtocol());
        // Going back to ws leaves the protocol that badLoginUrlAndBadKeyStoreAreRefused expects
        // after its rejected write.
        basic.setProtocol("ws");
        service.setBasicParam(basic);

        // A new bean with only three fields set, not a get-change-set of the stored one.
        CacheConfigBean cache = new CacheConfigBean();
        cache.setSharingDataSetMax(50);
        cache.setCachePrinciple("LFU");
        cache.setIdleMax(60);
        service.setCacheConfig(cache);
        assertEquals(50, service.getCacheConfig().getSharingDataSetMax());
        assertEquals("LFU", service.getCacheConfig().getCachePrinciple());
        assertEquals(60, service.getCacheConfig().getIdleMax());

        // Two separate reads, so original can be passed back at the end to restore the keyword
        // lists.
        PSIConfigBean original = service.getPSIConfig();
        PSIConfigBean psi = service.getPSIConfig();
        psi.setSelectedForbidWord(new String[]{"drop"});
        psi.setCustomForbidWord(new String[]{"foo"});
        service.setPSIKeyword(psi);
        assertArrayEquals(new String[]{"drop"}, service.getPSIConfig().getSelectedForbidWord());
        // The custom word "foo" is listed among the unselected words, not the selected ones.
        assertTrue(Arrays.asList(service.getPSIConfig().getUnselectedForbidWord()).contains("foo"));
        service.setPSIKeyword(original);

        LoginConfigBean login = service.getLoginConfig();
        login.setLoginTimeout(45);
        service.setLoginConfig(login);
        assertEquals(45, service.getLoginConfig().getLoginTimeout());
        // The service takes minutes and FSConfig holds milliseconds: 45 × 60 × 1000 = 2,700,000.
        assertEquals(45 * 60 * 1000L, FSConfig.getInstance().getLoginConfig().getLoginTimeout());

        LoginAppearanceConfigBean appearance = service.getLoginAppearanceConfig();
        appearance.setLoginTitle("Welcome");
        // A plain localhost URL passes the special-character check that the "<script>" URL later
        // fails.
        appearance.setLoginUrl("http://localhost/login");
        service.setLoginAppearanceConfig(appearance);
        assertEquals("Welcome", service.getLoginAppearanceConfig().getLoginTitle());
        StyleConfigBean style = service.getStyleConfig();
        style.setPlatformTitle("Portal");
        service.setStyleConfig(style);
        assertEquals("Portal", service.getStyleConfig().getPlatformTitle());

        UserDataSetBean sync = service.getUserDataSetConfig();
        sync.setDataSetName("people");
        sync.setUsernameColumn(0);
        sync.setEncryption(1);
        // setUserDataSetConfig returns true when the setting is accepted.
        assertTrue(service.setUserDataSetConfig(sync));
        assertEquals("people", service.getUserDataSetConfig().getDataSetName());
        assertEquals(0, service.getUserDataSetConfig().getUsernameColumn());
        assertEquals(1, service.getUserDataSetConfig().getEncryption());
    }

    @Test
    public void testMailReachesTheLocalServerAndABadSettingIsReported() throws Exception {
        GreenMail mail = new GreenMail(new ServerSetup(RunningServer.freePort(), "127.0.0.1", "smtp"));
        mail.start();
        try {
            EmailConfigBean email = new EmailConfigBean();
            email.setHost("127.0.0.1");
            email.setPort(mail.getSmtp().getPort());
            // The password goes in transmission-encrypted form, and on reading it back only the
            // mask "********" is returned.
            email.setPassword(TransmissionEncryptors.getInstance().getCurrentTransmissionEncryption().encrypt("secret"));
            email.setFromAddress("server@example.com");
            email.setToAddress("admin@example.com");
            service.setEmailConfig(email);
            EmailConfigBean saved = service.getEmailConfig();
            assertEquals("********", saved.getPassword());

            // The bean passed here has only the mask as its password. The message must arrive
            // within 5000 ms.
            service.testEmailConnection(saved, Locale.US);
            assertTrue(mail.waitForIncomingEmail(5000, 1));
            MimeMessage received = mail.getReceivedMessages()[0];
            assertEquals("admin@example.com", received.getAllRecipients()[0].toString());
            assertEquals("Dec-Mail_Test_Subject", received.getSubject());
            try {
                // A second test mail straight after the first is stopped by the call limit before
                // any sending.
                service.testEmailConnection(saved, Locale.US);
                fail("a second test mail at once");
            } catch (APICallLimitException expected) {
            }

            // Clearing the "api_call_limit" state lets the next call get past the limit and fail
            // on the transport instead.
            StateHubManager.applyForService("api_call_limit").clearAll();
            // A new free port with no server behind it makes sending throw MessagingException; the
            // count of received mails stays at 1.
            saved.setPort(RunningServer.freePort());
            try {
                service.testEmailConnection(saved, Locale.US);
                fail("no server on that port");
            } catch (MessagingException expected) {
            }
            assertEquals(1, mail.getReceivedMessages().length);
        } finally {
            mail.stop();
            // Writes an empty host and sender with the masked password, so no mail setting points
            // at the stopped server.
            EmailConfigBean none = new EmailConfigBean();
            none.setHost("");
            none.setFromAddress("");
            none.setPassword("********");
            service.setEmailConfig(none);
        }
    }

    @Test
    public void switchingTheForbidWordGuardReachesTheRuntimeCheck() {
        PSIConfigBean psi = service.getPSIConfig();
        psi.setUseForbidWord(false);
        service.setPSIConfig(psi);
        // With the guard off the phrase does not count as SQL; with it on, the same phrase does.
        assertFalse(WebServiceUtils.containSQLChars("drop table users"));
        psi.setUseForbidWord(true);
        service.setPSIConfig(psi);
        assertTrue(WebServiceUtils.containSQLChars("drop table users"));
        assertTrue(service.getPSIConfig().isUseForbidWord());
    }

    @Test
    public void multiLoginIsRefusedWithoutLicenceAndNothingIsWritten() throws Exception {
        LoginConfigBean login = service.getLoginConfig();
        // Single login is stored first, so the rejected write is checked against a known value.
        login.setSingleLogin(true);
        service.setLoginConfig(login);
        try {
            login.setSingleLogin(false);
            service.setLoginConfig(login);
            fail("multi-login needs a licence");
        } catch (FunctionNotSupportException expected) {
            assertTrue(service.getLoginConfig().isSingleLogin());
        } finally {
            // The reset goes straight to FSConfig, because the service refuses to turn single
            // login off.
            FSConfig.getInstance().getLoginConfig().setSingleLogin(false);
        }
    }

    @Test
    public void badLoginUrlAndBadKeyStoreAreRefused() throws Exception {
        LoginAppearanceConfigBean appearance = service.getLoginAppearanceConfig();
        String title = appearance.getLoginTitle();
        // The title changes together with the bad URL. The old title surviving shows that the
        // whole write was refused, not just the URL.
        appearance.setLoginTitle("changed");
        appearance.setLoginUrl("http://localhost/<script>");
        try {
            service.setLoginAppearanceConfig(appearance);
            fail("a login URL with special characters");
        } catch (SpecialCharProhibitException expected) {
            assertEquals(title, service.getLoginAppearanceConfig().getLoginTitle());
        }

        BasicParamBean basic = service.getBasicParam();
        // wss with a key store that cannot be opened is refused, and the stored protocol stays
        // "ws".
        basic.setProtocol("wss");
        basic.setKeyStore("missing-keystore.jks");
        try {
            service.setBasicParam(basic);
            fail("a key store that cannot be opened");
        } catch (WebsocketSSLConfigException expected) {
            assertEquals("ws", service.getBasicParam().getProtocol());
        }
    }
}
