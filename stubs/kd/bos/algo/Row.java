/*
 * Implemented by ListDataSet.MapRow.
 */
package kd.bos.algo;

/**
 * 宿主平台替身：数据集的一行。
 */
public interface Row {

    Object get(String field);

    String getString(String field);

    Long getLong(String field);

    Boolean getBoolean(String field);
}
