/*
 * Generic page holder with its items and a next-page flag; the no-argument form gives an empty
 * list and next false.
 */
package com.fr.decision.webservice.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of items and whether a next page follows.
 */
public class PageBean<T> {

    private List<T> items = new ArrayList<T>();
    private boolean next;

    public PageBean() {
    }

    public PageBean(List<T> items, boolean next) {
        // The given list is stored as passed, not copied, and may be null.
        this.items = items;
        this.next = next;
    }

    public List<T> getItems() {
        return items;
    }

    public boolean isNext() {
        return next;
    }
}
