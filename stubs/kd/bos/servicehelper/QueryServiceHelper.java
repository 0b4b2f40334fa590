package kd.bos.servicehelper;

import kd.bos.algo.DataSet;
import kd.bos.algo.ListDataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

import java.util.List;
import java.util.Map;

/**
 * 宿主平台替身：平铺查询服务。结果行的类型名为 PlainObject，键为所选字段串。
 */
public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        return query(entityName, selectFields, filters, null, -1);
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBy) {
        return query(entityName, selectFields, filters, orderBy, -1);
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBy,
                                                int top) {
        List<Map<String, Object>> rows = DataStore.query(entityName, selectFields, filters, orderBy, top);
        DynamicObjectType rowType = DynamicObjectType.plain(DataStore.selectKeys(selectFields));
        DynamicObjectCollection result = new DynamicObjectCollection(rowType);
        for (Map<String, Object> row : rows) {
            DynamicObject object = new DynamicObject(rowType);
            row.forEach(object::set);
            result.add(object);
        }
        return result;
    }

    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entityName, selectFields, filters, null, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
                                       String orderBy) {
        return new ListDataSet(DataStore.query(entityName, selectFields, filters, orderBy, -1));
    }

}
