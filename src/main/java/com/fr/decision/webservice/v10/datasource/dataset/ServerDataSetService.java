/*
 * Exposes server dataset operations through a lazily created singleton: listing, adding, updating
 * and deleting named table data in TableDataConfig, reading parameter names, previewing rows and
 * listing columns. Add, update, list, parameter lookup and preview of an unsaved definition go
 * through DataSetProcessorFactory, which turns a type key plus JSON into a TableData. Delete,
 * preview by saved name and column lookup read TableDataConfig directly. Both preview paths gather
 * parameter values into a name-to-value map, call DataOperator.previewTableData with the row
 * count, and share createPreviewResult to turn the result into string rows plus column names and
 * types.
 */
package com.fr.decision.webservice.v10.datasource.dataset;

import com.fr.base.Parameter;
import com.fr.base.TableData;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.data.operator.DataOperator;
import com.fr.decision.webservice.bean.dataset.DataSetBean;
import com.fr.decision.webservice.bean.dataset.DataSetColumnBean;
import com.fr.decision.webservice.bean.dataset.ParameterBean;
import com.fr.decision.webservice.bean.dataset.PreviewBean;
import com.fr.decision.webservice.bean.dataset.PreviewResultBean;
import com.fr.decision.webservice.bean.dataset.ServerDataSetBean;
import com.fr.decision.webservice.exception.dataset.DatasetConnectTimeOutException;
import com.fr.decision.webservice.exception.dataset.DatasetMemoryAlarmException;
import com.fr.decision.webservice.v10.datasource.dataset.processor.impl.DataSetProcessorFactory;
import com.fr.file.TableDataConfig;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.log.FineLoggerFactory;
import com.fr.restriction.MemoryAlarmException;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.transaction.Configurations;
import com.fr.transaction.WorkerAdaptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 数据集接口实现
 *
 */
public class ServerDataSetService {


    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile ServerDataSetService instance = null;


    public static ServerDataSetService getInstance() {

        // The outer check skips locking once the instance exists; the inner check stops two
        // threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (ServerDataSetService.class) {
                if (instance == null) {
                    instance = new ServerDataSetService();
                }
            }
        }

        return instance;
    }


    /**
     * The factory returns the beans in the reverse of the config map's iteration order.
     */
    public List<ServerDataSetBean> getAllDataSets() throws Exception {

        return DataSetProcessorFactory.getAllServerDataSets();
    }


    /**
     * If the bean's type has no registered processor the factory does nothing and raises no error;
     * an existing name raises DuplicatedNameException.
     */
    public void addServerDataSet(final ServerDataSetBean dataSetBean) throws Exception {

        DataSetProcessorFactory.addTableDataSet(dataSetBean);
    }

    public void updateServerDataSet(final ServerDataSetBean dataSetBean) throws Exception {

        DataSetProcessorFactory.updateTableDataSet(dataSetBean);
    }


    public void deleteServerDataSet(final String name) {

        // The removal runs as a Configurations.update worker on TableDataConfig, the same way the
        // factory writes new and updated datasets.
        Configurations.update(new WorkerAdaptor(TableDataConfig.class) {
            @Override
            public void run() {

                TableDataConfig.getInstance().removeTableData(name);
            }
        });
    }


    /**
     * Builds a throwaway TableData from the bean's type and JSON without saving it, so an
     * unregistered type gives null and an empty list. Parameters are read with a fresh Calculator,
     * so no request values are applied.
     */
    public List<String> getParameterNames(ServerDataSetBean bean) throws Exception {

        TableData tableData = DataSetProcessorFactory.getTableDataSet(bean.getDatasetType(), bean.getDatasetData());

        List<String> paramList = new ArrayList<String>();

        if (tableData != null) {

            ParameterProvider[] parameters = tableData.getParameters(Calculator.createCalculator());

            for (ParameterProvider param: parameters) {

                paramList.add(param.getName());
            }
        }

        return paramList;
    }


    /**
     * Previews a definition that need not be saved yet. Parameter values come from the
     * "parameters" array inside the dataset JSON, keyed by each entry's "name", so a later entry
     * with the same name overwrites an earlier one. An unregistered type returns an empty
     * PreviewResultBean.
     */
    public PreviewResultBean preview(int count, final ServerDataSetBean bean) throws Exception {

        TableData tableData = DataSetProcessorFactory.getTableDataSet(bean.getDatasetType(), bean.getDatasetData());

        if (tableData == null) {

            return new PreviewResultBean();
        }

        JSONArray parameterJsons = new JSONObject(bean.getDatasetData()).getJSONArray("parameters");

        Map<String, Object> parameters = new HashMap<String, Object>();

        // With a null array the preview runs with an empty parameter map.
        if (parameterJsons != null) {

            for (int i = 0; i < parameterJsons.length(); i++) {

                JSONObject json = parameterJsons.getJSONObject(i);

                Parameter param = Parameter.getParameterFromJson(json);

                parameters.put(json.getString("name"), param.getValue());
            }
        }

        try {

            // count is handed to the engine as the number of rows to preview.
            EmbeddedTableData embeddedTableData = DataOperator.getInstance().previewTableData(tableData, parameters, count);

            return createPreviewResult(embeddedTableData);

        } catch (MemoryAlarmException e) {

            // Only the engine's memory alarm is converted to the dataset exception type; every
            // other exception propagates unchanged.
            throw new DatasetMemoryAlarmException(e.getMessage());
        }
    }


    /**
     * Previews a saved dataset by name, taking parameter values from the request's ParameterBeans
     * rather than from the stored definition. An unknown name returns an empty PreviewResultBean.
     */
    public PreviewResultBean preview(int count, final PreviewBean bean) throws Exception {

        TableData tableData = TableDataConfig.getInstance().getTableData(bean.getDatasetName());

        if (tableData == null) {

            return new PreviewResultBean();
        }

        Map<String, Object> parameters = new HashMap<String, Object>();

        for (ParameterBean parameterBean : bean.getParameters()) {

            Parameter parameter = parameterBean.createParameter();
            parameters.put(parameter.getName(), parameter.getValue());
        }

        try {

            EmbeddedTableData embeddedTableData = DataOperator.getInstance().previewTableData(tableData, parameters, count);

            return createPreviewResult(embeddedTableData);

        } catch (MemoryAlarmException e) {

            throw new DatasetMemoryAlarmException(e.getMessage());
        }
    }

    /**
     * The dataset name is used as both the display name and the value of each entry.
     */
    public List<DataSetBean> getServerDataSetList() throws Exception {
        Set<Map.Entry<String, TableData>> tables = TableDataConfig.getInstance().getTableDatas().entrySet();
        List<DataSetBean> list = new ArrayList<DataSetBean>();
        for (Map.Entry<String, TableData> entry : tables) {
            String tableName = entry.getKey();
            DataSetBean dataSetBean = new DataSetBean();
            dataSetBean.setDataSetName(tableName);
            dataSetBean.setDataSetValue(tableName);
            list.add(dataSetBean);
        }

        return list;
    }

    /**
     * Builds a data model from the saved dataset with a fresh Calculator and reads only its column
     * names. An unknown name yields an empty list. A TableDataException while building the model
     * becomes DatasetConnectTimeOutException, while one thrown while reading names is logged and
     * the columns read so far are returned.
     */
    public List<DataSetColumnBean> getDataSetColumns(String dataSetName) throws Exception {
        List<DataSetColumnBean> columnBeans = new ArrayList<DataSetColumnBean>();
        TableData tableData = TableDataConfig.getInstance().getTableData(dataSetName);
        Calculator cal = Calculator.createCalculator();
        DataModel dm = null;
        try {
            dm = tableData == null ? null : EmbeddedTableData.embedify(tableData, cal, 0).createDataModel(cal);
        } catch (TableDataException e) {
            throw new DatasetConnectTimeOutException();
        }
        try {
            if (dm != null) {
                for (int i = 0; i < dm.getColumnCount(); i++) {
                    String columnName = dm.getColumnName(i);
                    DataSetColumnBean columnBean = new DataSetColumnBean();
                    columnBean.setDataSetValue(dataSetName);
                    columnBean.setColumnName(columnName);
                    // The column value is the zero-based column index, so the first column is 0.
                    columnBean.setColumnValue(i);
                    columnBeans.add(columnBean);
                }
            }
        } catch (TableDataException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        // The model is released after the column loop, also when a read failure was logged.
        if (dm != null) {
            dm.release();
        }
        return columnBeans;
    }

    /**
     * Every cell is turned into its toString text and null cells into "", so a row [7, null, 2.5]
     * becomes ["7", "", "2.5"]. Columns carry their name and the simple class name of their type.
     */
    private PreviewResultBean createPreviewResult(EmbeddedTableData tableData) {

        PreviewResultBean previewResultBean = new PreviewResultBean();
        List<Object[]> rows = new ArrayList<Object[]>();

        List<List> list = tableData.getRowData();

        int columnCount = tableData.getColumnCount();

        for (List objects : list) {

            // Each array is sized by the table's column count, so a row with fewer cells keeps
            // null in its trailing slots.
            Object[] data = new Object[columnCount];

            int k = 0;

            for (Object object : objects) {

                data[k++] = object != null ? object.toString() : "";
            }

            rows.add(data);
        }

        previewResultBean.setRows(rows);

        List<DataSetColumnBean> columns = new ArrayList<DataSetColumnBean>();

        for (int i = 0; i < tableData.getColumnCount(); i++) {

            String columnName = tableData.getColumnName(i);

            DataSetColumnBean columnBean = new DataSetColumnBean();
            columnBean.setColumnName(columnName);

            Class columnClass = tableData.getColumnClass(i);
            // A column with no known class is reported as "String".
            if (columnClass == null) {
                columnClass = String.class;
            }

            columnBean.setColumnType(columnClass.getSimpleName());

            columns.add(columnBean);
        }

        previewResultBean.setColumns(columns);

        return previewResultBean;
    }

}
