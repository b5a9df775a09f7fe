// Replacement for the framework's server data set configuration: named data sets held in memory.
package com.fr.file;

import com.fr.base.TableData;
import com.fr.config.Configuration;

import java.util.LinkedHashMap;
import java.util.Map;

public class TableDataConfig extends Configuration {

    private static final TableDataConfig INSTANCE = new TableDataConfig();

    private final Map<String, TableData> tableDatas = new LinkedHashMap<String, TableData>();

    public static TableDataConfig getInstance() {
        return INSTANCE;
    }

    public synchronized TableData getTableData(String name) {
        return tableDatas.get(name);
    }

    public synchronized Map<String, TableData> getTableDatas() {
        return new LinkedHashMap<String, TableData>(tableDatas);
    }

    public synchronized void addTableData(String name, TableData tableData) {
        tableDatas.put(name, tableData);
    }

    public synchronized void removeTableData(String name) {
        tableDatas.remove(name);
    }
}
