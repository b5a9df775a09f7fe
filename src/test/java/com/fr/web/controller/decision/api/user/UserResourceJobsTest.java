/*
 * Drives the user-management endpoints over real HTTP and the socket.io polling transport against
 * one server shared by the whole class. start() creates the first administrator and stores his
 * token in admin, which every test reuses; the helpers call, ok and error send JSON and split a
 * response into its data or its errorCode. Tests create their own users with distinct name
 * prefixes, so keyword searches count only those users whatever order the tests run in. Because a
 * new login ends the earlier login of the same user, a test that logs admin in again must store
 * the new token.
 */
package com.fr.web.controller.decision.api.user;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fr.base.EmailManager;
import com.fr.config.EmailServerConfig;
import com.fr.decision.RunningServer;
import com.fr.decision.authority.AuthorityContext;
import com.fr.decision.authority.base.constant.AuthorityValue;
import com.fr.decision.authority.base.constant.type.authority.ViewAuthorityType;
import com.fr.decision.authority.base.constant.type.operation.ManualOperationType;
import com.fr.decision.authority.data.CustomRole;
import com.fr.decision.webservice.bean.user.DepPostUpdateBean;
import com.fr.decision.webservice.v10.login.LoginService;
import com.fr.decision.webservice.v10.user.DepartmentService;
import com.fr.decision.webservice.v10.user.PositionService;
import com.fr.security.encryption.transmission.TransmissionEncryptors;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The user-management jobs over HTTP and socket.io against the program started in-process.
 */
public class UserResourceJobsTest {

    /**
     * Serialises request bodies and the socket.io event, and parses every JSON response into a
     * Map.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final String NO_PRIVILEGE = "21300103";
    private static final String NO_LOGIN = "21300201";

    @ClassRule
    public static RunningServer server = new RunningServer();

    /**
     * Reassigned by firstAdminLoginAndLogout after it ends the earlier admin login.
     */
    private static String admin;

    @BeforeClass
    public static void start() throws Exception {
        // The first-administrator endpoint takes the password encrypted, while the token is then
        // taken through the ordinary login with the plain password.
        ok(call("POST", "/login/admin", null, map("username", "admin", "password", encrypt("admin-pw"))));
        admin = login("admin", "admin-pw");
    }

    @Test
    public void firstAdminLoginAndLogout() throws Exception {
        assertNotNull(((Map) ok(call("GET", "/login/encryption", null, null))).get("frontSM4Key"));
        // With an administrator already made in start(), a second request to the same endpoint is
        // refused.
        assertEquals(NO_PRIVILEGE, error(call("POST", "/login/admin", null, map("username", "x", "password", encrypt("y")))));
        assertEquals("21300206", error(call("POST", "/login", null, map("username", "admin", "password", "wrong"))));
        assertEquals(NO_LOGIN, error(call("GET", "/user/account", null, null)));
        String token = login("admin", "admin-pw");
        assertEquals("admin", ((Map) ok(call("GET", "/user/account", token, null))).get("username"));
        // Logout answers with the login page path, and the token stops working, as the next call
        // shows.
        assertEquals("/webroot/decision/login", ok(call("POST", "/logout", token, null)));
        assertEquals(NO_LOGIN, error(call("GET", "/user/account", token, null)));
        // single login ended the other tests' login
        admin = login("admin", "admin-pw");

        // A remembered login's cookies live 14 days; a cookie's max-age is in seconds.
        List<Cookie> cookies = new ArrayList<Cookie>();
        // Records every Cookie passed to addCookie: the && runs cookies.add only for that method,
        // and every method returns null either way.
        HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{HttpServletResponse.class}, (proxy, method, args) -> "addCookie".equals(method.getName()) && cookies.add((Cookie) args[0]) ? null : null);
        // Only the request URL and URI are answered, both pointing at the login endpoint; every
        // other method returns null.
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{HttpServletRequest.class}, (proxy, method, args) -> "getRequestURL".equals(method.getName()) ? new StringBuffer(server.api("/login"))
                        : "getRequestURI".equals(method.getName()) ? "/v10/login" : null);
        Map<String, Object> remembered = LoginService.getInstance().crossDomainLogin(request, response, "admin", "admin-pw", -2, "cb").getData();
        assertEquals(String.valueOf(remembered), "success", remembered.get("status"));
        // 14 days × 86,400 seconds = 1,209,600, checked on the first two cookies set.
        assertEquals(1209600, cookies.get(0).getMaxAge());
        assertEquals(1209600, cookies.get(1).getMaxAge());
    }

    @Test
    public void users() throws Exception {
        assertEquals("success", ok(call("POST", "/user", admin, newUser("u-ann", "Ann"))));
        ok(call("POST", "/user", admin, newUser("u-bea", "Bea")));
        ok(call("POST", "/user", admin, newUser("u-cid", "Cid")));
        // An empty username is rejected with some error code.
        assertNotNull(error(call("POST", "/user", admin, newUser("", "Nobody"))));

        // The keyword matches the three u- users; sorted by userName descending, page 1 of size 2
        // holds u-cid and u-bea, and total stays 3 whatever the page.
        Map page = (Map) ok(call("GET", "/users?page=1&count=2&keyword=u-&sortBy=userName&asc=false", admin, null));
        assertEquals(3, page.get("total"));
        assertEquals("u-cid", name(page, 0));
        assertEquals("u-bea", name(page, 1));
        // Page 2 holds the one remaining user.
        assertEquals("u-ann", name((Map) ok(call("GET", "/users?page=2&count=2&keyword=u-&sortBy=userName&asc=false", admin, null)), 0));

        String ann = userId("u-ann");
        ok(call("PUT", "/user", admin, map("id", ann, "username", "u-ann", "realName", "Ann B", "email", "ann@example.com")));
        assertEquals("Ann B", ((Map) ok(call("GET", "/user/" + ann, admin, null))).get("realName"));
        // While disabled the user cannot log in; enabling again is needed for the logins below.
        ok(call("PUT", "/user/forbid", admin, map("id", ann, "enable", false)));
        assertEquals("21300308", error(call("POST", "/login", null, map("username", "u-ann", "password", "pw"))));
        ok(call("PUT", "/user/forbid", admin, map("id", ann, "enable", true)));
        // The licence does not allow multi-login: a later login ends the earlier one.
        String earlier = login("u-ann", "pw");
        ok(call("GET", "/user/account", login("u-ann", "pw"), null));
        assertEquals(NO_LOGIN, error(call("GET", "/user/account", earlier, null)));

        // The admin's own id, read from his account, cannot be disabled.
        String adminId = (String) ((Map) ok(call("GET", "/user/account", admin, null))).get("id");
        assertEquals("21300304", error(call("PUT", "/user/forbid", admin, map("id", adminId, "enable", false))));
        String plain = login("u-bea", "pw");
        // A user without the management right is refused both the listing and the change.
        assertEquals(NO_PRIVILEGE, error(call("GET", "/users?page=1&count=10", plain, null)));
        assertEquals(NO_PRIVILEGE, error(call("PUT", "/user/forbid", plain, map("id", ann, "enable", false))));

        // The delete answers with the number removed, and the keyword total drops from 3 to 2.
        assertEquals(1, ok(call("DELETE", "/users", admin, map("removeUserIds", new String[]{userId("u-cid")}))));
        assertEquals(2, ((Map) ok(call("GET", "/users?page=1&count=10&keyword=u-", admin, null))).get("total"));
    }

    @Test
    public void annotationsOfTheInterceptor() throws Exception {
        ok(call("POST", "/user", admin, newUser("g-gus", "Gus")));
        ok(call("POST", "/user", admin, newUser("g-hal", "Hal")));
        String gus = userId("g-gus");
        String hal = userId("g-hal");
        // Hal is put into this department and post, over which Gus is given no right.
        String[] ids = depPost("Board", "Member");
        ok(call("PUT", "/" + ids[0] + "/" + ids[1] + "/users", admin, map("addUserIds", new String[]{hal})));
        // Gus gets only the view authority on the user management entry.
        AuthorityContext.getInstance().getAuthorityController().setUserAuthorityValue(gus, AuthorityValue.ACCEPT,
                "decision-management-user", ViewAuthorityType.TYPE);
        String grade = login("g-gus", "pw");
        // The visit right lets him in; the target (4th parameter: a user of a department he does not manage)
        // and the administrator check refuse.
        ok(call("GET", "/users?page=1&count=10", grade, null));
        assertEquals(NO_PRIVILEGE, error(call("PUT", "/user/forbid", grade, map("id", hal, "enable", false))));
        assertEquals(NO_PRIVILEGE, error(call("PUT", "/" + ids[0] + "/" + ids[1] + "/users/all", grade, map())));
        assertEquals(NO_PRIVILEGE, error(call("PUT", "/user/global", grade, map())));
        // An unknown target id is refused with the same code even for the administrator.
        assertEquals(NO_PRIVILEGE, error(call("PUT", "/user/forbid", admin, map("id", "no-such-id", "enable", false))));
    }

    /**
     * Paging by a column with equal values stays stable for a caller named "userName" too (UserService:640).
     */
    @Test
    public void pagesOfEqualSortValuesDoNotRepeat() throws Exception {
        ok(call("POST", "/user", admin, newUser("userName", "Caller")));
        // Eight users share the real name Twin, so the sort by realName has nothing to tell them
        // apart.
        for (int i = 0; i < 8; i++) {
            ok(call("POST", "/user", admin, newUser("twin" + i, "Twin")));
        }
        AuthorityContext.getInstance().getAuthorityController().setUserAuthorityValue(userId("userName"),
                AuthorityValue.ACCEPT, "decision-management-user", ViewAuthorityType.TYPE);
        String caller = login("userName", "pw");
        Set<String> seen = new HashSet<String>();
        // One user per page over eight pages: the set reaches eight only if no user repeats and
        // none is skipped between requests.
        for (int page = 1; page <= 8; page++) {
            seen.add(name((Map) ok(call("GET", "/users?page=" + page + "&count=1&keyword=twin&sortBy=realName&asc=true",
                    caller, null)), 0));
        }
        assertEquals(8, seen.size());
    }

    @Test
    public void memberships() throws Exception {
        ok(call("POST", "/user", admin, newUser("m-mia", "Mia")));
        ok(call("POST", "/user", admin, newUser("m-max", "Max")));
        String mia = userId("m-mia");
        String max = userId("m-max");
        // depPost gives the department and post ids that form the membership path below.
        String[] ids = depPost("Sales", "Clerk");
        CustomRole role = new CustomRole().name("Auditors").enable(true)
                .creationType(ManualOperationType.KEY).lastOperationType(ManualOperationType.KEY);
        AuthorityContext.getInstance().getCustomRoleController().add(role);

        // contain: the members; without it, the users who may be added.
        Map<String, Object> members = map("page", 1, "count", 10, "keyword", "m-", "contain", true);
        String depPost = "/" + ids[0] + "/" + ids[1] + "/users";
        ok(call("PUT", depPost, admin, map("addUserIds", new String[]{mia})));
        // Mia is now the one member, and Max is the only m- user left to add.
        assertEquals(1, ((Map) ok(call("POST", depPost, admin, members))).get("total"));
        assertEquals(1, ((Map) ok(call("POST", depPost, admin, map("keyword", "m-")))).get("total"));
        // The /all forms act on every user the keyword matches and return how many were changed.
        assertEquals("administrators are not added, nor counted", 0, ok(call("PUT", depPost + "/all", admin, map("keyword", "admin"))));
        assertEquals(1, ok(call("PUT", depPost + "/all", admin, map("keyword", "m-max"))));
        assertEquals(2, ((Map) ok(call("POST", depPost, admin, members))).get("total"));
        // Deleting all removes both members and returns 2, leaving none.
        assertEquals(2, ok(call("DELETE", depPost + "/all", admin, map())));
        assertEquals(0, ((Map) ok(call("POST", depPost, admin, members))).get("total"));

        String roleUsers = "/" + role.getId() + "/users";
        // The custom role takes the same steps: add Max, add all matching m-mia, then remove both.
        assertEquals(1, ok(call("PUT", roleUsers, admin, map("addUserIds", new String[]{max}))));
        assertEquals(1, ((Map) ok(call("POST", roleUsers, admin, members))).get("total"));
        assertEquals(1, ok(call("PUT", roleUsers + "/all", admin, map("keyword", "m-mia"))));
        assertEquals(2, ((Map) ok(call("POST", roleUsers, admin, members))).get("total"));
        assertEquals(2, ok(call("DELETE", roleUsers + "/all", admin, map())));
        assertEquals(0, ((Map) ok(call("POST", roleUsers, admin, members))).get("total"));
    }

    @Test
    public void productSeats() throws Exception {
        ok(call("POST", "/user", admin, newUser("p-pat", "Pat")));
        List infos = (List) ok(call("GET", "/user/infos", admin, null));
        // Three entries are listed; the one at index 1 is where registerTotal and editOpen are
        // read.
        assertEquals(3, infos.size());
        // The licence stand-in grants no seats (registerTotal 0), and 0 sets no limit: seats are given freely.
        assertEquals(0, ((Map) infos.get(1)).get("registerTotal"));
        String pat = userId("p-pat");
        // Pat is given a seat under /users/1 and /users/4 and then removed from /users/4, which
        // the holder totals 1 and 0 confirm.
        assertEquals(1, ok(call("PUT", "/users/1", admin, map("addUserIds", new String[]{pat}))));
        assertEquals(1, ok(call("PUT", "/users/4", admin, map("addUserIds", new String[]{pat}))));
        assertEquals(1, ok(call("PUT", "/users/4", admin, map("removeUserIds", new String[]{pat}))));
        Map<String, Object> holders = map("page", 1, "count", 10, "keyword", "p-pat", "contain", true);
        assertEquals(1, ((Map) ok(call("POST", "/users/1", admin, holders))).get("total"));
        assertEquals(0, ((Map) ok(call("POST", "/users/4", admin, holders))).get("total"));
        ok(call("PUT", "/users/product/edit/open", admin, map("userType", 1, "editOpen", true)));
        assertEquals(true, ((Map) ((List) ok(call("GET", "/user/infos", admin, null))).get(1)).get("editOpen"));
        // The default type 0 puts no restriction on the users; type 1, its edit open, lists its holders.
        ok(call("POST", "/user", admin, newUser("p-quin", "Quin")));
        Map<String, Object> byTypes = map("page", 1, "count", 10, "keyword", "p-", "userTypes", new int[]{0});
        // Type 0 lists both p- users; type 1 lists only Pat, the one holding its seat.
        assertEquals(2, ((List) ((Map) ok(call("POST", "/users/product", admin, byTypes))).get("items")).size());
        byTypes.put("userTypes", new int[]{1});
        assertEquals(1, ((List) ((Map) ok(call("POST", "/users/product", admin, byTypes))).get("items")).size());
        // with its edit open, a user without a seat cannot log in: the other tests' users log in
        ok(call("PUT", "/users/product/edit/open", admin, map("userType", 1, "editOpen", false)));
    }

    @Test
    public void loginConfigAndGlobalSettings() throws Exception {
        Map config = (Map) ok(call("GET", "/user/config", admin, null));
        assertNotNull(config.get("passports"));
        // System.err is swapped for a buffer around the one call, so only its output is captured,
        // and it is put back in finally even if the call fails.
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true, "UTF-8"));
        try {
            // The config read above is sent back unchanged.
            ok(call("PUT", "/user/config", admin, config));
        } finally {
            System.setErr(err);
        }
        // @DecisionControllerLog's audit record
        assertTrue(log.toString("UTF-8").contains("\"item\":\"Dec-Basic_Global_Settings\",\"resource\":\"/webroot/decision/v10/user/config\""));
        ok(call("PUT", "/user/global", admin, map("emailRemindAfterAddUser", true)));
        assertEquals(false, ((Map) ok(call("GET", "/dataset/users/config", admin, null))).get("turnOn"));
    }

    @Test
    public void selfService() throws Exception {
        ok(call("POST", "/user", admin, newUser("s-sam", "Sam")));
        String sam = login("s-sam", "pw");
        // The user edits his own account with his own token, with no admin involved.
        ok(call("PUT", "/user/account", sam, map("username", "s-sam", "realName", "Samuel")));
        assertEquals("Samuel", ((Map) ok(call("GET", "/user/account", sam, null))).get("realName"));
        ok(call("PUT", "/user/language", sam, map("language", "en_US")));
        assertEquals("en_US", ok(call("GET", "/user/language", sam, null)));
        assertNotNull(((Map) ok(call("GET", "/user/roles", sam, null))).get("customRoles"));
        // The SMS captcha request fails with an error code, while the mobile is then set directly
        // without a captcha.
        assertEquals("21300405", error(call("GET", "/user/captcha?type=sms&receiver=13800000000", sam, null)));
        ok(call("PUT", "/user/mobile", sam, map("newAttribute", "13800000000")));

        // A GreenMail SMTP server on a free local port receives the captcha mail.
        GreenMail mail = new GreenMail(new ServerSetup(RunningServer.freePort(), "127.0.0.1", "smtp"));
        mail.start();
        EmailServerConfig config = EmailServerConfig.getInstance();
        try {
            config.setMailHost("127.0.0.1");
            config.setPort(mail.getSmtp().getPort());
            config.setFromEmailAddress("server@example.com");
            EmailManager.getInstance().resetMailProperties();
            // Changing the email without a captcha is refused.
            assertEquals("21300402", error(call("PUT", "/user/email", sam, map("newAttribute", "sam@example.com"))));
            Map sent = (Map) ok(call("GET", "/user/captcha?type=email&receiver=sam@example.com", sam, null));
            assertTrue(mail.waitForIncomingEmail(5000, 1));
            // The first six-digit run in the mail body is taken as the captcha and sent together
            // with the token from the captcha reply.
            Matcher code = Pattern.compile("(\\d{6})").matcher(GreenMailUtil.getBody(mail.getReceivedMessages()[0]));
            assertTrue(code.find());
            ok(call("PUT", "/user/email", sam, map("newAttribute", "sam@example.com", "captcha", code.group(1),
                    "captchaToken", sent.get("captchaSendToken"))));
        } finally {
            // Runs even when an assertion fails, so the shared mail config never keeps pointing at
            // the stopped server.
            config.setMailHost("");
            config.setFromEmailAddress("");
            EmailManager.getInstance().resetMailProperties();
            mail.stop();
        }
        Map account = (Map) ok(call("GET", "/user/account", sam, null));
        assertEquals("sam@example.com", account.get("email"));
        assertEquals("13800000000", account.get("mobile"));
    }

    @Test
    public void socketIO() throws Exception {
        // A login token is base64url text and may hold "--": such a token is served as any other.
        ok(call("POST", "/user", admin, newUser("io-ivy", "Ivy")));
        String token = login("io-ivy", "pw");
        // Each login makes a new token; up to 2000 tries are made to get one containing "--"
        // before the handshake.
        for (int i = 0; i < 2000 && !token.contains("--"); i++) {
            token = login("io-ivy", "pw");
        }
        String sid = sid(socket("GET", "&token=" + token, null));
        // Polls up to three more times until the pushed events include untoast, since one poll may
        // return only part of them.
        String pushed = socket("GET", "&sid=" + sid, null);
        for (int i = 0; i < 3 && !pushed.contains("untoast"); i++) {
            pushed += socket("GET", "&sid=" + sid, null);
        }
        assertTrue(pushed, pushed.contains("[\"unread\",") && pushed.contains("[\"untoast\","));
        // Socket.IO framing: 4 marks an Engine.IO message, 2 an event and 1 its acknowledgement
        // id; the polling body is sent as length:packet.
        String event = "421" + MAPPER.writeValueAsString(new Object[]{"refreshToken",
                map("oldToken", token, "tokenTimeOut", 60000)});
        socket("POST", "&sid=" + sid, event.length() + ":" + event);
        // The reply 431 is the acknowledgement for id 1; its JSON data holds the new accessToken,
        // which must then work.
        Matcher ack = Pattern.compile("431\\[(.*)]").matcher(socket("GET", "&sid=" + sid, null));
        assertTrue(ack.find());
        String refreshed = (String) ((Map) ((Map) MAPPER.readValue(ack.group(1), Map.class)).get("data")).get("accessToken");
        ok(call("GET", "/user/account", refreshed, null));

        // An invalid token still gets a session id, but the next poll carries 41, the namespace
        // disconnect.
        String bad = sid(socket("GET", "&token=not-a-token", null));
        assertTrue(socket("GET", "&sid=" + bad, null).contains("41"));
    }

    private static String[] depPost(String department, String post) throws Exception {
        // The department goes under decision-dep-root and the new post is linked to it; the
        // returned pair [department, post] forms paths like /dep/post/users.
        String dep = DepartmentService.getInstance().addDepartment("decision-dep-root", department).getId();
        String postId = PositionService.getInstance().addPosition(post, "");
        DepPostUpdateBean link = new DepPostUpdateBean();
        link.setAddPostIds(new String[]{postId});
        PositionService.getInstance().updateDepPositions(dep, link);
        return new String[]{dep, postId};
    }

    private static Map<String, Object> newUser(String name, String realName) {
        // The password is encrypted as on creation, while login below sends it plain.
        return map("username", name, "realName", realName, "password", encrypt("pw"));
    }

    private static String userId(String name) throws Exception {
        // Takes the first match of a keyword search, so the name must lead that result.
        Map page = (Map) ok(call("GET", "/users?page=1&count=10&keyword=" + name, admin, null));
        return (String) ((Map) ((List) page.get("items")).get(0)).get("id");
    }

    private static String name(Map page, int index) {
        return (String) ((Map) ((List) page.get("items")).get(index)).get("username");
    }

    private static String login(String name, String password) throws Exception {
        Map data = (Map) ok(call("POST", "/login", null, map("username", name, "password", password)));
        return (String) data.get("accessToken");
    }

    /**
     * The password as a browser sends it, with the key the program hands out.
     */
    private static String encrypt(String password) {
        return TransmissionEncryptors.getInstance().getCurrentTransmissionEncryption().encrypt(password);
    }

    private static Object ok(Map<String, Object> response) {
        // The assertion message prints the whole response when an errorCode is present.
        assertNull(String.valueOf(response), response.get("errorCode"));
        return response.get("data");
    }

    private static String error(Map<String, Object> response) {
        // A failing call must carry no data, so a success is never mistaken for an error.
        assertNull(response.get("data"));
        return (String) response.get("errorCode");
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new HashMap<String, Object>();
        // Arguments alternate key and value; an odd count fails on the missing value, and no
        // arguments give an empty map.
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> call(String method, String path, String token, Object body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.api(path)).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Accept", "application/json");
        // Without a token the request goes out anonymous, which the NO_LOGIN checks rely on.
        if (token != null) {
            connection.setRequestProperty("Authorization", "Bearer " + token);
        }
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                MAPPER.writeValue(out, body);
            }
        }
        // A status of 400 or above is read from the error stream, so error JSON is parsed the same
        // way as a success.
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            return MAPPER.readValue(in, Map.class);
        }
    }

    private static String socket(String method, String query, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.socketIO(query)).openConnection();
        connection.setRequestMethod(method);
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/plain;charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // No error stream here: a failing status makes getInputStream throw an IOException. The \A
        // delimiter makes next() return the whole body.
        try (InputStream in = connection.getInputStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    private static String sid(String handshake) {
        // Pulls the sid value out of the handshake JSON; the assertion message shows the handshake
        // if it is absent.
        Matcher matcher = Pattern.compile("\"sid\":\"([^\"]+)\"").matcher(handshake);
        assertTrue(handshake, matcher.find());
        return matcher.group(1);
    }
}
