package com.fr.decision.webservice.interceptor.handler;

import com.fr.stable.StringUtils;

import javax.servlet.http.HttpServletRequest;

/**
 * Lets a request open an entry through a hyperlink when its "hyperlinkToken" parameter is a saved
 * token of that entry (see HyperlinkTokenSaveHelper).
 */
public class DecisionEntryHyperlinkChecker implements HyperlinkChecker {

    @Override
    public boolean check(HttpServletRequest request, String entryId) {
        String token = request.getParameter("hyperlinkToken");
        if (StringUtils.isEmpty(token) || StringUtils.isEmpty(entryId)) {
            return false;
        }
        return StringUtils.equals(entryId, HyperlinkTokenSaveHelper.tokens().<String>get(token));
    }
}
