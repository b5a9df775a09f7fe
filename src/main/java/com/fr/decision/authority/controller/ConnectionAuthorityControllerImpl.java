/*
 * Serves connection authorities read-only by making a fresh ConnectionAuthority for each matching
 * connection name in ConnectionConfig, storing nothing itself. find scans every name against the
 * condition through matches; findOne and findWithTotalCount both reuse find and page its full
 * result in memory.
 */
package com.fr.decision.authority.controller;

import com.fr.decision.authority.controller.provider.operator.impl.ConnectionAuthority;
import com.fr.decision.authority.controller.provider.operator.impl.ConnectionAuthorityOperator;
import com.fr.decision.authority.session.controller.ControllerSession;
import com.fr.file.ConnectionConfig;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.data.DataList;
import com.fr.stable.query.restriction.Restriction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The connections are those of ConnectionConfig, a flat list without a tree. Queries honour the
 * top-level EQ, NEQ, IN and NIN restrictions on "id"; other restrictions do not apply to
 * connections.
 */
public class ConnectionAuthorityControllerImpl extends BaseExternalAuthorityController<ConnectionAuthority> implements ConnectionAuthorityController {

    public ConnectionAuthorityControllerImpl(ControllerSession session) {
        super(session);
    }

    @Override
    public int getAuthorityEntityType() {
        // Reusing the operator's AUTH_TYPE keeps this controller and ConnectionAuthorityOperator
        // on one code.
        return ConnectionAuthorityOperator.AUTH_TYPE;
    }

    @Override
    public ConnectionAuthority getById(String id) throws Exception {
        // A null id, or a name ConnectionConfig does not currently hold, gives null.
        return id != null && ConnectionConfig.getInstance().getConnection(id) != null ? new ConnectionAuthority().id(id) : null;
    }

    @Override
    public List<ConnectionAuthority> find(QueryCondition condition) throws Exception {
        List<ConnectionAuthority> result = new ArrayList<ConnectionAuthority>();
        for (String name : ConnectionConfig.getInstance().getConnections().keySet()) {
            // A null condition keeps every name; a non-null one has getRestriction() called on it
            // directly, so it is expected to carry a restriction. Result order follows the key set
            // of the map ConnectionConfig returns.
            if (condition == null || matches(name, condition.getRestriction().getChildRestrictions())) {
                result.add(new ConnectionAuthority().id(name));
            }
        }
        return result;
    }

    @Override
    public ConnectionAuthority findOne(QueryCondition condition) throws Exception {
        List<ConnectionAuthority> all = find(condition);
        return all.isEmpty() ? null : all.get(0);
    }

    @Override
    public DataList<ConnectionAuthority> findWithTotalCount(QueryCondition condition) throws Exception {
        List<ConnectionAuthority> all = find(condition);
        // Skip is capped at the list size so subList never starts past the end, and a negative
        // count means no limit: with five connections, skip 3 and count 10, from is 3 and to is
        // min(13, 5) = 5, giving two items and a total of 5.
        int from = condition == null ? 0 : (int) Math.min(condition.getSkip(), all.size());
        int to = condition == null || condition.getCount() < 0 ? all.size() : (int) Math.min(from + condition.getCount(), all.size());
        // subList is a view of all, so it is copied into a new ArrayList before being returned.
        return new DataList<ConnectionAuthority>().list(new ArrayList<ConnectionAuthority>(all.subList(from, to))).totalCount(all.size());
    }

    /**
     * Every id restriction must pass; other columns and other restriction types are skipped, so an
     * empty list matches.
     */
    private static boolean matches(String name, List<Restriction> restrictions) {
        for (Restriction restriction : restrictions) {
            if (!"id".equals(restriction.getColumnName())) {
                continue;
            }
            Object value = restriction.getColumnValue();
            // A Collection value is tested with contains and any other value with equals: NIN with
            // {a, b} rejects a, while EQ with a rejects b.
            boolean in = value instanceof Collection ? ((Collection<?>) value).contains(name) : name.equals(value);
            switch (restriction.getType()) {
                case EQ:
                case IN:
                    if (!in) {
                        return false;
                    }
                    break;
                case NEQ:
                case NIN:
                    if (in) {
                        return false;
                    }
                    break;
                default:
                    break;
            }
        }
        return true;
    }
}
