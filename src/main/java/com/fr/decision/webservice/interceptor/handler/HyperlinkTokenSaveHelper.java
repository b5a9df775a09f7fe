package com.fr.decision.webservice.interceptor.handler;

import com.fr.store.StateHubManager;
import com.fr.store.StateHubService;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The hyperlink tokens a request hands out, one per linked entry. They are kept per thread while
 * the request runs and saved to the "hyperlink" state hub (for 30 minutes) when it ends, so a
 * request that fails half way leaves none behind.
 */
public class HyperlinkTokenSaveHelper {

    private static final long TOKEN_MILLIS = 30L * 60 * 1000;

    private static final HyperlinkTokenSaveHelper INSTANCE = new HyperlinkTokenSaveHelper();

    private final ThreadLocal<Map<String, String>> pending = new ThreadLocal<Map<String, String>>();

    public static HyperlinkTokenSaveHelper getInstance() {
        return INSTANCE;
    }

    private HyperlinkTokenSaveHelper() {
    }

    static StateHubService tokens() {
        return StateHubManager.applyForService("hyperlink");
    }

    public void prepare() {
        pending.set(new HashMap<String, String>());
    }

    /**
     * @return a new token that opens the entry through a hyperlink once the request has ended
     */
    public String issueToken(String entryId) {
        Map<String, String> map = pending.get();
        if (map == null) {
            prepare();
            map = pending.get();
        }
        String token = UUID.randomUUID().toString();
        map.put(token, entryId);
        return token;
    }

    public void saveHyperLinkToken() {
        Map<String, String> map = pending.get();
        pending.remove();
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                tokens().put(entry.getKey(), entry.getValue(), null, TOKEN_MILLIS);
            }
        }
    }
}
