/*
 * Serves the SMS settings of the platform: it reads account data from SMSManager, switches the SMS
 * feature on or off, sends rate-limited test messages and registers template ids per region.
 * getSMSInfo takes the account map from SMSManager, rewrites its JSON template and signature
 * arrays in place into plain lists of maps, and adds status flags built from MarketConfig,
 * SMSManager and WebServiceUtils. setSMSConfig writes the open flag inside a Configurations.update
 * transaction and submits an operation record from within the same worker. smsTest runs two
 * limiter checks before it sends, then reduces the JSON reply to a code and, on failure, a
 * message. registerTemplateId fills SMSTemplateSelector with event-key-to-template-id entries for
 * three region languages; one shared instance comes from getInstance.
 */
package com.fr.decision.webservice.v10.sms;

import com.fr.base.sms.SMSManager;
import com.fr.base.sms.SMSTemplateSelector;
import com.fr.base.sms.SMSTemplateType;
import com.fr.config.Configuration;
import com.fr.config.MarketConfig;
import com.fr.decision.config.APILimitConfig;
import com.fr.decision.record.OperateMessage;
import com.fr.decision.webservice.utils.DecisionAPICallLimiterUtils;
import com.fr.decision.webservice.utils.NextDayTicketIssuer;
import com.fr.decision.webservice.utils.WebServiceUtils;
import com.fr.general.ComparatorUtils;
import com.fr.intelli.record.MetricRegistry;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.transaction.Configurations;
import com.fr.transaction.Worker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class SMSService {

    /**
     * Must stay volatile for the double-checked locking in getInstance, so a thread that skips the
     * lock still sees a fully built instance.
     */
    private static volatile SMSService instance = null;

    /**
     * The first null check skips the lock once the instance exists; the second, under the class
     * lock, keeps two threads that both saw null from each creating one.
     */
    public static SMSService getInstance() {
        if (instance == null) {
            synchronized (SMSService.class) {
                if (instance == null) {
                    instance = new SMSService();
                }
            }
        }
        return instance;
    }

    /**
     * Mutates the map returned by getAccountInfo rather than copying it, so that map must be
     * modifiable; a key such as "publicModel" that is absent stays absent, and exceptions from
     * SMSManager propagate to the caller.
     */
    public Map<String, Object> getSMSInfo() throws Exception {
        Map<String, Object> result = SMSManager.getInstance().getAccountInfo();
        initSmsModels(result, "publicModel");
        initSmsModels(result, "privateModel");
        initSmsSign(result, "sign");
        result.put("username", MarketConfig.getInstance().getBbsUsername());
        // Differs from isSMSFuncSupport below: this flag is true only when the configured switch
        // is on and the function is also supported.
        result.put("isSMSOpen", isSMSOpen());
        result.put("isSMSFuncSupport", SMSManager.getInstance().isSMSFuncSupport());
        result.put("isOnline", WebServiceUtils.isOnline());
        return result;
    }

    /**
     * 判断短信功能是否开启
     *
     * @return 短信功能是否开启
     */
    public boolean isSMSOpen() {
        // The && short-circuits, so SMSManager is asked about support only when the MarketConfig
        // switch is on; switch on but unsupported gives false.
        return MarketConfig.getInstance().isSMSOpen() && SMSManager.getInstance().isSMSFuncSupport();
    }


    /**
     * 运行时判断短信功能是否可用
     *
     * @return 短信功能是否可用
     */
    public boolean isSMSAvailable() {
        // Adds a third condition on top of isSMSOpen, so all of the switch, function support and
        // the app enable flag must be true.
        return isSMSOpen() && MarketConfig.getInstance().isSMSAppEnable();

    }

    /**
     * The flag is written through Configurations.update with a Worker rather than by a direct
     * setter call, so the change to MarketConfig runs as a configuration transaction.
     */
    public void setSMSConfig(final boolean smsOpen) throws Exception {
        Configurations.update(new Worker() {
            @Override
            public void run() {
                MarketConfig.getInstance().setSMSOpen(smsOpen);
                // The record is built inside run, after the setter, and its last argument picks
                // "Dec-Log_Open" when smsOpen is true and "Dec-Log_Close" otherwise.
                MetricRegistry.getMetric().submit(OperateMessage.build(
                        "Dec-Authority_PlatformModule",
                        "Dec-System_SMS",
                        "Dec-System_SMS_Platform",
                        smsOpen ? "Dec-Log_Open" :
                                "Dec-Log_Close"));
            }

            @Override
            public Class<? extends Configuration>[] targets() {
                // Names MarketConfig as the only configuration class this worker changes, which
                // matches the single setter called in run.
                return new Class[]{MarketConfig.class};
            }
        });

    }

    /**
     * 发送测试短信, 给定手机号码
     */
    public Map<String, Object> smsTest(String mobile) throws Exception {
        // Both limiter checks run before the send, each under its own key: the first uses the call
        // interval in seconds from APILimitConfig, the second caps calls at the configured maximum
        // over one day, with a NextDayTicketIssuer.
        DecisionAPICallLimiterUtils.callFreqCheck("smsTestFreq", TimeUnit.SECONDS, APILimitConfig.getInstance().getCallInterval());
        DecisionAPICallLimiterUtils.callMaxCheck("smsTestMax", APILimitConfig.getInstance().getMaxCallCount(), TimeUnit.DAYS, 1, new NextDayTicketIssuer());

        Map<String, Object> resultMap = new HashMap<String, Object>();
        // The reply is read only through its "status" and "msg" fields; any other fields of the
        // JSON are dropped.
        JSONObject json = SMSManager.getInstance().sendTestSMS(mobile);
        String res = json.optString("status");
        String msg = json.optString("msg");
        // Only an exact "success" status counts; a reply with status "error" and msg "bad number"
        // becomes {code: "failed", message: "bad number"}, while success gives {code: "success"}
        // with no message key.
        if (ComparatorUtils.equals("success", res)) {
            resultMap.put("code", res);
        } else {
            resultMap.put("code", "failed");
            resultMap.put("message", msg);
        }
        return resultMap;
    }

    /**
     * Replaces the JSONArray stored under modelName with a list of maps holding id, content and
     * language, keeping the element order; an empty array becomes an empty list, and the value
     * must be a JSONArray or the cast throws.
     */
    private void initSmsModels(Map<String, Object> result, String modelName) {
        if (result.containsKey(modelName)) {
            List<Map> models = new ArrayList<Map>();
            JSONArray ja = (JSONArray) result.get(modelName);
            for (int i = 0; i < ja.length(); i++) {
                JSONObject jo = ja.optJSONObject(i);
                Map model = new HashMap();
                String language = jo.optString("language");
                // 公共模板中带有非大陆地区language的模板不展示
                if (!(StringUtils.isNotEmpty(language) && StringUtils.equals(modelName, "publicModel")
                        && !StringUtils.equals(language, SMSTemplateType.MAINLAND_SMS_TEMPLATE.getLanguage()))) {
                    model.put("id", jo.optString("id"));
                    model.put("content", jo.optString("content"));
                    model.put("language", language);
                    models.add(model);
                }
            }
            // Writing the list back under the same key means getSMSInfo callers see lists of maps
            // rather than JSON arrays.
            result.put(modelName, models);
        }
    }

    /**
     * Same in-place rewrite as initSmsModels but for signatures, with no filtering: id is read as
     * an int and is_default as a boolean rather than as strings.
     */
    private void initSmsSign(Map<String, Object> result, String modelName) {
        if (result.containsKey(modelName)) {
            List<Map> models = new ArrayList<Map>();
            JSONArray ja = (JSONArray) result.get(modelName);
            for (int i = 0; i < ja.length(); i++) {
                JSONObject jo = ja.optJSONObject(i);
                Map model = new HashMap();
                model.put("id", jo.optInt("id"));
                model.put("sign", jo.optString("sign"));
                model.put("is_default", jo.optBoolean("is_default"));
                models.add(model);
            }
            result.put(modelName, models);
        }
    }

    /**
     * Registers, for each of three region languages, the template id that SMSTemplateSelector maps
     * each event key to; ids are passed as strings exactly as written. The key sets differ by
     * region: the mainland block has 31 keys and the Taiwan and other blocks 27 each.
     */
    public void registerTemplateId() {
        // 注册大陆地区模板Id, 类型: SMSTemplateType.MAINLAND_SMS_TEMPLATE
        SMSTemplateSelector.registerTemplateId(SMSTemplateType.MAINLAND_SMS_TEMPLATE.getLanguage(), "scheduleTaskFail", "10");
        // The key is spelled "oderRemind" and only the mainland block registers it, so a lookup
        // must use this spelling.
        SMSTemplateSelector.registerTemplateId(SMSTemplateType.MAINLAND_SMS_TEMPLATE.getLanguage(), "oderRemind", "11");
        SMSTemplateSelector.registerTemplateId(SMSTemplateType.MAINLAND_SMS_TEMPLATE.getLanguage(), "memoryPreWarning", "17");
        // "taskFail" and "taskSuccess" are registered for the mainland language only; the Taiwan
        // and other blocks have no entry for them.
        SMSTemplateSelector.registerTemplateId(SMSTemplateType.MAINLAND_SMS_TEMPLATE.getLanguage(), "taskFail", "14");
        SMSTemplateSelector.registerTemplateId(SMSTemplateType.MAINLAND_SMS_TEMPLATE.getLanguage(), "taskSuccess", "15");
        SMSTemplateSelector.registerTemplateId(SMSTemplateType.MAINLAND_SMS_TEMPLATE.getLanguage(), "captcha", "20");
        SMSTemplateSelector.registerTemplateId(SMSTemplateType.MAINLAND_SMS_TEMPLATE.getLanguage(), "smsConfigTest", "18");
        SMSTemplateSelector.registerTemplateId(SMSTemplateType.MAINLAND_SMS_TEMPLATE.getLanguage(), "logClean", "49");
        SMSTemplateSelector.registerTemplateId(SMSTemplateType.MAINLAND_SMS_TEMPLATE.getLanguage(), "clusterMemoryPreWarning", "50");
        SMSTemplateSelector.registerTemplateId(SMSTemplateType.MAINLAND_SMS_TEMPLATE.getLanguage(), "taskFailTime", "51");
        SMSTemplateSelector.registerTemplateId(SMSTemplateType.MAINLAND_SMS_TEMPLATE.getLanguage(), "processRemind", "53");
        SMSTemplateSelector.registerTemplateId(SMSTemplateType.MAINLAND_SMS_TEMPLATE.getLanguage(), "processStart", "54");
        SMSTemplateSelector.registerTemplateId(SMSTemplateType.MAINLAND_SMS_TEMPLATE.getLanguage(), "clusterTime", "63");
        SMSTemplateSelector.registerTemplateId(SMSTemplateType.MAINLAND_SMS_TEMPLATE.getLanguage(), "clusterNodeOut", "64");
        SMSTemplateSelector.registerTemplateId(SMSTemplateType.MAINLAND_SMS_TEMPLATE.getLanguage(), "clusterJarDifferent", "89");
        SMSTemplateSelector.registerTemplateId(SMSTemplateType.MAINLAND_SMS_TEMPLATE.getLanguage(), "clusterNodeUnhealthy", "90");
        SMSTemplateSelector.registerTemplateId(SMSTemplateType.MAINLAND_SMS_TEMPLATE.getLanguage(), "taskExpired", "125");
        SMSTemplateSelector.registerTemplateId(SMSTemplateType.MAINLAND_SMS_TEMPLATE.getLanguage(), "taskPending", "127");
        SMSTemplateSelector.registerTemplateId(SMSTemplateType.MAINLAND_SMS_TEMPLATE.getLanguage(), "clusterRedisNodeDown", "134");
        SMSTemplateSelector.registerTemplateId(SMSTemplateType.MAINLAND_SMS_TEMPLATE.getLanguage(), "fileServer", "135");
        SMSTemplateSelector.registerTemplateId(SMSTemplateType.MAINLAND_SMS_TEMPLATE.getLanguage(), "clusterLoadHigh", "136");
        // "alertTaskTrigger" and "updateTaskEnd" also appear only in the mainland block.
        SMSTemplateSelector.registerTemplateId(SMSTemplateType.MAINLAND_SMS_TEMPLATE.getLanguage(), "alertTaskTrigger", "239");
        SMSTemplateSelector.registerTemplateId(SMSTemplateType.MAINLAND_SMS_TEMPLATE.getLanguage(), "updateTaskEnd", "264");
        SMSTemplateSelector.registerTemplateId(SMSTemplateType.MAINLAND_SMS_TEMPLATE.getLanguage(), "systemDownNotice", "265");
        SMSTemplateSelector.registerTemplateId(SMSTemplateType.MAINLAND_SMS_TEMPLATE.getLanguage(), "systemDownRestartFail", "266");
        SMSTemplateSelector.registerTemplateId(SMSTemplateType.MAINLAND_SMS_TEMPLATE.getLanguage(), "envConfigException", "269");
        SMSTemplateSelector.registerTemplateId(SMSTemplateType.MAINLAND_SMS_TEMPLATE.getLanguage(), "backupFail", "276");
        // The mainland ids for "communicationException" and "moduleException" are "998" and "999",
        // out of step with the ids around them.
        SMSTemplateSelector.registerTemplateId(SMSTemplateType.MAINLAND_SMS_TEMPLATE.getLanguage(), "communicationException", "998");
        SMSTemplateSelector.registerTemplateId(SMSTemplateType.MAINLAND_SMS_TEMPLATE.getLanguage(), "moduleException", "999");
        SMSTemplateSelector.registerTemplateId(SMSTemplateType.MAINLAND_SMS_TEMPLATE.getLanguage(), "fileSyncFail", "367");
        SMSTemplateSelector.registerTemplateId(SMSTemplateType.MAINLAND_SMS_TEMPLATE.getLanguage(), "fileAutoSync", "368");

        // 注册台湾地区模板Id,类型: SMSTemplateType.TAIWAN_SMS_TEMPLATE
        SMSTemplateSelector.registerTemplateId(SMSTemplateType.TAIWAN_SMS_TEMPLATE.getLanguage(), "scheduleTaskFail", "306");
        // Every Taiwan id differs from the mainland id for the same key, so a key resolves to a
        // different template depending on the language it is looked up with.
        SMSTemplateSelector.registerTemplateId(SMSTemplateType.TAIWAN_SMS_TEMPLATE.getLanguage(), "memoryPreWarning", "307");
        SMSTemplateSelector.registerTemplateId(SMSTemplateType.TAIWAN_SMS_TEMPLATE.getLanguage(), "smsConfigTest", "308");
        SMSTemplateSelector.registerTemplateId(SMSTemplateType.TAIWAN_SMS_TEMPLATE.getLanguage(), "captcha", "309");
        SMSTemplateSelector.registerTemplateId(SMSTemplateType.TAIWAN_SMS_TEMPLATE.getLanguage(), "logClean", "310");
        SMSTemplateSelector.registerTemplateId(SMSTemplateType.TAIWAN_SMS_TEMPLATE.getLanguage(), "clusterMemoryPreWarning", "311");
        SMSTemplateSelector.registerTemplateId(SMSTemplateType.TAIWAN_SMS_TEMPLATE.getLanguage(), "taskFailTime", "312");
        SMSTemplateSelector.registerTemplateId(SMSTemplateType.TAIWAN_SMS_TEMPLATE.getLanguage(), "processRemind", "313");
        SMSTemplateSelector.registerTemplateId(SMSTemplateType.TAIWAN_SMS_TEMPLATE.getLanguage(), "processStart", "314");
        SMSTemplateSelector.registerTemplateId(SMSTemplateType.TAIWAN_SMS_TEMPLATE.getLanguage(), "clusterTime", "315");
        SMSTemplateSelector.registerTemplateId(SMSTemplateType.TAIWAN_SMS_TEMPLATE.getLanguage(), "clusterNodeOut", "316");
        SMSTemplateSelector.registerTemplateId(SMSTemplateType.TAIWAN_SMS_TEMPLATE.getLanguage(), "clusterJarDifferent", "317");
        SMSTemplateSelector.registerTemplateId(SMSTemplateType.TAIWAN_SMS_TEMPLATE.getLanguage(), "clusterNodeUnhealthy", "318");
        SMSTemplateSelector.registerTemplateId(SMSTemplateType.TAIWAN_SMS_TEMPLATE.getLanguage(), "taskExpired", "319");
        SMSTemplateSelector.registerTemplateId(SMSTemplateType.TAIWAN_SMS_TEMPLATE.getLanguage(), "taskPending", "320");
        SMSTemplateSelector.registerTemplateId(SMSTemplateType.TAIWAN_SMS_TEMPLATE.getLanguage(), "clusterRedisNodeDown", "321");
        SMSTemplateSelector.registerTemplateId(SMSTemplateType.TAIWAN_SMS_TEMPLATE.getLanguage(), "fileServer", "322");
        SMSTemplateSelector.registerTemplateId(SMSTemplateType.TAIWAN_SMS_TEMPLATE.getLanguage(), "clusterLoadHigh", "323");
        // Taiwan and the other region register "updateTaskComplete" where the mainland block
        // registers "updateTaskEnd" instead; neither key is present in all three blocks.
        SMSTemplateSelector.registerTemplateId(SMSTemplateType.TAIWAN_SMS_TEMPLATE.getLanguage(), "updateTaskComplete", "324");
        SMSTemplateSelector.registerTemplateId(SMSTemplateType.TAIWAN_SMS_TEMPLATE.getLanguage(), "systemDownNotice", "325");
        SMSTemplateSelector.registerTemplateId(SMSTemplateType.TAIWAN_SMS_TEMPLATE.getLanguage(), "systemDownRestartFail", "326");
        SMSTemplateSelector.registerTemplateId(SMSTemplateType.TAIWAN_SMS_TEMPLATE.getLanguage(), "envConfigException", "327");
        SMSTemplateSelector.registerTemplateId(SMSTemplateType.TAIWAN_SMS_TEMPLATE.getLanguage(), "backupFail", "328");
        // The Taiwan ids run from "306" to "328" for the first keys and then jump to "369" through
        // "372" for the last four.
        SMSTemplateSelector.registerTemplateId(SMSTemplateType.TAIWAN_SMS_TEMPLATE.getLanguage(), "communicationException", "369");
        SMSTemplateSelector.registerTemplateId(SMSTemplateType.TAIWAN_SMS_TEMPLATE.getLanguage(), "moduleException", "370");
        SMSTemplateSelector.registerTemplateId(SMSTemplateType.TAIWAN_SMS_TEMPLATE.getLanguage(), "fileSyncFail", "371");
        SMSTemplateSelector.registerTemplateId(SMSTemplateType.TAIWAN_SMS_TEMPLATE.getLanguage(), "fileAutoSync", "372");


        // 注册其他地区模板Id,类型: SMSTemplateType.OTHER_SMS_TEMPLATE
        SMSTemplateSelector.registerTemplateId(SMSTemplateType.OTHER_SMS_TEMPLATE.getLanguage(), "scheduleTaskFail", "329");
        // The other-region block repeats the Taiwan key list in the same order, with ids "329" to
        // "351" and then "373" to "376".
        SMSTemplateSelector.registerTemplateId(SMSTemplateType.OTHER_SMS_TEMPLATE.getLanguage(), "memoryPreWarning", "330");
        SMSTemplateSelector.registerTemplateId(SMSTemplateType.OTHER_SMS_TEMPLATE.getLanguage(), "smsConfigTest", "331");
        SMSTemplateSelector.registerTemplateId(SMSTemplateType.OTHER_SMS_TEMPLATE.getLanguage(), "captcha", "332");
        SMSTemplateSelector.registerTemplateId(SMSTemplateType.OTHER_SMS_TEMPLATE.getLanguage(), "logClean", "333");
        SMSTemplateSelector.registerTemplateId(SMSTemplateType.OTHER_SMS_TEMPLATE.getLanguage(), "clusterMemoryPreWarning", "334");
        SMSTemplateSelector.registerTemplateId(SMSTemplateType.OTHER_SMS_TEMPLATE.getLanguage(), "taskFailTime", "335");
        SMSTemplateSelector.registerTemplateId(SMSTemplateType.OTHER_SMS_TEMPLATE.getLanguage(), "processRemind", "336");
        SMSTemplateSelector.registerTemplateId(SMSTemplateType.OTHER_SMS_TEMPLATE.getLanguage(), "processStart", "337");
        SMSTemplateSelector.registerTemplateId(SMSTemplateType.OTHER_SMS_TEMPLATE.getLanguage(), "clusterTime", "338");
        SMSTemplateSelector.registerTemplateId(SMSTemplateType.OTHER_SMS_TEMPLATE.getLanguage(), "clusterNodeOut", "339");
        SMSTemplateSelector.registerTemplateId(SMSTemplateType.OTHER_SMS_TEMPLATE.getLanguage(), "clusterJarDifferent", "340");
        SMSTemplateSelector.registerTemplateId(SMSTemplateType.OTHER_SMS_TEMPLATE.getLanguage(), "clusterNodeUnhealthy", "341");
        SMSTemplateSelector.registerTemplateId(SMSTemplateType.OTHER_SMS_TEMPLATE.getLanguage(), "taskExpired", "342");
        SMSTemplateSelector.registerTemplateId(SMSTemplateType.OTHER_SMS_TEMPLATE.getLanguage(), "taskPending", "343");
        SMSTemplateSelector.registerTemplateId(SMSTemplateType.OTHER_SMS_TEMPLATE.getLanguage(), "clusterRedisNodeDown", "344");
        SMSTemplateSelector.registerTemplateId(SMSTemplateType.OTHER_SMS_TEMPLATE.getLanguage(), "fileServer", "345");
        SMSTemplateSelector.registerTemplateId(SMSTemplateType.OTHER_SMS_TEMPLATE.getLanguage(), "clusterLoadHigh", "346");
        // As in the Taiwan block, "updateTaskComplete" stands in for the mainland "updateTaskEnd".
        SMSTemplateSelector.registerTemplateId(SMSTemplateType.OTHER_SMS_TEMPLATE.getLanguage(), "updateTaskComplete", "347");
        SMSTemplateSelector.registerTemplateId(SMSTemplateType.OTHER_SMS_TEMPLATE.getLanguage(), "systemDownNotice", "348");
        SMSTemplateSelector.registerTemplateId(SMSTemplateType.OTHER_SMS_TEMPLATE.getLanguage(), "systemDownRestartFail", "349");
        SMSTemplateSelector.registerTemplateId(SMSTemplateType.OTHER_SMS_TEMPLATE.getLanguage(), "envConfigException", "350");
        SMSTemplateSelector.registerTemplateId(SMSTemplateType.OTHER_SMS_TEMPLATE.getLanguage(), "backupFail", "351");
        SMSTemplateSelector.registerTemplateId(SMSTemplateType.OTHER_SMS_TEMPLATE.getLanguage(), "communicationException", "373");
        SMSTemplateSelector.registerTemplateId(SMSTemplateType.OTHER_SMS_TEMPLATE.getLanguage(), "moduleException", "374");
        SMSTemplateSelector.registerTemplateId(SMSTemplateType.OTHER_SMS_TEMPLATE.getLanguage(), "fileSyncFail", "375");
        // This is the last entry; a key added to one region must be registered again in each of
        // the other two blocks for those languages to have an entry.
        SMSTemplateSelector.registerTemplateId(SMSTemplateType.OTHER_SMS_TEMPLATE.getLanguage(), "fileAutoSync", "376");
    }


}
