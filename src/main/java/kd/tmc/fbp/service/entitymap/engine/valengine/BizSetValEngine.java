/*
 * Chooses the value-mapping strategy from the bill relation type held by the match bean. It
 * returns a new strategy instance on each call, or null when the bean is empty or the type has no
 * strategy. Callers must handle that null.
 */
package kd.tmc.fbp.service.entitymap.engine.valengine;

import kd.tmc.fbp.common.enums.BillRelationTypeEnum;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.service.entitymap.bean.EntityMapMatchBean;

/**
 * @desc 赋值业务模式与赋值引擎关系
 */
public class BizSetValEngine {

    public static AbstractSetValEngine getSetValStrategy(EntityMapMatchBean entityMapMatchBean) {
        if (EmptyUtil.isEmpty(entityMapMatchBean)) {
            return null;
        }

        String billRelationType = entityMapMatchBean.getBillRelationType();

        // Both head-to-head relation kinds share H2HStrategy; the head-to-entry source kind maps
        // to Hs2EStrategy, and the entry-to-head target kind maps to E2HsStrategy.
        if (BillRelationTypeEnum.isH2H_SID(billRelationType) || BillRelationTypeEnum.isH2H_TID(billRelationType)) {
            // 赋值
            return new H2HStrategy();
        } else if (BillRelationTypeEnum.isH2E_SID(billRelationType)) {
            // 合单
            return new Hs2EStrategy();
        } else if (BillRelationTypeEnum.isE2H_TID(billRelationType)) {
            // 分录拆单
            return new E2HsStrategy();
        }

        // Any other relation type, or a null type string, gets no strategy.
        return null;
    }

}
