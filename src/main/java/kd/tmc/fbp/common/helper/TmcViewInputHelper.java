/*
 * Writes a value into the data model between beginInit and endInit, for a header field or for an
 * entry row.
 */
package kd.tmc.fbp.common.helper;

import kd.bos.entity.datamodel.IDataModel;

/**
 * 界面赋值：赋值时不触发值改变处理。
 */
public class TmcViewInputHelper {

    public static void setValWithoutDataChanged(IDataModel model, String field, Object value) {
        model.beginInit();
        model.setValue(field, value);
        model.endInit();
    }

    /**
     * row picks the entry row whose field is set.
     */
    public static void setValWithoutDataChanged(IDataModel model, String field, Object value, int row) {
        model.beginInit();
        model.setValue(field, value, row);
        model.endInit();
    }
}
