// Replacement for the framework's query condition: restrictions (ANDed), sorts, skip and count.
package com.fr.stable.query.condition;

import com.fr.stable.query.restriction.Restriction;
import com.fr.stable.query.restriction.RestrictionFactory;
import com.fr.stable.query.sort.SortItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class QueryCondition {

    private Restriction restriction = RestrictionFactory.and();
    private List<SortItem> sortList = new ArrayList<SortItem>();
    private long skip = 0;
    private long count = -1;

    /**
     * Adds to the top-level AND; a null restriction is ignored.
     */
    public QueryCondition addRestriction(Restriction restriction) {
        if (restriction != null) {
            this.restriction.getChildRestrictions().add(restriction);
        }
        return this;
    }

    /**
     * The top-level AND, never null; its child list is live.
     */
    public Restriction getRestriction() {
        return restriction;
    }

    /**
     * Starts a new top-level AND, so a restriction fetched earlier keeps its children.
     */
    public QueryCondition clearRestrictions() {
        restriction = RestrictionFactory.and();
        return this;
    }

    public boolean isRestrictionValid() {
        return restriction.isValid();
    }

    /**
     * A copy with restriction and sort column names mapped through the map; names not in it are kept.
     */
    public QueryCondition convertRestrictionColumnNames(Map<String, String> names) {
        QueryCondition copy = new QueryCondition().skip(skip).count(count);
        copy.restriction = restriction.convertColumnNames(names);
        for (SortItem item : sortList) {
            String column = names.containsKey(item.getColumnName()) ? names.get(item.getColumnName()) : item.getColumnName();
            copy.sortList.add(new SortItem(column, item.isDesc()));
        }
        return copy;
    }

    public QueryCondition skip(long skip) {
        this.skip = skip;
        return this;
    }

    public long getSkip() {
        return skip;
    }

    /**
     * The most rows to return; zero or less means no limit.
     */
    public QueryCondition count(long count) {
        this.count = count;
        return this;
    }

    public long getCount() {
        return count;
    }

    public QueryCondition addSort(String columnName) {
        return addSort(columnName, false);
    }

    public QueryCondition addSort(String columnName, boolean desc) {
        sortList.add(new SortItem(columnName, desc));
        return this;
    }

    public List<SortItem> getSortList() {
        return sortList;
    }

    @Override
    public String toString() {
        return "QueryCondition{" + restriction + ", sort=" + sortList.size() + ", skip=" + skip + ", count=" + count + "}";
    }
}
