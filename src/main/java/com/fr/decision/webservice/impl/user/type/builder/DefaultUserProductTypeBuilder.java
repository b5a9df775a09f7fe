/*
 * Builds a user's product-type list from the extra properties stored for that user. It makes one
 * query to the user controller and returns each matching property's name as a type key.
 */
package com.fr.decision.webservice.impl.user.type.builder;

import com.fr.decision.authority.AuthorityContext;
import com.fr.decision.authority.data.ExtraProperty;
import com.fr.decision.authority.data.User;
import com.fr.decision.authority.data.extra.user.type.UserProductTypeKey;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.restriction.RestrictionFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * The product types stored as the user's extra properties.
 */
public class DefaultUserProductTypeBuilder extends UserProductTypeBuilder {

    @Override
    protected List<String> build(User user) throws Exception {
        List<String> keys = new ArrayList<String>();
        // Matches properties whose relatedId is the user's id and whose name starts with the root
        // product key, which leaves out other extra properties. No match gives an empty list.
        for (ExtraProperty property : AuthorityContext.getInstance().getUserController().findUserExtraProperty(QueryFactory.create()
                .addRestriction(RestrictionFactory.eq("relatedId", user.getId()))
                .addRestriction(RestrictionFactory.startWith("name", UserProductTypeKey.KEY.getKey())))) {
            keys.add(property.getName());
        }
        return keys;
    }
}
