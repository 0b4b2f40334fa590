/*
 * Shared write helpers for the value-mapping strategies. One helper writes a value into a field of
 * a target DynamicObject; the other writes into a page IDataModel, either as a head field or at a
 * given entry row. Each helper logs before and after the write. Each skips the write when
 * EmptyUtil reports the value as empty, so an empty source value never overwrites what the target
 * already holds.
 */
package kd.tmc.fbp.service.entitymap.engine.valengine;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.service.entitymap.engine.AbstractEntityMapEngine;

public abstract class AbstractSetValEngine extends AbstractEntityMapEngine {

    /**
     * @desc 赋值到往来单据
     */
    public void setTagBillBySrcVal(DynamicObject tagBill, String targetField, Object srcBillValue) {

        logger.info("IEntityMapService targetField:{} setTagBillBySrcVal:{} start ...", targetField, srcBillValue);

        // An empty source value ends the call before the set, so the target field keeps its
        // current value; mapping cannot clear a field.
        if (EmptyUtil.isEmpty(srcBillValue)) {
            return;
        }

        // 引入字段
        tagBill.set(targetField, srcBillValue);

        logger.info("IEntityMapService setTagBillBySrcVal  end ...");

    }

    /**
     * Head-level variant: no row index is passed to the helper, unlike the overload below.
     */
    public void setPageModelByDynObj(IDataModel pageModel, String pageField, Object dynObjValue) {

        logger.info("IEntityMapService srcField:{} setPageModelByDynObj:{} start ...", pageField, dynObjValue);

        // Same empty-value rule as setTagBillBySrcVal: nothing is written for an empty value.
        if (EmptyUtil.isEmpty(dynObjValue)) {
            return;
        }

        TmcViewInputHelper.setValWithoutDataChanged(pageModel, pageField, dynObjValue);

        logger.info("IEntityMapService setPageModelByDynObj end ...");

    }

    /**
     * 重载
     *
     * @param pageModel    model对象
     * @param pageField    字段标识
     * @param dynObjValue  字段值对象
     * @param targetRowIdx 行索引-从 0 开始
     */
    public void setPageModelByDynObj(IDataModel pageModel, String pageField, Object dynObjValue, int targetRowIdx) {
        logger.info("IEntityMapService srcField:{} setPageModelByDynObj:{} start ...", pageField, dynObjValue);

        if (EmptyUtil.isEmpty(dynObjValue)) {
            return;
        }

        // targetRowIdx is the zero-based row of the entry that pageField belongs to; callers pass
        // their loop index over that entry's rows.
        TmcViewInputHelper.setValWithoutDataChanged(pageModel, pageField, dynObjValue, targetRowIdx);

        logger.info("IEntityMapService setPageModelByDynObj end ...");
    }

}
