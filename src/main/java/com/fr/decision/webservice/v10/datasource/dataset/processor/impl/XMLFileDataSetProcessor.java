/*
 * Converts XML table data to and from JSON through FileDataSetBean. serialize copies the file
 * path, marks the type as xml, derives the source through FileDataSetProcessor.toSource and lists
 * the parameters as type name, name and value text. deserialize ignores the old data and builds a
 * new XMLTableData from the bean.
 */
package com.fr.decision.webservice.v10.datasource.dataset.processor.impl;

import com.fr.base.Parameter;
import com.fr.base.ParameterHelper;
import com.fr.data.impl.XMLTableData;
import com.fr.decision.webservice.bean.dataset.FileDataSetBean;
import com.fr.decision.webservice.bean.dataset.ParameterBean;
import com.fr.general.GeneralUtils;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;

import java.util.ArrayList;
import java.util.List;

/**
 * XML file data sets, a data set type of their own: the root's child elements are the rows.
 */
public class XMLFileDataSetProcessor extends EmbedDataSetProvider<XMLTableData> {
    /**
     * Shared instance; TYPE is both the registered table data name and the file type written into
     * serialized beans.
     */
    public static final XMLFileDataSetProcessor KEY = new XMLFileDataSetProcessor();
    public static final String TYPE = "xml";

    @Override
    public Class<XMLTableData> classForTableData() {
        return XMLTableData.class;
    }

    @Override
    public String nameForTableData() {
        return TYPE;
    }

    @Override
    public JSONObject serialize(XMLTableData data) {
        FileDataSetBean bean = new FileDataSetBean();
        bean.setFilePath(data.getFilePath());
        bean.setFileType(TYPE);
        // Uses the path just stored on the bean, so source and file path always come from the same
        // value.
        bean.setSource(FileDataSetProcessor.toSource(bean.getFilePath()));
        List<ParameterBean> parameters = new ArrayList<ParameterBean>();
        // The parameters are evaluated with a fresh calculator, so no session values are present.
        for (Parameter parameter : data.getParameters(Calculator.createCalculator())) {
            // The type is the simple class name of the current value; for example, a String value
            // gives "String" and its text from GeneralUtils.objectToString.
            parameters.add(new ParameterBean(parameter.getValue().getClass().getSimpleName(), parameter.getName(),
                    GeneralUtils.objectToString(parameter.getValue())));
        }
        bean.setParameters(parameters);
        return JSONObject.mapFrom(bean);
    }

    @Override
    public XMLTableData deserialize(XMLTableData old, JSONObject json) {
        // Only the bean's file path and parameters are used; the old data passed in is not
        // consulted.
        FileDataSetBean bean = json.mapTo(FileDataSetBean.class);
        XMLTableData data = new XMLTableData();
        data.setFilePath(bean.getFilePath());
        // An empty parameter list gives a zero-length array.
        Parameter[] parameters = new Parameter[bean.getParameters().size()];
        for (int i = 0; i < parameters.length; i++) {
            parameters[i] = bean.getParameters().get(i).createParameter();
        }
        // The bean's parameters are passed to ParameterHelper together with the file path, and its
        // result becomes the data set's parameters.
        data.setParams(ParameterHelper.analyzeAndUnionSameParameters(new String[]{bean.getFilePath()}, parameters));
        return data;
    }
}
