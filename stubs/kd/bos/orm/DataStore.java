package kd.bos.orm;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.dataentity.metadata.DynamicProperty;
import kd.bos.dataentity.utils.ObjectConverter;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 宿主平台替身：内存中的业务数据库。按实体、主键保存对象的深拷贝（引用存主键，读出时再解析），
 * 供保存、加载与查询服务使用。
 */
public final class DataStore {

    private static final int REFERENCE_DEPTH = 3;
    private static final Map<String, Map<Object, Map<String, Object>>> RECORDS = new HashMap<>();

    private DataStore() {
    }

    /**
     * 清空全部数据（宿主重新准备数据时用）。
     */
    public static synchronized void clear() {
        RECORDS.clear();
    }

    public static synchronized Object[] save(DynamicObject[] objects) {
        for (DynamicObject object : objects) {
            DynamicObjectType type = object.getDataEntityType();
            Map<String, Object> record = write(object, type.getAlias() == null ? type.getName() : type.getAlias());
            RECORDS.computeIfAbsent(type.getName(), k -> new LinkedHashMap<>()).put(key(type, object.getPkValue()), record);
        }
        return objects;
    }

    /**
     * 引用属性的值：库中对象的拷贝，库中没有时为只有主键的对象。
     */
    public static synchronized DynamicObject reference(String entityName, Object pk) {
        return reference(entityName, pk, 0);
    }

    public static synchronized DynamicObject loadByPk(String entityName, Object pk) {
        DynamicObjectType type = EntityMetadataCache.getDataEntityType(entityName);
        Map<String, Object> record = records(entityName).get(key(type, pk));
        return record == null ? null : read(type, record, 0);
    }

    public static synchronized List<DynamicObject> load(String entityName, QFilter[] filters, String orderBy) {
        DynamicObjectType type = EntityMetadataCache.getDataEntityType(entityName);
        Set<String> entries = entries(type, filterPaths(filters));
        List<DynamicObject> result = new ArrayList<>();
        for (Map<String, Object> record : records(entityName).values()) {
            DynamicObject object = read(type, record, 0);
            if (combinations(object, entries).stream().anyMatch(combo -> matches(object, combo, filters))) {
                result.add(object);
            }
        }
        result.sort(order(orderBy, (object, field) -> valueOf(object, Collections.emptyMap(), field)));
        return result;
    }

    /**
     * 平铺查询：每个分录行组合一行，键为所选字段串（或其别名）。
     */
    public static synchronized List<Map<String, Object>> query(String entityName, String selectFields, QFilter[] filters,
                                                               String orderBy, int top) {
        DynamicObjectType type = EntityMetadataCache.getDataEntityType(entityName);
        Map<String, String> select = parseSelect(selectFields);
        List<String> paths = new ArrayList<>(select.values());
        paths.addAll(filterPaths(filters));
        Set<String> entries = entries(type, paths);
        List<Object[]> matched = new ArrayList<>();
        for (Map<String, Object> record : records(entityName).values()) {
            DynamicObject object = read(type, record, 0);
            for (Map<String, DynamicObject> combo : combinations(object, entries)) {
                if (matches(object, combo, filters)) {
                    matched.add(new Object[]{object, combo});
                }
            }
        }
        matched.sort(order(orderBy, (pair, field) -> valueOf((DynamicObject) pair[0], (Map<String, DynamicObject>) pair[1], field)));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Object[] pair : matched) {
            if (top >= 0 && rows.size() >= top) {
                break;
            }
            Map<String, Object> row = new LinkedHashMap<>();
            select.forEach((key, path) -> row.put(key, valueOf((DynamicObject) pair[0], (Map<String, DynamicObject>) pair[1], path)));
            rows.add(row);
        }
        return rows;
    }

    /**
     * 结果行的键：所选字段串，或 "字段 as 别名" 的别名。
     */
    public static List<String> selectKeys(String selectFields) {
        return new ArrayList<>(parseSelect(selectFields).keySet());
    }

    private static Map<String, String> parseSelect(String selectFields) {
        Map<String, String> select = new LinkedHashMap<>();
        for (String item : selectFields.split(",")) {
            String[] parts = item.trim().split("(?i)\\s+as\\s+");
            if (!parts[0].isEmpty()) {
                select.put(parts.length > 1 ? parts[1].trim() : parts[0], parts[0]);
            }
        }
        return select;
    }

    private static Map<Object, Map<String, Object>> records(String entityName) {
        return RECORDS.getOrDefault(entityName, Collections.emptyMap());
    }

    private static Object key(DynamicObjectType type, Object pk) {
        return type.getProperty("id").getValueType() == String.class ? ObjectConverter.toStr(pk) : ObjectConverter.toLong(pk);
    }

    private static boolean isEmptyPk(Object pk) {
        return pk == null || "".equals(pk) || pk instanceof Number && ((Number) pk).longValue() == 0L;
    }

    private static Map<String, Object> write(DynamicObject object, String table) {
        if (isEmptyPk(object.getPkValue())) {
            object.set("id", DB.genLongId(table));
        }
        Map<String, Object> record = new HashMap<>();
        for (DynamicProperty property : object.getDataEntityType().getProperties().values()) {
            Object value = object.get(property.getName());
            if (property.getKind() == DynamicProperty.Kind.REF) {
                value = value == null ? null : ((DynamicObject) value).getPkValue();
            } else if (property.getKind() == DynamicProperty.Kind.ENTRY) {
                List<Map<String, Object>> rows = new ArrayList<>();
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    rows.add(write(row, property.getName()));
                }
                value = rows;
            }
            record.put(property.getName(), value);
        }
        return record;
    }

    private static DynamicObject read(DynamicObjectType type, Map<String, Object> record, int depth) {
        DynamicObject object = new DynamicObject(type);
        for (DynamicProperty property : type.getProperties().values()) {
            Object value = record.get(property.getName());
            if (property.getKind() == DynamicProperty.Kind.ENTRY) {
                DynamicObjectCollection rows = object.getDynamicObjectCollection(property.getName());
                for (Map<String, Object> row : (List<Map<String, Object>>) value) {
                    rows.add(read(property.getEntryType(), row, depth));
                }
            } else if (property.getKind() == DynamicProperty.Kind.REF) {
                object.set(property.getName(), value == null ? null : reference(property.getRefEntity(), value, depth + 1));
            } else {
                object.set(property.getName(), value);
            }
        }
        return object;
    }

    private static DynamicObject reference(String entityName, Object pk, int depth) {
        DynamicObjectType type = EntityMetadataCache.getDataEntityType(entityName);
        Map<String, Object> record = records(entityName).get(key(type, pk));
        if (record != null && depth <= REFERENCE_DEPTH) {
            return read(type, record, depth);
        }
        DynamicObject object = new DynamicObject(type);
        object.set("id", pk);
        return object;
    }

    private static List<String> filterPaths(QFilter[] filters) {
        List<String> paths = new ArrayList<>();
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null) {
                    paths.addAll(filter.getPropertyPaths());
                }
            }
        }
        return paths;
    }

    private static Set<String> entries(DynamicObjectType type, List<String> paths) {
        Set<String> entries = new LinkedHashSet<>();
        for (String path : paths) {
            DynamicProperty property = type.getProperty(path.split("\\.")[0]);
            if (property != null && property.getKind() == DynamicProperty.Kind.ENTRY) {
                entries.add(property.getName());
            }
        }
        return entries;
    }

    private static List<Map<String, DynamicObject>> combinations(DynamicObject object, Set<String> entries) {
        List<Map<String, DynamicObject>> combos = new ArrayList<>();
        combos.add(new HashMap<>());
        for (String entry : entries) {
            DynamicObjectCollection rows = object.getDynamicObjectCollection(entry);
            List<Map<String, DynamicObject>> next = new ArrayList<>();
            for (Map<String, DynamicObject> combo : combos) {
                for (DynamicObject row : rows.isEmpty() ? Collections.<DynamicObject>singletonList(null) : rows) {
                    Map<String, DynamicObject> extended = new HashMap<>(combo);
                    extended.put(entry, row);
                    next.add(extended);
                }
            }
            combos = next;
        }
        return combos;
    }

    private static boolean matches(DynamicObject object, Map<String, DynamicObject> combo, QFilter[] filters) {
        return filters == null || Arrays.stream(filters)
                .allMatch(filter -> filter == null || filter.test(path -> valueOf(object, combo, path)));
    }

    private static Object valueOf(DynamicObject object, Map<String, DynamicObject> combo, String path) {
        String[] parts = path.split("\\.", 2);
        Object value;
        if (combo.containsKey(parts[0])) {
            DynamicObject row = combo.get(parts[0]);
            value = row == null ? null : parts.length == 1 ? row.getPkValue() : row.get(parts[1]);
        } else {
            value = object.get(path);
        }
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
    }

    private static <T> Comparator<T> order(String orderBy, java.util.function.BiFunction<T, String, Object> valueOf) {
        Comparator<T> comparator = (a, b) -> 0;
        if (orderBy == null) {
            return comparator;
        }
        for (String item : orderBy.split(",")) {
            String[] parts = item.trim().split("\\s+");
            if (parts[0].isEmpty()) {
                continue;
            }
            boolean desc = parts.length > 1 && "desc".equalsIgnoreCase(parts[1]);
            Comparator<T> byField = (a, b) -> ObjectConverter.compare(valueOf.apply(a, parts[0]), valueOf.apply(b, parts[0]));
            comparator = comparator.thenComparing(desc ? byField.reversed() : byField);
        }
        return comparator;
    }
}
