/*
 * Contract for engines that relate upstream bills to target bills, given either as loaded bills or
 * as a form data model, plus resolution of the upstream bills.
 */
package kd.tmc.fbp.service.entitymap.engine;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.tmc.fbp.service.entitymap.bean.EntityMapMatchBean;

/**
 * 单据关联策略接口
 */
public interface IEntityMapEngine {

    void execute(DynamicObject[] srcBills, DynamicObject[] tagBills, EntityMapMatchBean entityMapMatchBean);

    void execute(DynamicObject[] srcBills, IDataModel tagModel, EntityMapMatchBean entityMapMatchBean);

    DynamicObject[] getSrcBillInfo(DynamicObject[] srcBills, DynamicObject[] tagBills, EntityMapMatchBean entityMapMatchBean);

}
