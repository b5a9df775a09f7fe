/*
 * Gathers the ids of the entries the user has marked as favourites, then loads the matching
 * authority records in a single query. A record is kept only if three checks pass: the requesting
 * device supports its device type, its display name matches the search text through the inherited
 * `matches`, and the user holds view permission on it. Each kept record is turned into an
 * `EntryBean`, and records whose build yields null are dropped.
 */
package com.fr.decision.webservice.v10.entry.search;

import com.fr.decision.authority.AuthorityContext;
import com.fr.decision.authority.base.constant.type.authority.ViewAuthorityType;
import com.fr.decision.authority.data.Authority;
import com.fr.decision.system.SystemContext;
import com.fr.decision.system.bean.FavoriteEntryBean;
import com.fr.decision.webservice.bean.entry.EntryBean;
import com.fr.decision.webservice.bean.entry.builder.EntryBeanBuilders;
import com.fr.decision.webservice.impl.device.DeviceProcessor;
import com.fr.decision.webservice.impl.device.DeviceProcessorFactory;
import com.fr.decision.webservice.utils.ControllerFactory;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.restriction.RestrictionFactory;
import com.fr.stable.web.Device;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Searches the user's favourite entries that the user may view on the device.
 */
public class FavoriteNodeSearchType extends BaseEntrySearchType {

    /**
     * Returns an empty list, with no device or authority lookup, when the user has no favourites;
     * otherwise the list follows the order in which the authority query returns the records.
     */
    @Override
    public List<EntryBean> searchEntryList(String userId, Device device, String searchName) throws Exception {
        List<EntryBean> result = new ArrayList<EntryBean>();
        // A set, so an entry id that appears in several favourite rows is queried and returned
        // only once.
        Set<String> ids = new HashSet<String>();
        for (FavoriteEntryBean favorite : SystemContext.getInstance().getFavoriteEntryController()
                .find(QueryFactory.create().addRestriction(RestrictionFactory.eq("userId", userId)))) {
            ids.add(favorite.getEntryId());
        }
        // No favourites means no `findIn` call with an empty id collection and no device processor
        // lookup.
        if (ids.isEmpty()) {
            return result;
        }
        // A null processor turns off the device filter below, so every device type passes.
        DeviceProcessor processor = DeviceProcessorFactory.getInstance().getDeviceProcessor(device);
        for (Authority authority : AuthorityContext.getInstance().getAuthorityController().findIn("id", ids, QueryFactory.create())) {
            // The `&&` chain runs the cheap device and name tests first, so the per-entry
            // permission lookup happens only for records that already passed them.
            if ((processor == null || processor.supportDeviceType(authority.getDeviceType())) && matches(authority.getDisplayName(), searchName)
                    && ControllerFactory.getInstance().getEntryController(userId).doesUserHasEntityAuth(userId, authority.getId(), ViewAuthorityType.TYPE)) {
                EntryBean bean = EntryBeanBuilders.build(authority);
                // Some authorities build to null; they are skipped rather than added.
                if (bean != null) {
                    result.add(bean);
                }
            }
        }
        return result;
    }
}
