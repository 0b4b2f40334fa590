package kd.bos.algo;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 宿主平台替身：数据集的一行。
 */
public interface Row {

    Object get(String field);

    String getString(String field);

    Long getLong(String field);

    Integer getInteger(String field);

    Boolean getBoolean(String field);

    BigDecimal getBigDecimal(String field);

    Date getDate(String field);
}
