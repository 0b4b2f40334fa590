/*
 * Built lazily by groupBy.
 */
package kd.bos.algo;

/**
 * 宿主平台替身：分组中的数据集，finish() 给出各分组字段的不同取值组合。
 */
public interface GroupbyDataSet {

    DataSet finish();
}
