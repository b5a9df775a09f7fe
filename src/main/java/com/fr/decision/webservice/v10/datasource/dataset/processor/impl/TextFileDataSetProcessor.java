/*
 * Handles delimited text files as file data sets. It registers itself under "txt" with
 * FileDataSetProcessor so that the base dispatcher and getTypeByExtension route ".txt" files here.
 * Serialization writes the file settings, the "txt" file type and whether the path is a URL or a
 * local file. Deserialization rebuilds a TextTableData and derives its parameters from
 * placeholders in the file path.
 */
package com.fr.decision.webservice.v10.datasource.dataset.processor.impl;

import com.fr.base.Parameter;
import com.fr.base.ParameterHelper;
import com.fr.data.impl.TextTableData;
import com.fr.decision.webservice.bean.dataset.ParameterBean;
import com.fr.decision.webservice.bean.dataset.TextDataSetBean;
import com.fr.general.GeneralUtils;
import com.fr.json.JSONObject;
import com.fr.plugin.solution.sandbox.collection.PluginSandboxCollections;
import com.fr.script.Calculator;

import java.util.ArrayList;
import java.util.List;

public class TextFileDataSetProcessor extends FileDataSetProcessor<TextTableData> {
    public final static TextFileDataSetProcessor KEY = new TextFileDataSetProcessor();
    public static final String TYPE = "file";
    public static final String FILE_TYPE = "txt";

    /**
     * Holds the extensions this processor claims. getExtensionList returns this same list.
     */
    private static final List<String> extensions = PluginSandboxCollections.newSandboxList();
    static {
        FileDataSetProcessor.registry(FILE_TYPE, KEY);
        extensions.add(FILE_TYPE);
    }

    @Override
    public Class<TextTableData> classForTableData() {
        return TextTableData.class;
    }

    @Override
    public String nameForTableData() {
        return TYPE;
    }

    @Override
    public JSONObject serialize(TextTableData data) {
        TextDataSetBean bean = new TextDataSetBean();
        bean.setFilePath(data.getFilePath());
        bean.setCharset(data.getCharset());
        bean.setDelimiter(data.getDelimiter());
        bean.setIgnoreOneMoreDelimiter(data.isIgnoreOneMoreDelimiter());
        bean.setNeedColumnName(data.needColumnName());
        // The "txt" file type is written so that FileDataSetProcessor.deserialize can dispatch the
        // JSON back to this processor.
        bean.setFileType(FILE_TYPE);
        // Stores 2 for a URL path and 1 for a local file path.
        bean.setSource(toSource(bean.getFilePath()));
        List<ParameterBean> tempList = new ArrayList<ParameterBean>();
        for (Parameter para : data.getParameters(Calculator.createCalculator())) {
            tempList.add(new ParameterBean(para.getValue().getClass().getSimpleName(), para.getName(), GeneralUtils.objectToString(para.getValue())));
        }
        bean.setParameters(tempList);
        return JSONObject.mapFrom(bean);
    }

    @Override
    public TextTableData deserialize(TextTableData data, JSONObject json) {
        TextTableData textTableData = new TextTableData();
        TextDataSetBean bean = json.mapTo(TextDataSetBean.class);
        textTableData.setFilePath(bean.getFilePath());
        textTableData.setDelimiter(bean.getDelimiter());
        textTableData.setCharset(bean.getCharset());
        textTableData.setIgnoreOneMoreDelimiter(bean.isIgnoreOneMoreDelimiter());
        textTableData.setNeedColumnName(bean.isNeedColumnName());

        Parameter[] params = new Parameter[bean.getParameters().size()];
        for (int i = 0; i < params.length; i++) {
            params[i] = bean.getParameters().get(i).createParameter();
        }
        // Only the file path is scanned for parameter placeholders, and these are merged with the
        // bean's parameters.
        textTableData.setParams(ParameterHelper.analyzeAndUnionSameParameters(new String[] { bean.getFilePath() }, params));
        return textTableData;
    }

    @Override
    public List<String> getExtensionList() {
        return extensions;
    }
}
