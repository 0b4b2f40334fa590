/*
 * Iterating consumes the set.
 */
package kd.bos.algo;

import java.util.Iterator;

/**
 * 宿主平台替身：只进的数据集。
 */
public interface DataSet extends Iterator<Row>, Iterable<Row>, AutoCloseable {

    DataSet copy();

    GroupbyDataSet groupBy(String[] fields);

    int count(String field, boolean distinct);

    @Override
    void close();

    @Override
    default Iterator<Row> iterator() {
        return this;
    }
}
