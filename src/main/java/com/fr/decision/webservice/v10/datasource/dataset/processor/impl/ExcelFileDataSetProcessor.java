/*
 * Converts Excel file table data to and from the JSON form used by the dataset web service and
 * registers itself as the "excel" file type when the class loads. serialize copies the column-name
 * flag, file path, derived source and parameters into an ExcelDataSetBean. deserialize always
 * builds a fresh ExcelTableData from that bean and combines the submitted parameters with the file
 * path through ParameterHelper.
 */
package com.fr.decision.webservice.v10.datasource.dataset.processor.impl;

import com.fr.base.Parameter;
import com.fr.base.ParameterHelper;
import com.fr.data.impl.ExcelTableData;
import com.fr.decision.webservice.bean.dataset.ExcelDataSetBean;
import com.fr.decision.webservice.bean.dataset.ParameterBean;
import com.fr.general.GeneralUtils;
import com.fr.json.JSONObject;
import com.fr.plugin.solution.sandbox.collection.PluginSandboxCollections;
import com.fr.script.Calculator;

import java.util.ArrayList;
import java.util.List;

/**
 * this is a register too.
 */
public class ExcelFileDataSetProcessor extends FileDataSetProcessor<ExcelTableData> {

    /**
     * KEY is declared above the static block, so it is already set when the block registers it.
     */
    public static final ExcelFileDataSetProcessor KEY = new ExcelFileDataSetProcessor();

    public static final String TYPE = "file";

    public static final String FILE_TYPE = "excel";

    private static final String EXTENSION_XLS = "xls";

    private static final String EXTENSION_XLSX = "xlsx";

    /**
     * Filled once in the static block, xlsx before xls.
     */
    private static final List<String> extensions = PluginSandboxCollections.newSandboxList();

    static {

        FileDataSetProcessor.registry(FILE_TYPE, KEY);

        extensions.add(EXTENSION_XLSX);
        extensions.add(EXTENSION_XLS);
    }

    @Override
    public Class<ExcelTableData> classForTableData() {
        return ExcelTableData.class;
    }

    @Override
    public String nameForTableData() {
        return TYPE;
    }

    @Override
    public JSONObject serialize(ExcelTableData tableData) {

        ExcelDataSetBean bean = new ExcelDataSetBean();

        bean.setNeedColumnName(tableData.needColumnName());
        bean.setFilePath(tableData.getFilePath());
        bean.setFileType(FILE_TYPE);
        // The source is derived from the path through the inherited toSource.
        bean.setSource(toSource(bean.getFilePath()));
        List<ParameterBean> parameters = new ArrayList<ParameterBean>();

        for (Parameter parameter : tableData.getParameters(Calculator.createCalculator())) {

            // The parameter type recorded is the simple class name of its current value, and the
            // value is stored as text.
            ParameterBean parameterBean = new ParameterBean(parameter.getValue().getClass().getSimpleName(),
                    parameter.getName(), GeneralUtils.objectToString(parameter.getValue()));
            parameters.add(parameterBean);
        }

        bean.setParameters(parameters);

        return JSONObject.mapFrom(bean);
    }


    @Override
    public ExcelTableData deserialize(ExcelTableData old, JSONObject jsonObj) {

        // A new instance is built every time; the old instance is not read, so only what the JSON
        // carries survives an update.
        ExcelTableData tableData = new ExcelTableData();

        ExcelDataSetBean bean = jsonObj.mapTo(ExcelDataSetBean.class);

        tableData.setFilePath(bean.getFilePath());
        tableData.setNeedColumnName(bean.isNeedColumnName());

        Parameter[] parameters = new Parameter[bean.getParameters().size()];

        for (int i = 0; i < parameters.length; i++) {
            parameters[i] = bean.getParameters().get(i).createParameter();
        }

        // The file path is passed along with the submitted parameters, so parameters are analyzed
        // and unioned by name with those in the path.
        tableData.setParams(ParameterHelper.analyzeAndUnionSameParameters(new String[]{bean.getFilePath()}, parameters));

        return tableData;
    }

    @Override
    public List<String> getExtensionList() {
        // Returns the shared list itself, so callers see and can change the registered extensions.
        return extensions;
    }
}
