/*
 * Handles pushes made without BOTP links, the business type that EntityMapBizHelper runs after a
 * push. Both hooks give value-setting to the strategy that BizSetValEngine picks for the mapping
 * bean. The page-model hook only changes the model. The bill-array hook then saves all target
 * bills in one update call when the bean asks for a save.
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
 * 无botp 关联 实体映射业务
 *
 */
public class NoneBotpEntityMapService extends AbstractEntityMapService {


    /**
     * @param tagModel        目标单据
     * @param entityMapMatchBean
     */
    @Override
    protected void executeBiz(DynamicObject[] srcBills, IDataModel tagModel, EntityMapMatchBean entityMapMatchBean) {
        // The strategy is looked up again on each call. If none matches, the model is left
        // unchanged.
        AbstractSetValEngine setValStrategy = BizSetValEngine.getSetValStrategy(entityMapMatchBean);

        if(EmptyUtil.isNoEmpty(setValStrategy)){
            setValStrategy.execute(srcBills, tagModel, entityMapMatchBean);
        }

    }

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
        // Runs whether or not a strategy was found, and saves after the strategy has filled every
        // target bill.
        if(entityMapMatchBean.getNeedSave()){
            SaveServiceHelper.update(tagBills);
        }
    }


}
