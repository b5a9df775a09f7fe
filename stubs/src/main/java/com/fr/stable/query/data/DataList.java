// Replacement for the framework's paged result: one page of items and the total count.
package com.fr.stable.query.data;

import java.util.ArrayList;
import java.util.List;

public class DataList<T> {

    private List<T> list = new ArrayList<T>();
    private long totalCount;

    public List<T> getList() {
        return list;
    }

    public DataList<T> list(List<T> list) {
        this.list = list == null ? new ArrayList<T>() : list;
        return this;
    }

    public long getTotalCount() {
        return totalCount;
    }

    public DataList<T> totalCount(long totalCount) {
        this.totalCount = totalCount;
        return this;
    }

    public boolean isEmpty() {
        return list.isEmpty();
    }
}
