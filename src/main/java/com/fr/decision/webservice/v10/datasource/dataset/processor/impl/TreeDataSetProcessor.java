/*
 * Converts tree (recursive) data sets, RecursionTableData, to and from JSON under the type "tree".
 * A tree data set names an original data set plus a mark field and an optional parent mark field.
 * The value -1 stands for "no parent field" in both directions. Connection and query are not in
 * the bean, so deserialization takes them from the previous instance.
 */
package com.fr.decision.webservice.v10.datasource.dataset.processor.impl;

import com.fr.data.impl.RecursionTableData;
import com.fr.decision.webservice.bean.dataset.ParameterBean;
import com.fr.decision.webservice.bean.dataset.TreeDataSetBean;
import com.fr.general.GeneralUtils;
import com.fr.json.JSONObject;
import com.fr.log.FineLoggerFactory;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;

import java.util.ArrayList;
import java.util.List;

public class TreeDataSetProcessor extends EmbedDataSetProvider<RecursionTableData> {
    public final static TreeDataSetProcessor KEY = new TreeDataSetProcessor();
    public static final String TYPE = "tree";
    /**
     * Sentinel for an absent parent mark field. serialize writes it when the stored value is not
     * an integer, and deserialize skips setting the parent field when it sees it.
     */
    public final static int DEFAULT_FIELD = -1;

    @Override
    public String nameForTableData() {
        return TYPE;
    }

    @Override
    public Class<RecursionTableData> classForTableData() {
        return RecursionTableData.class;
    }

    @Override
    public RecursionTableData deserialize(RecursionTableData data, JSONObject json) {
        RecursionTableData recursionTableData = new RecursionTableData();
        TreeDataSetBean bean = json.mapTo(TreeDataSetBean.class);
        recursionTableData.setOriginalTableDataName(bean.getOriginalTableDataName());
        recursionTableData.setMarkFieldName(bean.getMarkFieldName());
        // The field index is stored as its decimal string, for example 2 becomes "2".
        recursionTableData.setMarkFields(String.valueOf(bean.getMarkField()));
        if (bean.getParentmarkField() != DEFAULT_FIELD){
            recursionTableData.setParentmarkFieldName(bean.getParentmarkFieldName());
            recursionTableData.setParentmarkFields(String.valueOf(bean.getParentmarkField()));
        }
        // Connection and query are copied from the old instance because the bean does not carry
        // them.
        if (data != null){
            recursionTableData.setCon(data.getCon());
            recursionTableData.setQuery(data.getQuery());
        }
        return recursionTableData;
    }

    @Override
    public JSONObject serialize(RecursionTableData data) {
        TreeDataSetBean bean = new TreeDataSetBean();
        bean.setOriginalTableDataName(data.getOriginalTableDataName());
        bean.setMarkFieldName(data.getMarkFieldName());
        bean.setMarkField(data.getMarkFieldIndex());
        bean.setParentmarkFieldName(data.getParentmarkFieldName());
        // Any parse failure, including a missing value, becomes DEFAULT_FIELD. Deserializing that
        // JSON therefore leaves the parent field unset.
        try {
            bean.setParentmarkField(Integer.parseInt(data.getParentmarkFields()));
        } catch (Throwable e) {
            bean.setParentmarkField(DEFAULT_FIELD);
        }

        List<ParameterBean> tempList = new ArrayList<ParameterBean>();
        ParameterProvider[] parametersProvider = new ParameterProvider[0];
        // If parameters cannot be computed, the error is logged and serialization continues with
        // an empty parameter list.
        try {
            parametersProvider = data.getParameters(Calculator.createCalculator());
        } catch (Throwable e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }

        for (ParameterProvider parameterProvider : parametersProvider) {
            // Unlike the other processors, no parameter type is recorded here, only the name and
            // the value as a string.
            tempList.add(new ParameterBean(parameterProvider.getName(), GeneralUtils.objectToString(parameterProvider.getValue())));
        }

        bean.setParameters(tempList);

        return JSONObject.mapFrom(bean);
    }
}
