/*
 * Keeps a read position over the caller's list, which it does not copy. copy, groupBy and count
 * see only unread rows and never move the position, while close jumps to the end. count drops null
 * values, and groupBy keeps groups in first-seen order.
 */
package kd.bos.algo;

import kd.bos.dataentity.utils.ObjectConverter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Set;

/**
 * 宿主平台替身：内存中的数据集，行为字段到值的映射（SQL 结果的列名不分大小写）。
 */
public class ListDataSet implements DataSet {

    private final List<Map<String, Object>> rows;
    private int position;

    public ListDataSet(List<Map<String, Object>> rows) {
        this.rows = rows;
    }

    @Override
    public boolean hasNext() {
        return position < rows.size();
    }

    @Override
    public Row next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return new MapRow(rows.get(position++));
    }

    @Override
    public DataSet copy() {
        return new ListDataSet(new ArrayList<>(rows.subList(position, rows.size())));
    }

    @Override
    public GroupbyDataSet groupBy(String[] fields) {
        return () -> {
            Set<Map<String, Object>> groups = new LinkedHashSet<>();
            for (Map<String, Object> row : rows.subList(position, rows.size())) {
                Map<String, Object> group = new LinkedHashMap<>();
                for (String field : fields) {
                    group.put(field, new MapRow(row).get(field));
                }
                groups.add(group);
            }
            return new ListDataSet(new ArrayList<>(groups));
        };
    }

    @Override
    public int count(String field, boolean distinct) {
        List<Object> values = new ArrayList<>();
        for (Map<String, Object> row : rows.subList(position, rows.size())) {
            values.add(new MapRow(row).get(field));
        }
        values.removeIf(Objects::isNull);
        return distinct ? new LinkedHashSet<>(values).size() : values.size();
    }

    @Override
    public void close() {
        position = rows.size();
    }

    private static class MapRow implements Row {

        private final Map<String, Object> values;

        MapRow(Map<String, Object> values) {
            this.values = values;
        }

        @Override
        public Object get(String field) {
            if (values.containsKey(field)) {
                return values.get(field);
            }
            for (Map.Entry<String, Object> entry : values.entrySet()) {
                if (entry.getKey().equalsIgnoreCase(field)) {
                    return entry.getValue();
                }
            }
            throw new IllegalArgumentException("数据集没有字段 " + field);
        }

        @Override
        public String getString(String field) {
            return ObjectConverter.toStr(get(field));
        }

        @Override
        public Long getLong(String field) {
            Object value = get(field);
            return value == null ? null : ObjectConverter.toLong(value);
        }

        @Override
        public Boolean getBoolean(String field) {
            Object value = get(field);
            return value == null ? null : ObjectConverter.toBoolean(value);
        }
    }
}
