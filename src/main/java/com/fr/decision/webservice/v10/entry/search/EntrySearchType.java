/*
 * Search source that walks every entry the user's entry controller returns for the device and
 * keeps the leaves whose text matches.
 */
package com.fr.decision.webservice.v10.entry.search;

import com.fr.decision.webservice.bean.entry.EntryBean;
import com.fr.decision.webservice.utils.ControllerFactory;
import com.fr.stable.web.Device;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches the directory entries the user may view, directories themselves left out.
 */
public class EntrySearchType extends BaseEntrySearchType {

    @Override
    public List<EntryBean> searchEntryList(String userId, Device device, String searchName) throws Exception {
        List<EntryBean> result = new ArrayList<EntryBean>();
        // The controller is fetched for this user, so what the user may view is decided there, not
        // here.
        for (EntryBean bean : ControllerFactory.getInstance().getEntryController(userId).getAllEntries(userId, device)) {
            // Parent nodes are dropped, so a directory named like the search never appears itself.
            if (!bean.isIsParent() && matches(bean.getText(), searchName)) {
                result.add(bean);
            }
        }
        return result;
    }
}
