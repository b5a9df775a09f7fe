/*
 * Keeps a registry from dataset type keys to UniversalServerTableDataProvider processors and uses
 * it to convert between ServerDataSetBean JSON and TableData held in TableDataConfig. Add and
 * update look up the processor by the bean's type, check for name clashes, deserialize the JSON,
 * and write the config inside Configurations.update. Listing goes the other way, matching each
 * stored TableData by exact class to a processor that serializes it. init must run before any
 * lookup can succeed, and reset empties the registry.
 */
package com.fr.decision.webservice.v10.datasource.dataset.processor.impl;

import com.fr.base.TableData;
import com.fr.decision.ExtraDecisionClassManager;
import com.fr.decision.fun.UniversalServerTableDataProvider;
import com.fr.decision.webservice.bean.dataset.ServerDataSetBean;
import com.fr.decision.webservice.exception.dataset.DataSetNotExistException;
import com.fr.decision.webservice.exception.general.DuplicatedNameException;
import com.fr.event.Event;
import com.fr.event.EventDispatcher;
import com.fr.event.Listener;
import com.fr.file.TableDataConfig;
import com.fr.json.JSONObject;
import com.fr.log.FineLoggerFactory;
import com.fr.plugin.context.PluginContext;
import com.fr.plugin.observer.PluginEventType;
import com.fr.plugin.solution.sandbox.collection.PluginSandboxCollections;
import com.fr.stable.Filter;
import com.fr.transaction.Configurations;
import com.fr.transaction.WorkerAdaptor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class DataSetProcessorFactory {

    /**
     * Shared by every static method here and changed at runtime by the plugin listeners set up in
     * init.
     */
    private static final Map<String, UniversalServerTableDataProvider> processors = PluginSandboxCollections.newSandboxMap();

    /**
     * A type with no registered processor makes this a silent no-op. The name is checked against
     * the saved datasets before anything is deserialized or written.
     */
    public static void addTableDataSet(final ServerDataSetBean dataSetBean) throws Exception {

        if (processors.containsKey(dataSetBean.getDatasetType())) {

            if (TableDataConfig.getInstance().getTableData(dataSetBean.getDatasetName()) != null) {

                throw new DuplicatedNameException();
            }

            JSONObject jsonObject = new JSONObject(dataSetBean.getDatasetData());

            // null is passed as the old table data because this is a new dataset.
            final TableData tableData = processors.get(dataSetBean.getDatasetType()).deserialize(null, jsonObject);

            Configurations.update(new WorkerAdaptor(TableDataConfig.class) {
                @Override
                public void run() {

                    TableDataConfig.getInstance().addTableData(dataSetBean.getDatasetName(), tableData);
                }
            });
        }
    }

    /**
     * datasetId is the name the dataset is stored under now and datasetName the name it should
     * have afterwards. The duplicate check applies only to a rename, so saving under the same name
     * is allowed.
     */
    public static void updateTableDataSet(final ServerDataSetBean dataSetBean) throws Exception {

        if (processors.containsKey(dataSetBean.getDatasetType())) {

            TableData oldTableData = TableDataConfig.getInstance().getTableData(dataSetBean.getDatasetId());

            if (oldTableData == null) {

                throw new DataSetNotExistException();
            }

            if (!Objects.equals(dataSetBean.getDatasetId(), dataSetBean.getDatasetName()) &&
                    TableDataConfig.getInstance().getTableData(dataSetBean.getDatasetName()) != null) {

                throw new DuplicatedNameException();
            }

            // The stored instance is passed as the old table data so the processor can reuse it.
            final TableData tableData = processors.get(dataSetBean.getDatasetType()).deserialize(oldTableData, new JSONObject(dataSetBean.getDatasetData()));

            Configurations.update(new WorkerAdaptor(TableDataConfig.class) {
                @Override
                public void run() {
                    // Removing under the old name before adding under the new one turns a rename
                    // into a move; when both names are equal the entry is replaced in place.
                    TableDataConfig.getInstance().removeTableData(dataSetBean.getDatasetId());
                    TableDataConfig.getInstance().addTableData(dataSetBean.getDatasetName(), tableData);
                }
            });
        }
    }

    public static List<ServerDataSetBean> getAllServerDataSets() throws Exception {

        List<ServerDataSetBean> dataSetBeans = new ArrayList<ServerDataSetBean>();

        for (Map.Entry<String, TableData> entry : TableDataConfig.getInstance().getTableDatas().entrySet()) {

            dataSetBeans.add(getServerDataSetBean(entry.getKey(), entry.getValue()));
        }

        // Reversing puts the last entry of the config map's iteration first.
        Collections.reverse(dataSetBeans);

        return dataSetBeans;
    }

    /**
     * Matches processors by exact class equality, so a subclass of a provider's class is not
     * matched, and the first match in map iteration wins. A serialize failure is logged and the
     * bean keeps an empty data string. With no match, only the name is set.
     */
    public static ServerDataSetBean getServerDataSetBean(String name, TableData tableData) {

        for (UniversalServerTableDataProvider processor : processors.values()) {

            if (processor.classForTableData() == tableData.getClass()) {

                ServerDataSetBean bean = new ServerDataSetBean();

                try {

                    bean.setDatasetData(processor.serialize(tableData).toString());

                } catch (Exception e) {

                    FineLoggerFactory.getLogger().error(e.getMessage(), e);
                    bean.setDatasetData("");
                }

                bean.setDatasetName(name);
                // The type comes from nameForTableData, not the registry key:
                // ExcelFileDataSetProcessor is registered as "excel" but reports "file".
                bean.setDatasetType(processor.nameForTableData());

                return bean;
            }
        }

        return new ServerDataSetBean(name);
    }

    /**
     * Returns null for an unregistered type, which callers treat as "nothing to show".
     */
    public static TableData getTableDataSet(String type, String json) throws Exception {

        if (processors.containsKey(type)) {

            return processors.get(type).deserialize(null, new JSONObject(json));
        }

        return null;
    }

    /**
     * Built-in processors are registered first, and extra providers with the same name then
     * replace them. Plugins started later only add names that are not yet taken, and a stopping
     * plugin removes only the names still held by its own processors.
     */
    public static void init() {

        processors.put("sql", SQLDataSetProcessor.KEY);
        processors.put("tree", TreeDataSetProcessor.KEY);
        processors.put("file", FileDataSetProcessor.KEY);
        processors.put("txt", TextFileDataSetProcessor.KEY);
        processors.put("excel", ExcelFileDataSetProcessor.KEY);
        processors.put("xml", XMLFileDataSetProcessor.KEY);

        for (UniversalServerTableDataProvider extraProcessor : (Set<UniversalServerTableDataProvider>) (Set) ExtraDecisionClassManager.getInstance().getArray("UniversalServerTableDataProvider")) {

            processors.put(extraProcessor.nameForTableData(), extraProcessor);
        }

        // Limits both listeners to plugins whose runtime declares UniversalServerTableDataProvider
        // entries.
        Filter<PluginContext> filter = new Filter<PluginContext>() {

            @Override
            public boolean accept(PluginContext context) {

                return context.getRuntime().contain("UniversalServerTableDataProvider");
            }
        };

        EventDispatcher.listen(PluginEventType.AfterRun, new Listener<PluginContext>() {
            @Override
            public void on(Event event, PluginContext pluginContext) {

                // putIfAbsent-style check: a plugin cannot replace a built-in or an already
                // registered processor with the same name.
                for (UniversalServerTableDataProvider processor : (Set<UniversalServerTableDataProvider>) (Set) pluginContext.getRuntime().get("UniversalServerTableDataProvider")) {

                    if (!processors.containsKey(processor.nameForTableData())) {

                        processors.put(processor.nameForTableData(), processor);
                    }
                }
            }
        }, filter);

        EventDispatcher.listen(PluginEventType.BeforeStop, new Listener<PluginContext>() {
            @Override
            public void on(Event event, PluginContext pluginContext) {

                for (UniversalServerTableDataProvider processor : (Set<UniversalServerTableDataProvider>) (Set) pluginContext.getRuntime().get("UniversalServerTableDataProvider")) {

                    processors.remove(processor.nameForTableData(), processor);
                }
            }
        }, filter);
    }

    /**
     * After clearing, type lookups find nothing until processors are put again, for example by
     * init or a plugin start.
     */
    public static void reset() {

        processors.clear();
    }
}
