/*
 * Handles the change business type. Both hooks take a value-setting strategy from BizSetValEngine,
 * chosen by the mapping bean, and let it write source values onto the targets. Only the bill-array
 * hook saves, through SaveServiceHelper.update, and only when the bean asks for a save. The
 * page-model hook leaves its changes in the model.
 */
package kd.tmc.fbp.service.entitymap.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.service.entitymap.bean.EntityMapMatchBean;
import kd.tmc.fbp.service.entitymap.engine.valengine.AbstractSetValEngine;
import kd.tmc.fbp.service.entitymap.engine.valengine.BizSetValEngine;

/**
 * 变更 实体映射业务
 *
 */
public class ChangeEntityMapService extends AbstractEntityMapService {


    /**
     * @param tagBills        目标单据
     * @param entityMapMatchBean
     */
    @Override
    public void executeBiz(DynamicObject[] srcBills, DynamicObject[] tagBills, EntityMapMatchBean entityMapMatchBean) {
        AbstractSetValEngine setValStrategy = BizSetValEngine.getSetValStrategy(entityMapMatchBean);
        if(EmptyUtil.isNoEmpty(setValStrategy)){
            setValStrategy.execute(srcBills, tagBills, entityMapMatchBean);
        }
        // The save check does not depend on a strategy being found. When none matches, the bills
        // can still be updated with no mapped changes.
        if(entityMapMatchBean.getNeedSave()){
            SaveServiceHelper.update(tagBills);
        }
    }

    /**
     * @param tagModel        目标单据
     * @param entityMapMatchBean
     */
    @Override
    public void executeBiz(DynamicObject[] srcBills, IDataModel tagModel, EntityMapMatchBean entityMapMatchBean) {
        AbstractSetValEngine setValStrategy = BizSetValEngine.getSetValStrategy(entityMapMatchBean);

        if(EmptyUtil.isNoEmpty(setValStrategy)){
            setValStrategy.execute(srcBills, tagModel, entityMapMatchBean);
        }

    }


}
