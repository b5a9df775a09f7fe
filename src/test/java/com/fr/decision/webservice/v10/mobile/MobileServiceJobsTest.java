/*
 * Drives MobileService on a program that the RunningServer class rule starts once for all tests,
 * so the stored devices, settings, users and entries stay in place between tests. Device binding
 * stores devices per user with an authorised flag and then checks logins against them. The QR code
 * settings are saved and read back, and the stored image is decoded with ZXing to compare the text
 * it carries. Entries are built as an authority tree with device types and read through a proxied
 * request whose User-Agent chooses the device. Messages are marked read by id.
 */
package com.fr.decision.webservice.v10.mobile;

import com.fr.cache.AttachmentSource;
import com.fr.decision.RunningServer;
import com.fr.decision.authority.AuthorityContext;
import com.fr.decision.authority.base.constant.DeviceType;
import com.fr.decision.authority.base.constant.type.operation.ManualOperationType;
import com.fr.decision.authority.data.Authority;
import com.fr.decision.authority.data.User;
import com.fr.decision.cache.DecisionCacheProxy;
import com.fr.decision.device.DeviceAuthType;
import com.fr.decision.system.SystemContext;
import com.fr.decision.system.bean.message.Message;
import com.fr.decision.system.bean.message.MobilePushMessage;
import com.fr.decision.system.controller.MessageController;
import com.fr.decision.webservice.bean.authentication.LoginRequestInfoBean;
import com.fr.decision.webservice.bean.entry.EntryBean;
import com.fr.decision.webservice.bean.mobile.device.binding.DeviceBean;
import com.fr.decision.webservice.bean.mobile.device.binding.DeviceConfigBean;
import com.fr.decision.webservice.bean.mobile.qrcode.QRCodeConfigBean;
import com.fr.decision.webservice.exception.DeviceUnauthorizedException;
import com.fr.security.JwtUtils;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import org.junit.ClassRule;
import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The mobile jobs on the started program: device binding, the QR code of the server, a user's mobile entries and messages.
 */
public class MobileServiceJobsTest {

    @ClassRule
    public static RunningServer server = new RunningServer();

    private final MobileService service = MobileService.getInstance();

    @Test
    public void deviceBinding() throws Exception {
        DeviceConfigBean config = new DeviceConfigBean();
        config.setOpen(true);
        // Binding is switched on first, and the validity checks below run with it open.
        service.setDeviceConfig(config);
        assertTrue(service.getDeviceConfig().isOpen());

        // The arguments are user, device name, MAC address and authorised flag, so AA is
        // authorised and BB is not.
        service.addDevice(new DeviceBean("m-ann", "phone", "AA", true));
        service.addDevice(new DeviceBean("m-ann", "pad", "BB", false));
        service.addDevice(new DeviceBean("m-bob", "phone", "CC", false));
        // The check at 170 counts three MACs, AA, BB and CC, so this virtual device adds no listed
        // MAC.
        service.addVirtualDevice("m-cid");
        assertEquals(Arrays.asList("AA"), macs(service.getDevices("m-ann", DeviceAuthType.Authorized)));
        assertEquals(Arrays.asList("BB"), macs(service.getDevices("m-ann", DeviceAuthType.Unauthorized)));
        // A null user and a null auth type list the devices of every user.
        assertEquals(3, macs(service.getDevices(null, null)).size());

        // The update finds BB by user and MAC and makes it authorised; AA is then deleted, so BB
        // is the only authorised device left.
        service.updateDevice(new DeviceBean("m-ann", null, "BB", true));
        service.deleteDevice(new DeviceBean("m-ann", null, "AA", true));
        assertEquals(Arrays.asList("BB"), macs(service.getDevices("m-ann", DeviceAuthType.Authorized)));

        service.deviceBindingValid(login("m-ann", "BB"));
        // m-ann with her now authorised BB passes, and so does m-dan, who has no devices stored at
        // all.
        service.deviceBindingValid(login("m-dan", "DD"));
        // Three refusals: an unknown MAC for a user with devices, a stored but unauthorised MAC,
        // and a user with only a virtual device.
        for (LoginRequestInfoBean refused : Arrays.asList(login("m-ann", "EE"), login("m-bob", "CC"), login("m-cid", "FF"))) {
            try {
                service.deviceBindingValid(refused);
                fail(refused.getUsername() + " " + refused.getMacAddress());
            } catch (DeviceUnauthorizedException expected) {
            }
        }
        // The refused unknown MAC EE is now stored for m-ann as unauthorised, and BB no longer
        // appears here since it became authorised at 172.
        assertEquals(Arrays.asList("EE"), macs(service.getDevices("m-ann", DeviceAuthType.Unauthorized)));
    }

    @Test
    public void qrCodeSettingsCarryTheServerInTheImage() throws Exception {
        // the name in Base64, then the address without its query, each character shifted by +1/-1 in turn;
        // a 101-character address needs a larger symbol than a short one
        String[][] addresses = {{"http://localhost:8075/webroot/decision?x=1", "U2VydmVy,isuo;.0kpbbkints;7166.xdcqpnu.eddhthpm"},
                {"http://localhost:8075/webroot/decision/reports/reports/reports/reports/reports/reports/reports/report",
                "U2VydmVy,isuo;.0kpbbkints;7166.xdcqpnu.eddhthpm0qfopqur0qfopqur0qfopqur0qfopqur0qfopqur0qfopqur0qfopqur0qfopqu"}};
        // Each address goes through the whole round trip: save, read back, fetch the image, decode
        // it and compare the text with the expected column.
        for (String[] address : addresses) {
            QRCodeConfigBean bean = new QRCodeConfigBean();
            bean.setServerName("Server");
            bean.setServerURL(address[0]);
            service.setQRCodeConfig(bean);
            QRCodeConfigBean saved = service.getQRCodeConfig();
            assertEquals("Server", saved.getServerName());

            // The saved config points to the image only by its attachment id, so the bytes are
            // fetched from the attachment store and read with ImageIO.
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(AttachmentSource.getAttachment(saved.getQrCodeImageID()).getBytes()));
            // The width is used for both sides, so the image is read as a square.
            int size = image.getWidth();
            // getRGB with offset 0 and scan size equal to the width packs the pixels row by row
            // into one int array, the layout RGBLuminanceSource expects.
            RGBLuminanceSource pixels = new RGBLuminanceSource(size, size, image.getRGB(0, 0, size, size, null, 0, size));
            // PURE_BARCODE tells the reader that the image holds only the upright symbol, so it
            // decodes it directly without searching for it.
            String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(pixels)),
                    Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
            assertEquals(address[1], text);
        }
    }

    @Test
    public void mobileEntriesOfAUserFollowTheDeviceAndHerMessagesAreMarkedRead() throws Exception {
        User admin = new User().userName("m-admin").realName("m-admin").password("pw").enable(true)
                .creationType(ManualOperationType.KEY).lastOperationType(ManualOperationType.KEY);
        AuthorityContext.getInstance().getUserController().add(admin);
        // The user is added first so that its id exists when the role membership is added.
        AuthorityContext.getInstance().getUserController().addUserToCustomRole(admin.getId(), "super-user-custom-role");
        // A directory with three leaves that differ only in device value and path; the checks at
        // 225 to 227 expect the directory for both the phone and the pad, each leaf for one client
        // only, and nothing for a desktop browser.
        Authority dir = entry(new Authority().displayName("reports").expandType(3).sortIndex(0), 7);
        entry(new Authority().displayName("on-pc").parentId(dir.getId()).expandType(5).path("http://localhost/pc").sortIndex(1), 1);
        entry(new Authority().displayName("on-phone").parentId(dir.getId()).expandType(5).path("http://localhost/phone").sortIndex(2), 4);
        entry(new Authority().displayName("on-pad").parentId(dir.getId()).expandType(5).path("http://localhost/pad").sortIndex(3), 2);
        // Runs after all four entries are added and before any entries are read.
        DecisionCacheProxy.getInstance().fireEntryChanged();

        // The token names m-admin, and request() sends it in the Authorization header.
        String token = JwtUtils.createDefaultJWT("m-admin");
        assertEquals(Arrays.asList("reports", "on-phone"), names(service.getAllEntries(request(token, "Mozilla/5.0 (iPhone)"))));
        assertEquals(Arrays.asList("reports", "on-pad"), names(service.getAllEntries(request(token, "Mozilla/5.0 (iPad)"))));
        // A desktop User-Agent gets an empty list, without even the directory.
        assertEquals(Collections.emptyList(), names(service.getAllEntries(request(token, "Mozilla/5.0 (X11; Linux)"))));

        // one id at a time: a plain message is marked read, a group's original marks its copy of the user read
        MessageController messages = SystemContext.getInstance().getMessageController();
        Message plain = new Message();
        MobilePushMessage original = new MobilePushMessage();
        MobilePushMessage copy = new MobilePushMessage();
        for (Message message : Arrays.asList(plain, original, copy)) {
            message.setUserId(admin.getId());
        }
        messages.add(plain);
        messages.add(original);
        // The copy is tied to the original only through its group id, which is read from the
        // original after the original has been added.
        copy.setGroupId(original.getId());
        messages.add(copy);
        // Each call passes one id; the copy's own id is never passed, yet 244 expects it read
        // through the original's id.
        service.updateMessageRead(token, new String[]{plain.getId()});
        service.updateMessageRead(token, new String[]{original.getId()});
        assertTrue(messages.getById(plain.getId()).isReaded());
        assertTrue(messages.getById(copy.getId()).isReaded());
    }

    /**
     * Builds a login with only a user name, a MAC address and a fixed device name.
     */
    private static LoginRequestInfoBean login(String username, String mac) {
        LoginRequestInfoBean bean = new LoginRequestInfoBean();
        bean.setUsername(username);
        bean.setMacAddress(mac);
        bean.setDeviceName("device");
        return bean;
    }

    /**
     * Flattens the per-user device lists into their MACs in the order the service returns them, so
     * list comparisons depend on that order.
     */
    private static List<String> macs(List<Map.Entry<String, List<DeviceBean>>> devices) {
        List<String> macs = new ArrayList<String>();
        for (Map.Entry<String, List<DeviceBean>> user : devices) {
            for (DeviceBean device : user.getValue()) {
                macs.add(device.getMacAddress());
            }
        }
        return macs;
    }

    /**
     * Keeps the service's order, which the assertions at 225 and 226 rely on: the directory comes
     * before its leaf.
     */
    private static List<String> names(List<EntryBean> entries) {
        List<String> names = new ArrayList<String>();
        for (EntryBean entry : entries) {
            names.add(entry.getText());
        }
        return names;
    }

    /**
     * Sets the device type from the number, adds the entry and returns the same object, so the
     * caller can read the id it holds after the add, as the parent ids at 219 to 221 do.
     */
    private static Authority entry(Authority authority, int devices) throws Exception {
        AuthorityContext.getInstance().getAuthorityController().add(authority.deviceType(DeviceType.fromInteger(devices)));
        return authority;
    }

    /**
     * A request of a mobile client: its login token and its browser name, nothing else.
     */
    private static HttpServletRequest request(final String token, final String userAgent) {
        // A JDK dynamic proxy implements the whole servlet interface, and every call goes to the
        // handler below.
        return (HttpServletRequest) Proxy.newProxyInstance(MobileServiceJobsTest.class.getClassLoader(),
                new Class[]{HttpServletRequest.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        // Header names are compared ignoring case; Authorization answers "Bearer "
                        // followed by the token, User-Agent answers the given agent, and any other
                        // header is null.
                        if ("getHeader".equals(method.getName())) {
                            return "Authorization".equalsIgnoreCase((String) args[0]) ? "Bearer " + token
                                    : "User-Agent".equalsIgnoreCase((String) args[0]) ? userAgent : null;
                        }
                        // Methods returning primitive boolean get false, because unboxing a null
                        // result for a primitive return type throws NullPointerException; every
                        // other method gets null.
                        return method.getReturnType() == boolean.class ? false : null;
                    }
                });
    }
}
