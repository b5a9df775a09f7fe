/*
 * Deletes a directory subtree: the ids are collected first, then one recursive remove runs, so the
 * returned set names everything that was removed.
 */
package com.fr.decision.webservice.v10.entry.delete;

import com.fr.decision.authority.AuthorityContext;
import com.fr.decision.authority.data.Authority;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.restriction.RestrictionFactory;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Directories (expand type 3), with everything under them.
 */
public class DirectoryEntryDelete extends BaseEntryDelete {

    @Override
    protected boolean accept(int expandType) {
        // The exact complement of NormalEntryDelete, so with both registered every expand type
        // finds a delete.
        return expandType == 3;
    }

    @Override
    protected Set<String> remove(Authority authority) throws Exception {
        // The insertion-ordered set puts the directory id first and ignores a child id listed
        // twice.
        Set<String> removed = new LinkedHashSet<String>();
        removed.add(authority.getId());
        // The children are looked up before removeRecursive, since they cannot be found once
        // removed.
        removed.addAll(AuthorityContext.getInstance().getAuthorityController().findAllChildrenId(authority.getId()));
        AuthorityContext.getInstance().getAuthorityController().removeRecursive(
                QueryFactory.create().addRestriction(RestrictionFactory.eq("id", authority.getId())));
        return removed;
    }
}
