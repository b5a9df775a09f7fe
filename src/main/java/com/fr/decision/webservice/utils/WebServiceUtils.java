/*
 * Static helpers for the decision web service. They render HTML error and template pages from
 * classpath resources with escaped parameters, and assemble the user and system maps sent to the
 * front end. They also read and write annotated configuration fields by reflection, list file
 * nodes under a base directory, and pull client details (IP, browser, OS, locale, token) from HTTP
 * requests and socket-io handshakes. Both exception-page entry points pass through
 * generateGeneralExceptionWebPage into parseWebPageResource, and the visualization getters and
 * setters pick configurations by their Visualization annotation before delegating to
 * getConfigValue and setConfigValue. The only shared state is a Jackson ObjectMapper, used to
 * detect JSON values, and a SecureRandom, used for captchas.
 */
package com.fr.decision.webservice.utils;

import com.fr.base.Base64;
import com.fr.base.EmailManager;
import com.fr.base.FRContext;
import com.fr.base.ServerConfig;
import com.fr.base.TemplateUtils;
import com.fr.cluster.ClusterBridge;
import com.fr.compatible.Version;
import com.fr.config.ConfigContext;
import com.fr.config.Configuration;
import com.fr.config.Identifier;
import com.fr.config.ServerPreferenceConfig;
import com.fr.config.Status;
import com.fr.config.Visualization;
import com.fr.config.holder.Conf;
import com.fr.data.NetworkHelper;
import com.fr.data.impl.EscapeSqlHelper;
import com.fr.decision.authority.base.constant.type.operation.ManualOperationType;
import com.fr.decision.authority.base.constant.type.operation.SyncOperationType;
import com.fr.decision.authority.data.User;
import com.fr.decision.authority.data.personnel.DepRole;
import com.fr.decision.config.AppearanceConfig;
import com.fr.decision.config.FSConfig;
import com.fr.decision.config.UserDataSetConfig;
import com.fr.decision.hyperlink.HyperlinkFactory;
import com.fr.decision.record.OperateMessage;
import com.fr.decision.update.acquirer.JSEngineInfo;
import com.fr.decision.webservice.annotation.DecisionConfigRecord;
import com.fr.decision.webservice.bean.entry.FileNodeBean;
import com.fr.decision.webservice.exception.ExceptionHtmlType;
import com.fr.decision.webservice.exception.captcha.CaptchaTimeoutException;
import com.fr.decision.webservice.exception.general.SpecialCharProhibitException;
import com.fr.decision.webservice.v10.authority.AuthorityService;
import com.fr.decision.webservice.v10.config.ConfigService;
import com.fr.decision.webservice.v10.entry.EntryService;
import com.fr.decision.webservice.v10.module.ManagerModuleService;
import com.fr.decision.webservice.v10.register.RegisterService;
import com.fr.decision.webservice.v10.sms.SMSService;
import com.fr.decision.webservice.v10.system.SystemService;
import com.fr.decision.webservice.v10.user.UserService;
import com.fr.file.filetree.FileNode;
import com.fr.general.CloudCenter;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralUtils;
import com.fr.general.IOUtils;
import com.fr.i18n.LanguageConfig;
import com.fr.intelli.record.MetricRegistry;
import com.fr.locale.InterProviderFactory;
import com.fr.log.FineLoggerFactory;
import com.fr.security.JwtUtils;
import com.fr.security.SecurityConfig;
import com.fr.security.WebSecurityConfig;
import com.fr.security.encryption.irreversible.IrreversibleEncryptors;
import com.fr.security.encryption.transmission.TransmissionEncryptors;
import com.fr.security.encryption.transmission.impl.SM4TransmissionEncryption;
import com.fr.stable.ArrayUtils;
import com.fr.stable.CodeUtils;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.store.StateHubService;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.corundumstudio.socketio.SocketIOClient;
import org.springframework.web.util.HtmlUtils;
import org.springframework.web.util.JavaScriptUtils;
import com.fr.transaction.Configurations;
import com.fr.transaction.Worker;
import com.fr.web.Browser;
import com.fr.web.WebSocketConfig;
import com.fr.web.core.gzip.GZIPResponseWrapper;
import com.fr.web.utils.WebUtils;

import io.netty.handler.codec.http.HttpHeaderNames;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 决策系统工具类
 */
public class WebServiceUtils {
    /**
     * Used only as a probe in parseWebPageResourceSafe to test whether a value parses as JSON; the
     * parsed tree is thrown away.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();
    /**
     * Single shared generator that generateCaptcha draws its digits from.
     */
    private static final SecureRandom SECURE_RANDOM = new SecureRandom();


    /**
     * Renders the brief exception template with the three escaped texts.
     */
    public static String generateUnavailableWebPage(String result, String reason, String solution) throws Exception {
        return generateGeneralExceptionWebPage(result, reason, solution, ExceptionHtmlType.BRIEF_HTML.htmlUrl());
    }

    /**
     * Same as generateUnavailableWebPage but renders the detailed exception template.
     */
    public static String generateErrorWebPage(String result, String reason, String solution) throws Exception{
        return generateGeneralExceptionWebPage(result, reason, solution, ExceptionHtmlType.DETAIL_HTML.htmlUrl());
    }

    /**
     * Each text is HTML-encoded before substitution, because parseWebPageResource inserts values
     * raw; url selects which template resource is read.
     */
    private static String generateGeneralExceptionWebPage(String result, String reason, String solution, String url) throws Exception {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("result", CodeUtils.htmlEncode(result));
        parameters.put("reason", CodeUtils.htmlEncode(reason));
        parameters.put("solution", CodeUtils.htmlEncode(solution));
        return parseWebPageResource(url, parameters);
    }

    /**
     * Returns the full printed trace, including any cause chain, or an empty string when exception
     * is null.
     */
    public static String getStackTraceInfo(Exception exception) {
        String temp = "";
        if (null != exception) {
            StringWriter strWri = new StringWriter();
            PrintWriter prtWri = new PrintWriter(strWri);
            exception.printStackTrace(prtWri);
            // Closing the PrintWriter flushes it, so the StringWriter holds the complete trace
            // before it is read.
            prtWri.close();
            temp = strWri.toString();
        }
        return temp;
    }

    /**
     * With secured responses switched on, a localized generic message replaces the trace so stack
     * details never reach the response; otherwise it returns the same result as getStackTraceInfo.
     */
    public static String getSecureStackTraceInfo(Exception exception) {
        if (WebSecurityConfig.getInstance().isSecuredResponse()){
            return InterProviderFactory.getProvider().getLocText("Dec-Error_Default-Message");
        }
        return getStackTraceInfo(exception);
    }

    /**
     * 登录验证码验证
     *
     * @param captchaStore StateHubService,验证码的存储服务
     * @param captchaKey 验证码id
     * @return ture表示验证通过
     */
    public static boolean captchaCheck(StateHubService captchaStore, String captchaKey) throws Exception {
        // An empty key returns false without touching the store. A null stored entry means the
        // captcha expired or never existed and raises CaptchaTimeoutException. Only a stored
        // Boolean true passes; any other value gives false.
        if (StringUtils.isNotEmpty(captchaKey)) {
            Object result = captchaStore.get(captchaKey);
            if (result == null) {
                throw new CaptchaTimeoutException();
            } else if (result instanceof Boolean && (Boolean) result) {
                return true;
            }
        }
        return false;
    }

    public static String createUniquePostId(String departmentId, String postId) {
        return departmentId + "@@@" + postId;
    }

    /**
     * String.split drops trailing empty parts, so "d1@@@" yields the single element "d1".
     */
    public static String[] parseUniquePostId(String departmentPostId) {
        return departmentPostId.split("@@@");
    }

    public static DepRole parseUniqueDepartmentPostId(String departmentPostId) {
        DepRole result = new DepRole().departmentId("").postId("");
        if (departmentPostId.contains("@@@")) {
            String[] temp = departmentPostId.split("@@@");
            // Expects a non-empty post after the separator, since split drops a trailing empty
            // part and temp would then have one element.
            return result.departmentId(temp[0]).postId(temp[1]);
        } else if (ComparatorUtils.equals(departmentPostId, "decision-dep-root")) {
            return result.departmentId("").postId("");
        }
        return result.departmentId(departmentPostId);
    }

    /**
     * Reads the template from the classpath and copies the caller's map, which may be null or
     * empty, into a fresh map. The copy is what gets rendered, and values are substituted
     * unescaped, so callers must escape them first.
     */
    public static String parseWebPageResource(String path, Map<String, Object> map) throws Exception{
        String initHtml = IOUtils.readResourceAsString(path);
        Map<String, Object> params = new HashMap<>();
        if (map != null && !map.isEmpty()) {
            params.putAll(map);
        }
        return TemplateUtils.renderParameter4Tpl(initHtml, params);
    }

    /**
     * Applies a per-key escaping policy before rendering. Null values are kept as null. scriptTag,
     * styleTag and charset go in verbatim. title is HTML-escaped. Values that parse as JSON become
     * a JSON.parse call, and everything else is passed unchanged. Unlike parseWebPageResource, map
     * must be non-null.
     */
    public static String parseWebPageResourceSafe(String path, Map<String, Object> map) throws Exception {
        String initHtml = IOUtils.readResourceAsString(path);
        Map<String, Object> params = new HashMap<>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            Object value = entry.getValue();
            if (value == null) {
                params.put(entry.getKey(), null);
                continue;
            }
            if (isHtmlTag(entry.getKey())) {
                params.put(entry.getKey(), value);
                continue;
            }
            if ("title".equals(entry.getKey())) {
                params.put(entry.getKey(), HtmlUtils.htmlEscape(value.toString()));
                continue;
            }
            // A value such as {"a":1} or 123 parses and goes on to the JSON.parse wrapping. Plain
            // text such as abc throws an IOException and is stored as is.
            try {
                 MAPPER.readTree(value.toString());
            } catch (IOException e) {
                params.put(entry.getKey(), value);
                continue;
            }
            // The text is escaped for a single-quoted JavaScript literal and re-parsed in the
            // browser, so quotes and backslashes inside the value cannot end the literal early.
            // For example, {"a":1} becomes JSON.parse('{\"a\":1}').
            params.put(entry.getKey(), "JSON.parse('" + JavaScriptUtils.javaScriptEscape(value.toString()) + "')");
        }
        return TemplateUtils.renderParameter4Tpl(initHtml, params);
    }

    /**
     * Keys whose values are inserted into the page as raw markup with no escaping.
     */
    private static boolean isHtmlTag(String key) {
        return "scriptTag".equals(key) || "styleTag".equals(key) || "charset".equals(key);
    }

    /**
     * Turns a class-file path into a dotted class name. The regex "\\\\" matches one backslash, so
     * both separators become dots: "com/fr/A.class" gives "com.fr.A". A path without the .class
     * suffix throws.
     */
    public static String dealWithClassName(String path) throws Exception {
        String name = path.replaceAll("\\\\", ".").replaceAll("/", ".");
        if (!name.endsWith(".class")) {
            throw new Exception("class file require correct suffixes");
        }
        return name.substring(0, name.length() - ".class".length());
    }

    /**
     * Builds the per-user payload for the front end, with each entry fetched from its own service.
     * user must be non-null, and any service failure propagates, so no partial map is returned.
     */
    public static Map<String, Object> createInitializeData(User user) throws Exception {
        Map<String, Object> data = new HashMap<>();

        data.put("username", user.getUserName());
        data.put("userId", user.getId());
        data.put("displayName", user.getDisplayName());
        data.put("userExtraProps", UserService.getInstance().getUserExtraProperties(user));
        data.put("creationType", user.getCreationType().toInteger());
        data.put("homepage", EntryService.getInstance().getHomePageUrl(user.getId()));
        data.put("realName", user.getRealName());
        data.put("modules", ManagerModuleService.getInstance().getAllDecisionMgrModules(user.getId(), ""));

        return data;
    }

    /**
     * Builds the system-wide settings the front end loads at start; the key names form the
     * contract with the client code.
     */
    public static Map<String, Object> createSystemConfig() throws Exception{
        Map<String, Object> initMap = new HashMap<>();

        initMap.put("adminUser", UserService.getInstance().getAdminUserNameList());
        initMap.put("themeConfig", ConfigService.getInstance().getAllThemes());
        initMap.put("styleConfig", ConfigService.getInstance().getStyleConfig());
        initMap.put("loginInfoRemind", FSConfig.getInstance().getLoginConfig().getShowLastLoginInfo());
        initMap.put("authConfig", AuthorityService.getInstance().getAuthorityConfig());
        initMap.put("webSocket", createWebSocketConfig());
        initMap.put("emailAvailable", EmailManager.getInstance().isEmailConfigValid());
        initMap.put("smsAvailable", SMSService.getInstance().isSMSAvailable());
        // Offset of the server's default zone from UTC in milliseconds at the current instant, so
        // daylight saving is reflected; for example, UTC+8 gives 28800000.
        initMap.put("timeZone", TimeZone.getDefault().getOffset(System.currentTimeMillis()));
        initMap.put("hyperlink", HyperlinkFactory.getHyperlinks());
        initMap.put("authentication", FSConfig.getInstance().getPassport().markType());
        initMap.put("manualAuthentication", FSConfig.getInstance().getPassport(ManualOperationType.KEY).markType());
        initMap.put("syncAuthentication", FSConfig.getInstance().getPassport(SyncOperationType.KEY).markType());
        initMap.put("syncDataSet", UserDataSetConfig.getInstance().isTurnOn());
        initMap.put("weekBegins", ServerPreferenceConfig.getInstance().getFirstDayOfWeek().getConf());
        initMap.put("loginTimeout", FSConfig.getInstance().getLoginConfig().getLoginTimeout());
        initMap.put("versionInfo", SystemService.getInstance().getSystemVersion());
        initMap.put("frontSeed", SecurityConfig.getInstance().getFrontSeed());
        //告知前端SM4密钥信息
        initMap.put("frontSM4Key", SM4TransmissionEncryption.getInstance().getTransmissionKey());
        initMap.put("transmissionEncryption", TransmissionEncryptors.getInstance().getCurrentTransmissionEncryption().getType());
        initMap.put("passwordEncryption", IrreversibleEncryptors.getInstance().getCurrentEncryptionMode().getType());
        initMap.put("cookiePath", ServerConfig.getInstance().getCookiePath());
        initMap.put("cluster", ClusterBridge.isClusterMode());
        initMap.put("themeId", AppearanceConfig.getInstance().getThemeId());
        initMap.put("syncUserStrategy", UserDataSetConfig.getInstance().getStrategy());
        initMap. put("httpOnly", ServerConfig.getInstance().isTokenFromCookie());
        initMap.put("runtimeVersion", Version.currVersion().getVersion());
        initMap.put("webSocketTokenInHeader", WebSocketConfig.getInstance().isWebSocketTokenInHeader());
        initMap.put("jsEngine", JSEngineInfo.getInfoMap());
        return initMap;
    }

    /**
     * License function entries are added after the base map, so an entry with the same key as a
     * system setting replaces it.
     */
    public static Map<String, Object> createSystemConfigWithLicInfo() throws Exception {
        Map<String, Object> combineMap = createSystemConfig();
        combineMap.putAll(RegisterService.getInstance().getSupportedFunctions());

        return combineMap;
    }

    /**
     * Connection details for the socket-io client; the namespace is fixed to "/system".
     */
    public static Map<String, Object> createWebSocketConfig() {
        Map<String, Object> initMap = new HashMap<>();
        initMap.put("webSocketPort", WebSocketConfig.getInstance().getAvailablePorts());
        initMap.put("webSocketHostName", WebSocketConfig.getInstance().getHostName());
        initMap.put("webSocketContextName", WebSocketConfig.getInstance().getSocketContext());
        initMap.put("webSocketProtocol", WebSocketConfig.getInstance().getProtocol().getProtocol());
        initMap.put("webSocketNameSpace", "/system");
        return initMap;
    }

    /**
     * 判断content是否包含searchKey
     *
     * @param content 内容
     * @param searchKey 搜索词条
     * @param ignoreCase 是否忽略大小写
     * @return content包含searchKey则返回ture
     */
    public static boolean containSearchKeyword(String content, String searchKey, boolean ignoreCase) {
        // An empty or null search key matches everything. The case-insensitive branch compares
        // upper-cased copies, and content must be non-null whenever searchKey is non-empty.
        if (StringUtils.isEmpty(searchKey)) {
            return true;
        } else {
            return ignoreCase ? content.toUpperCase().contains(searchKey.toUpperCase()) : content.contains(searchKey);
        }
    }

    /**
     * Case-sensitive form of the three-argument method.
     */
    public static boolean containSearchKeyword(String content, String searchKey) {
        return containSearchKeyword(content, searchKey, false);
    }

    /**
     * True only when the X-Requested-With header equals XMLHttpRequest, the value common AJAX
     * libraries send; a missing header gives false.
     */
    public static boolean ajaxRequest(HttpServletRequest req) {
        return ComparatorUtils.equals("XMLHttpRequest", req.getHeader("X-Requested-With"));
    }

    /**
     * True when the input equals the eight-asterisk mask, the same string getConfigValue puts in
     * place of encrypted values.
     */
    public static boolean isDefaultPassword(String userInputPass) {
        return ComparatorUtils.equals(userInputPass, "********");
    }

    /**
     * The lookbehind regex matches each run of non-')' characters that follows a '('. The loop
     * keeps the last match, so "Name(abc)" gives "abc" and "A(x) B(y)" gives "y"; input without
     * parentheses comes back unchanged.
     */
    public static String getUsernameByText(String selectedIndex) {
        Pattern p = Pattern.compile("(?<=\\()[^\\)]+");
        Matcher m = p.matcher(selectedIndex);
        String temp = selectedIndex;
        while (m.find()) {
            temp = m.group();
        }
        return temp;
    }

    /**
     * Decodes with the server charset. Empty input and decode failures both return an empty
     * string, and failures are logged, so callers cannot tell bad input from empty input.
     */
    public static String getBase64DecodeStr(String str) {
        try{
            if(StringUtils.isNotEmpty(str)){
                return new String(Base64.decode(str),ServerConfig.getInstance().getServerCharset());
            }
            return StringUtils.EMPTY;
        }catch (Exception e){
            FineLoggerFactory.getLogger().error(e.getMessage(),e);
            return StringUtils.EMPTY;
        }
    }

    /**
     * Produces len decimal digits, each 0–9, leading zeros allowed; len of zero or less gives an
     * empty string.
     */
    public static String generateCaptcha(int len) {
        StringBuilder buffer = new StringBuilder();
        for(int i = 0; i < len; i++) {
            buffer.append(SECURE_RANDOM.nextInt(10));
        }
        return buffer.toString();
    }

    /**
     * Checks sources in this order: X-Forwarded-For, then Proxy-Client-IP, then
     * WL-Proxy-Client-IP, then the socket's remote address. A value that is missing, empty or
     * "unknown" moves the lookup to the next source, and the result is passed through dealWithIP.
     */
    public static String getIpInfoFromRequest(HttpServletRequest request) {
        String ip = request.getHeader("x-forwarded-for");
        if(StringUtils.isNotEmpty(ip) && ip.contains(", ")) {
            ip = ip.split(", ")[0];
        }
        if(ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) {
            ip = request.getHeader("Proxy-Client-IP");
        }
        if(ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) {
            ip = request.getHeader("WL-Proxy-Client-IP");
        }
        if(ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) {
            ip = request.getRemoteAddr();
        }
        return dealWithIP(ip);
    }

    /**
     * Maps exactly the two literal loopback forms, IPv4 and full-length IPv6, to "localhost";
     * every other string is returned unchanged.
     */
    public static String dealWithIP(String ip) {
        if ("127.0.0.1".equals(ip) || "0:0:0:0:0:0:0:1".equals(ip)) {
            ip = "localhost";
        }
        return ip;
    }

    /**
     * Returns "Name-Version" by testing tokens in a fixed order, which matters because user agents
     * carry several tokens. Edge agents also contain Chrome and Safari, Opera agents with OPR also
     * contain Chrome, and Chrome agents contain Safari but no Version token. requestUserAgent must
     * be non-null, because it is lower-cased before the try. Any parsing exception falls back to
     * the "UnKnown, More-Info:" text.
     */
    public static String getBrowserInfoFromRequest(String requestUserAgent) {
        String browser = "";
        String userAgent = requestUserAgent.toLowerCase();
        try {
            // Tests are on the lower-cased copy but indexOf searches the original casing. If the
            // casing differs, indexOf returns -1, substring throws, and the catch supplies the
            // fallback. For example, "... Edge/18.17763" gives "Edge-18.17763".
            if (userAgent.contains("edge")) {
                browser = (requestUserAgent.substring(requestUserAgent.indexOf("Edge"))).split(" ")[0].replace("/", "-");
            }else if (userAgent.contains("msie")) {
                // For example, "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 6.1)" is cut to
                // "MSIE 8.0" and becomes "IE-8.0".
                String ieVersion =  (requestUserAgent.substring(requestUserAgent.indexOf("MSIE"))).split(";")[0];
                browser = ieVersion.split(" ")[0].replace("MSIE", "IE") + "-" + ieVersion.split(" ")[1];
            } else if (userAgent.contains("safari") && userAgent.contains("version")) {
                // Takes the name from the Safari token and the number from the Version token. For
                // example, "Version/13.1 Safari/605.1.15" gives "Safari-13.1".
                browser = (requestUserAgent.substring(requestUserAgent.indexOf("Safari"))).split(" ")[0].split("/")[0]
                        + "-" + (requestUserAgent.substring(requestUserAgent.indexOf("Version")))
                        .split(" ")[0].split("/")[1];
            } else if (userAgent.contains("opr") || userAgent.contains("opera")) {
                if(userAgent.contains("opera")){
                    browser = (requestUserAgent.substring(requestUserAgent.indexOf("Opera"))).split(" ")[0].split("/")[0]
                            + "-" + (requestUserAgent.substring(requestUserAgent.indexOf("Version")))
                            .split(" ")[0].split("/")[1];
                }else if(userAgent.contains("opr")){
                    // For example, "OPR/70.0.3728" gives "Opera-70.0.3728".
                    browser = (requestUserAgent.substring(requestUserAgent.indexOf("OPR"))).split(" ")[0]
                            .replace("/", "-").replace("OPR", "Opera");
                }
            } else if (userAgent.contains("chrome")) {
                // For example, "Chrome/90.0.4430.93" gives "Chrome-90.0.4430.93".
                browser = (requestUserAgent.substring(requestUserAgent.indexOf("Chrome")))
                        .split(" ")[0].replace("/", "-");
            } else if (userAgent.contains("mozilla/7.0") || userAgent.contains("netscape6") ||
                    userAgent.contains("mozilla/4.7") || userAgent.contains("mozilla/4.78") ||
                    userAgent.contains("mozilla/4.08") || userAgent.contains("mozilla/3")) {
                // Legacy Netscape agents get no version, only the "?" marker.
                browser = "Netscape-?";
            } else if (userAgent.contains("firefox")) {
                browser = (requestUserAgent.substring(requestUserAgent.indexOf("Firefox")))
                        .split(" ")[0].replace("/", "-");
            } else if (userAgent.contains("rv")) {
                // For IE11, "rv:11.0)" becomes "-11.0)", and dropping the last character removes
                // the closing parenthesis, giving "IE-11.0". This relies on the parenthesis
                // directly following the version.
                String IEVersion = (requestUserAgent.substring(requestUserAgent.indexOf("rv")))
                        .split(" ")[0].replace("rv:", "-");
                browser = "IE" + IEVersion.substring(0, IEVersion.length() - 1);
            } else {
                browser = "UnKnown, More-Info: " + requestUserAgent;
            }
        } catch (Exception e) {
            browser = "UnKnown, More-Info: " + requestUserAgent;
        }
        return browser;
    }

    /**
     * 创建 GZIPResponseWrapper
     *
     * @param req  现有的 HttpServletRequest
     * @param response 现有的 HttpServletResponse
     *
     * @return 创建成功，返回 GZIPResponseWrapper, 否则，返回 null
     */
    public static GZIPResponseWrapper getGZIPResponseWrapper(HttpServletRequest req, HttpServletResponse response) {
        // Both the server preference and the browser's capability must allow gzip; on null the
        // caller writes to the original response.
        if (ServerPreferenceConfig.getInstance().isSupportGzip() && Browser.resolve(req).supportGzip()) {
            return  new GZIPResponseWrapper(response);
        }

        return null;
    }

    /**
     * The first matching substring wins, tested in the order windows, mac, x11, android, iphone;
     * anything else returns the unknown text with the full agent appended.
     */
    public static String getOSInfoFromRequest(String requestUserAgent) {
        String os;
        if (requestUserAgent.toLowerCase().contains("windows")) {
            os = "Windows";
        } else if (requestUserAgent.toLowerCase().contains("mac")) {
            os = "Mac";
        } else if (requestUserAgent.toLowerCase().contains("x11")) {
            os = "Unix";
        } else if (requestUserAgent.toLowerCase().contains("android")) {
            os = "Android";
        } else if (requestUserAgent.toLowerCase().contains("iphone")) {
            os = "IPhone";
        } else {
            os = "UnKnown, More-Info: " + requestUserAgent;
        }
        return os;
    }

    /**
     * Null or empty gives false; otherwise true if the SQL helper reports a forbidden keyword or a
     * special character.
     */
    public static boolean containSQLChars(String str) {
        if (StringUtils.isEmpty(str)) {
            return false;
        }

        return EscapeSqlHelper.getInstance().hasForbidWord(str) || EscapeSqlHelper.getInstance().hasSpecialChar(str);
    }

    /**
     * 获取服务的全路径
     *
     * @param request  请求
     * @param servicePath web地址的方法后缀
     *
     * @return 服务的全路径
     */
    public static String getServiceFullUrl(HttpServletRequest request, String servicePath) {
        // Cuts servicePath off the end of the original request URL, assuming the URL ends with it.
        // For example, ".../webroot/decision/login" with "/login" gives ".../webroot/decision".
        String path = NetworkHelper.getOriginalURL(request, false);
        return path.substring(0, path.length() - servicePath.length());
    }

    /**
     * 获取可视化的页面配置，通过读取Visualization配置中的参数，
     * 返回[{
     *      category(首次配置唯一): {
     *          key: 属性的key
     *          name(唯一): 属性的中文名
     *          description: 描述
     *          value: 值
     *          group：分组/环境  ENV,FORM
     *          restart:重启提示  true/false
     *          type: 属性的类型
     *      }
     * }]
     *
     */
    public static List<Object> getVisualizationParam(){
        // Groups loaded visualization configurations by annotation priority in a TreeMap. The
        // output is therefore ordered by ascending priority, and configurations with equal
        // priority keep their load order. Each element is a one-entry map from category to the
        // list of field descriptors built by getConfigValue in visualization mode.
        List<Object> list = new LinkedList<Object>();

        Configuration[] configurations = ConfigContext.getLoadedVisualizationConfiguration();
        Map<Integer,List<Object>> config = new TreeMap<Integer, List<Object>>();
        if(ArrayUtils.isNotEmpty(configurations)){
            for (Configuration conf : configurations){
                // Every loaded visualization configuration is expected to carry the Visualization
                // annotation, since its priority and category are read directly.
                Visualization annotation = conf.getClass().getAnnotation(Visualization.class);
                if(config.get(annotation.priority()) == null){
                    config.put(annotation.priority(),new LinkedList<Object>());
                }
                //获得该category下所有的key-value
                List<Object> mapList = new LinkedList<Object>();
                Map<String,Object> map = new HashMap<String, Object>();
                Map<String,Object> value = getConfigValue(conf,true);
                for (Map.Entry<String,Object> entry : value.entrySet()){
                    mapList.add(entry.getValue());
                }
                map.put(annotation.category(),mapList);
                config.get(annotation.priority()).add(map);
            }
        }
        // TreeMap values iterate in ascending key order, which gives the priority ordering of the
        // result.
        for (List listValue : config.values()){
            list.addAll(listValue);
        }
        return list;
    }

    /**
     * Updates only the first configuration whose category matches and records one operation log
     * entry for it. An unknown category changes nothing and logs nothing.
     */
    public static void setVisualizationParam(String category,Map<String, Object> value){
        Configuration[] configurations = ConfigContext.getLoadedVisualizationConfiguration();
        if(ArrayUtils.isNotEmpty(configurations)){
            for (Configuration conf : configurations){
                Visualization visualization = conf.getClass().getAnnotation(Visualization.class);
                if(ComparatorUtils.equals(category,visualization.category())){
                    setConfigValue(conf,value);
                    //记录操作日志
                    MetricRegistry.getMetric().submit(OperateMessage.build("Dec-Manage_PlatformModule",
                            "Dec-System_Normal",category,"Dec-Log_Update"));
                    return;
                }
            }
        }
    }

    /**
     * 获取配置key-value
     *
     * @param conf 配置
     */
    public static Map<String,Object> getConfigValue(Configuration conf){
        // Plain form: maps each key to its value, includes hidden fields, and masks encrypted
        // ones.
        return getConfigValue(conf,false);
    }

    /**
     * Reflects over the fields declared directly on the configuration class, skipping
     * superclasses, and keeps only those with Identifier annotations. Only Conf holders with a
     * non-null value are reported. Plain mode maps key to value; visualization mode maps key to a
     * descriptor map and skips fields with HIDE status. Encrypted values always appear as the
     * mask, and the LinkedHashMap keeps the order getDeclaredFields returned.
     */
    private static Map<String,Object> getConfigValue(Configuration conf, boolean isVisualization){
        Map<String,Object> value = new LinkedHashMap<String, Object>();
        try {
            Field[] fields = conf.getClass().getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                //解析Identifier注解
                if(fields[i].isAnnotationPresent(Identifier.class)) {
                    Identifier annotation = fields[i].getAnnotation(Identifier.class);
                    String key = annotation.value();
                    boolean encrypted = annotation.encrypted();
                    // Makes the field readable even when it is private.
                    fields[i].setAccessible(true);
                    Object fieldValue = fields[i].get(conf);
                    Object originValue = null;
                    if(fieldValue instanceof Conf){
                        originValue = ((Conf) fieldValue).get();
                    }
                    if(originValue != null) {
                        Object realValue = encrypted ? "********" : originValue;
                        try {
                            if (!isVisualization) {
                                value.put(key, realValue);
                            } else {
                                // 隐藏状态的配置不在可视化中展示
                                if (annotation.status() == Status.HIDE){
                                    continue;
                                }

                                Map<String,Object> map = new HashMap<String, Object>();
                                map.put("key",key);
                                map.put("value",realValue);
                                map.put("name",annotation.name());
                                map.put("restart", annotation.restart());
                                map.put("description",annotation.description());
                                map.put("group",annotation.group());
                                // Reports the runtime class name of the value shown, for example
                                // java.lang.Boolean; a masked encrypted field always reports
                                // java.lang.String.
                                map.put("type", realValue.getClass().getName());
                                value.put(key,map);
                            }
                        } catch (Exception e) {
                            continue;
                        }
                    }
                }
            }

        } catch (Exception e){
            // A reflection failure is logged, and whatever entries were collected so far are still
            // returned.
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }

        return value;
    }

    /**
     * 设置配置key-value
     */
    public static void setConfigValue(final Configuration conf, final Map<String, Object> value) {
        // Runs the writes inside a configuration transaction whose target is conf's class. Only
        // keys present in value are applied. An encrypted field still holding the mask is left
        // untouched, so the stored secret is not replaced by asterisks. Each DecisionConfigRecord
        // resource is logged at most once per call.
        try {
            // 设置事务
            Configurations.update(new Worker() {
                public void run() {
                    List<String> operatedResource = new ArrayList<String>();

                    Field[] fields = conf.getClass().getDeclaredFields();
                    for (int i = 0; i < fields.length; i++) {
                        //解析Identifier注解
                        if (fields[i].isAnnotationPresent(com.fr.config.Identifier.class)) {
                            com.fr.config.Identifier annotation = fields[i].getAnnotation(com.fr.config.Identifier.class);
                            String key = annotation.value();
                            boolean encryt = annotation.encrypted();
                            Object val = null;
                            if (value.containsKey(key)) {
                                try {
                                    val = value.get(key);
                                    //加密字段仍为占位符时表示未变更，跳过
                                    if(encryt && val.equals("********")){
                                        // The continue also skips the operation-log step for that
                                        // field.
                                        continue;
                                    }
                                    fields[i].setAccessible(true);
                                    Object fieldValue = fields[i].get(conf);
                                    if(fieldValue instanceof Conf){
                                        ((Conf) fieldValue).set(val);
                                    }
                                } catch (Exception e) {
                                }
                                //记录操作日志
                                if (fields[i].isAnnotationPresent(DecisionConfigRecord.class)) {
                                    DecisionConfigRecord decisionConfigRecord = fields[i].getAnnotation(DecisionConfigRecord.class);
                                    // Several fields that share a resource produce one log record,
                                    // carrying the operation text of the first one reached.
                                    if (!operatedResource.contains(decisionConfigRecord.resource())){
                                        MetricRegistry.getMetric().submit(
                                                OperateMessage.build(decisionConfigRecord.type(),
                                                decisionConfigRecord.item(), decisionConfigRecord.resource(),
                                                getOperateByValue(val, decisionConfigRecord)));
                                        operatedResource.add(decisionConfigRecord.resource());
                                    }
                                }
                            }
                        }
                    }
                }

                // Tells the transaction which configuration class the worker modifies.
                public Class<? extends Configuration>[] targets() {
                    return new Class[]{conf.getClass()};
                }
            });
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * A null value gives an empty operation text; otherwise the annotation's operate type formats
     * the value together with operateValue.
     */
    private static String getOperateByValue(Object value, DecisionConfigRecord annotation) {
        if (value == null) {
            return "";
        }
        return annotation.operateType().parseOperateValue(value, annotation.operateValue());
    }

    /**
     * Lists one directory level. An empty path returns an empty list, and a path equal to basePath
     * lists the base itself. Any other path is rejected if it can climb to a parent folder, then
     * joined under basePath. Node paths are made relative by removing basePath and one separator.
     * For example, with base "reportlets", "reportlets/a/b.cpt" gives node "a/b.cpt" with parent
     * "a", and top-level nodes get a null parent.
     */
    public static List<FileNodeBean> getFileNodes(String path, String basePath, final String[] targets) throws Exception {
        if (StringUtils.isEmpty(path)) {
            return new ArrayList<FileNodeBean>();
        } else if (!ComparatorUtils.equals(path, basePath)) {
            //防止访问上层文件夹
            if(invalidFilePath(path)) {
                throw new SpecialCharProhibitException();
            }
            path = StableUtils.pathJoin(new String[]{basePath, path});
        }

        FileNode[] fileNodes = FRContext.getFileNodes().list(path);
        final List<FileNodeBean> list = new ArrayList<FileNodeBean>();
        if (fileNodes == null) {
            return list;
        }
        for (FileNode fileNode : fileNodes) {
            String envPath = fileNode.getEnvPath();
            // Assumes every env path starts with basePath followed by one separator character.
            String nodePath = envPath.substring(basePath.length() + 1);
            String filePathId = fileNode.getParent();
            if (ComparatorUtils.equals(filePathId, basePath)) {
                filePathId = null;
            } else {
                filePathId = filePathId.substring(basePath.length() + 1);
            }
            FileNodeBean newFileNode = new FileNodeBean(fileNode.isDirectory(), nodePath, filePathId, nodePath,
                    fileNode.getName());
            // Directories are kept whenever targets has at least one entry; files must match one
            // of the suffixes.
            if (acceptSuffix(fileNode, targets)) {
                list.add(newFileNode);
            }
        }
        return list;
    }

    /**
     * Works like getFileNodes but depth-first, with each accepted node followed by its directory's
     * contents. path is used exactly as given, with no parent-folder check or join with basePath.
     * A null parent is tolerated here. Recursion into a directory happens even when the directory
     * itself was not accepted.
     */
    public static List<FileNodeBean> getRecursiveFileNodes(String path, String basePath, final String[] targets)
            throws Exception {
        FileNode[] fileNodes = FRContext.getFileNodes().list(path);
        final List<FileNodeBean> list = new ArrayList<FileNodeBean>();
        if (fileNodes == null) {
            return list;
        }
        for (FileNode fileNode : fileNodes) {
            String envPath = fileNode.getEnvPath();
            String nodePath = envPath.substring(basePath.length() + 1);
            String filePathId = fileNode.getParent();
            if (filePathId == null || ComparatorUtils.equals(filePathId, basePath)) {
                filePathId = null;
            } else {
                filePathId = filePathId.substring(basePath.length() + 1);
            }
            FileNodeBean newFileNode = new FileNodeBean(fileNode.isDirectory(), nodePath, filePathId, nodePath,
                    fileNode.getName());
            if (acceptSuffix(fileNode, targets)) {
                list.add(newFileNode);
            }
            if (fileNode.isDirectory()) {
                // Recurses with the node's full env path, so basePath stays the same and relative
                // paths are still cut correctly.
                list.addAll(getRecursiveFileNodes(fileNode.getEnvPath(), basePath, targets));
            }
        }
        return list;
    }

    /**
     * A directory passes on the first loop pass; a file passes if isFileType matches any suffix.
     * With an empty suffix array the loop never runs, so every node, directories included, is
     * rejected.
     */
    private static boolean acceptSuffix(FileNode fileNode, String[] suffixes){
        for (String suffix : suffixes) {
            if (fileNode.isDirectory() || fileNode.isFileType(suffix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Delegates to JwtUtils.createDefaultJWT with the room id and vote code.
     */
    public static String generateVoteToken(String roomId, String voteCode){
        return JwtUtils.createDefaultJWT(roomId,voteCode);
    }

    /**
     * True when str does not fully match the type's pattern, because matches() needs the whole
     * string to match; null counts as having no illegal characters.
     */
    public static boolean containIllegalChars(CharLimitType type, String str){
        if(str == null){
            return false;
        }
        return !type.getPattern().matcher(str).matches();
    }

    public static boolean lackDriver(Throwable e, String subClass) {
        // True only for a ClassNotFoundException whose message contains subClass; every other
        // throwable type gives false.
        return e instanceof ClassNotFoundException && e.getMessage().contains(subClass);
    }

    /**
     * Sets the locale by precedence. The configured language applies first. If it equals
     * DEFAULT_LANGUAGE, the request's locale replaces it. A non-empty language on the user found
     * from the request cookie overrides both. Any failure finding that user is ignored, and the
     * earlier choice stands.
     */
    public static Locale getLocale(HttpServletRequest req) {
        Locale locale = LanguageConfig.getInstance().getLocale();
        //配置为默认语言时,使用请求中的语言
        if (ComparatorUtils.equals(DEFAULT_LANGUAGE, locale.toString())) {
            locale = WebUtils.getLocale(req);
        }
        try {
            User user = UserService.getInstance().getUserByRequestCookie(req);
            if (StringUtils.isNotEmpty(user.getLanguage())) {
                locale = GeneralUtils.createLocale(user.getLanguage());
            }
        } catch (Exception ignore) {
        }

        return locale;
    }

    /**
     * Compared against the configured locale's toString form, as in "zh_CN".
     */
    private static final String DEFAULT_LANGUAGE = "zh_CN";

    /**
     * 判断路径是否包含可回退到上一级文件夹的片段
     */
    public static boolean invalidFilePath(String zipName) {
        // True for "../" or "..\" anywhere, a bare "..", or a trailing "/.." or "\..". For
        // example, "a/../b" is rejected while "a..b" is allowed.
        return zipName.contains("../") || zipName.contains("..\\")
                || zipName.equals("..") || zipName.endsWith("/..") || zipName.endsWith("\\..");
    }


    /**
     * 判断系统是否可联网
     * @return 可联网则返回true，否则返回false
     */
    public static boolean isOnline() {
        // The result depends only on whether the cloud center returns a non-empty URL for the ping
        // kind.
        String pingURL = CloudCenter.getInstance().acquireUrlByKind("ping", "");

        return StringUtils.isNotEmpty(pingURL);
    }

    public static String getTokenFromSocketIOClient(SocketIOClient client) {
        // The configuration decides whether the token comes from the lower-cased authorization
        // header or the token URL parameter. If that is empty and cookie tokens are enabled, the
        // Cookie header is scanned. When no token is found, an error is logged and an empty string
        // is returned.
        String token;
        //根据 token_in_header 配置决定从请求头还是 url 参数中读取 token
        if(WebSocketConfig.getInstance().isWebSocketTokenInHeader()) {
            FineLoggerFactory.getLogger().debug("Retrieving token from url in socket-io client.");
            token = client.getHandshakeData().getHttpHeaders().get("Authorization".toLowerCase());
        } else {
            FineLoggerFactory.getLogger().debug("Retrieving token from header in socket-io client.");
            token = client.getHandshakeData().getSingleUrlParam("token");
        }
        if(StringUtils.isEmpty(token) && ServerConfig.getInstance().isTokenFromCookie()){
            FineLoggerFactory.getLogger().debug("Retrieving token from cookie in socket-io client.");
            String cookie = client.getHandshakeData().getHttpHeaders().get(HttpHeaderNames.COOKIE);
            if (cookie != null) {
                // Checks each cookie pair, and the last pair containing the name wins. The
                // substring skips the name plus one character for '=', so " fine_auth_token=xyz"
                // gives "xyz" and any leading space is ignored by indexOf.
                for(String rawCookie : cookie.split(";")) {
                    if(rawCookie.contains("fine_auth_token")){
                        token = rawCookie.substring(rawCookie.indexOf("fine_auth_token") + "fine_auth_token".length() + 1);
                    }
                }
            }
        }
        if(StringUtils.isEmpty(token)) {
            FineLoggerFactory.getLogger().error("No token found in socket-io client.");
            return "";
        }
        return token;
    }

    public static String getUsernameFromSocketIOClient(SocketIOClient client) {
        // Returns the subject of the socket's JWT. A missing token is logged and gives an empty
        // string, and a parse failure from JwtUtils propagates to the caller.
        String token = getTokenFromSocketIOClient(client);
        if(!StringUtils.isEmpty(token)) {
            return JwtUtils.parseJWT(token).getSubject();
        }
        FineLoggerFactory.getLogger().error("No username found in socket-io client.");
        return "";
    }
}
