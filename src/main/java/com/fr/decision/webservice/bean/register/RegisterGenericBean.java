/*
 * Collects values of one type in a list. The value constructor starts the list with one item, and
 * addRegisterGenericBean appends all of another bean's values.
 */
package com.fr.decision.webservice.bean.register;

import java.util.ArrayList;
import java.util.List;

/**
 * The answers of one or more nodes to a registration question.
 */
public class RegisterGenericBean<T> {

    private List<T> data = new ArrayList<T>();

    public RegisterGenericBean() {
    }

    public RegisterGenericBean(T value) {
        data.add(value);
    }

    public void addRegisterGenericBean(RegisterGenericBean<T> bean) {
        // addAll keeps duplicates and order. A bean holding [a] that merges a bean holding [a, b]
        // ends with [a, a, b].
        data.addAll(bean.getData());
    }

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }
}
