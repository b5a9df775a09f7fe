// Replacement for the framework's paged result: one page of items and the total count. It reads as the list of
// the page; as JSON it is an object with the list and the total count.
package com.fr.stable.query.data;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

@JsonFormat(shape = JsonFormat.Shape.OBJECT)
public class DataList<T> extends AbstractList<T> {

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

    @Override
    public T get(int index) {
        return list.get(index);
    }

    @Override
    public int size() {
        return list.size();
    }
}
