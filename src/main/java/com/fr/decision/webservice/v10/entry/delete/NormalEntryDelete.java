/*
 * Deletes a single entry of any expand type other than 3 and reports only its own id as removed.
 */
package com.fr.decision.webservice.v10.entry.delete;

import com.fr.decision.authority.AuthorityContext;
import com.fr.decision.authority.data.Authority;

import java.util.Collections;
import java.util.Set;

/**
 * Entries without children: everything but directories.
 */
public class NormalEntryDelete extends BaseEntryDelete {

    @Override
    protected boolean accept(int expandType) {
        return expandType != 3;
    }

    @Override
    protected Set<String> remove(Authority authority) throws Exception {
        // Removes by id alone; no children are looked up, since this type has none.
        AuthorityContext.getInstance().getAuthorityController().remove(authority.getId());
        return Collections.singleton(authority.getId());
    }
}
