/*
 * Converts between SQL data sets (DBTableData) and their JSON bean form under the type "sql".
 * Deserializing always builds a fresh DBTableData from the bean, derives its parameters from the
 * query text, and copies over from the previous instance only the settings the bean does not
 * carry. Serializing writes back the connection name, the query and each parameter's type, name
 * and value.
 */
package com.fr.decision.webservice.v10.datasource.dataset.processor.impl;

import com.fr.base.Parameter;
import com.fr.base.ParameterHelper;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.NameDatabaseConnection;
import com.fr.decision.webservice.bean.dataset.ParameterBean;
import com.fr.decision.webservice.bean.dataset.SQLDataSetBean;
import com.fr.file.ConnectionConfig;
import com.fr.general.GeneralUtils;
import com.fr.general.sql.SqlUtils;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;

import java.util.ArrayList;
import java.util.List;

public class SQLDataSetProcessor extends EmbedDataSetProvider<DBTableData> {
    public final static SQLDataSetProcessor KEY = new SQLDataSetProcessor();
    public static final String TYPE = "sql";

    @Override
    public String nameForTableData() {
        return TYPE;
    }

    @Override
    public Class<DBTableData> classForTableData() {
        return DBTableData.class;
    }

    /**
     * The result is always a new object, and data serves only as a source of settings that are not
     * in the JSON.
     */
    @Override
    public DBTableData deserialize(DBTableData data, JSONObject json) {
        DBTableData dbTableData = new DBTableData();

        SQLDataSetBean sqlDataSet = json.mapTo(SQLDataSetBean.class);

        dbTableData.setQuery(sqlDataSet.getQuery());
        // A connection name unknown to ConnectionConfig leaves the database unset rather than
        // pointing at a missing connection.
        if (ConnectionConfig.getInstance().getConnections().containsKey(sqlDataSet.getDatabase())) {
            dbTableData.setDatabase(new NameDatabaseConnection(sqlDataSet.getDatabase()));
        }

        // 解析参数前先取得纯 SQL 文本
        String query = SqlUtils.tryPureSqlText(sqlDataSet.getQuery());

        Parameter[] parameters = new Parameter[sqlDataSet.getParameters().size()];
        for (int i = 0; i < parameters.length; i++) {
            parameters[i] = sqlDataSet.getParameters().get(i).createParameter();
        }

        // Parameters found in the query are merged with those supplied in the bean, so
        // placeholders in the SQL end up in the parameter list.
        dbTableData.setParameters(
                ParameterHelper.analyzeAndUnionSameParameters(new String[]{query}, parameters));


        // Row limit, paging SQL, sharing and the query processor are not carried in the bean, so
        // without this copy an edit would reset them.
        if (data != null) {
            dbTableData.setMaxMemRowCount(data.getMaxMemRowCount());
            dbTableData.setPageQuerySql(data.getPageQuerySql());
            dbTableData.setShare(data.isShare());
            dbTableData.setDataQueryProcessor(data.getDataQueryProcessor());
        }

        return dbTableData;
    }

    @Override
    public JSONObject serialize(DBTableData data) {
        SQLDataSetBean bean = new SQLDataSetBean();
        // Only named connections can be expressed in the bean, so any other connection kind leaves
        // the database empty.
        if (data.getDatabase() instanceof NameDatabaseConnection) {
            bean.setDatabase(((NameDatabaseConnection) data.getDatabase()).getName());
        }
        bean.setQuery(data.getQuery());
        List<ParameterBean> tempList = new ArrayList<ParameterBean>();
        for (ParameterProvider para : data.getParameters(Calculator.createCalculator())) {
            // The value's simple class name is recorded as the parameter type, for example
            // "String" or "Integer".
            tempList.add(new ParameterBean(para.getValue().getClass().getSimpleName(), para.getName(), GeneralUtils.objectToString(para.getValue())));
        }
        bean.setParameters(tempList);
        return JSONObject.mapFrom(bean);
    }
}
