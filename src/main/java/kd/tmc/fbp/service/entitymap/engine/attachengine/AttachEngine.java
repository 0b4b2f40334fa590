/*
 * Chooses the attachment strategy by the bean's bill relation type: H2H SID or TID gives
 * H2HAttachStrategy, H2E SID gives Hs2EAttachStrategy, E2H TID gives E2HsAttachStrategy.
 */
package kd.tmc.fbp.service.entitymap.engine.attachengine;

import kd.tmc.fbp.common.enums.BillRelationTypeEnum;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.service.entitymap.bean.EntityMapMatchBean;

public class AttachEngine {

    public static AbstractAttactEngine getAttachStrategy(EntityMapMatchBean entityMapMatchBean) {
        // Returns null for an empty bean and, at the end, for an unmatched type, so callers must
        // null-check before executing.
        if(EmptyUtil.isEmpty(entityMapMatchBean)) return null;
        String billRelationType = entityMapMatchBean.getBillRelationType();
        if(BillRelationTypeEnum.isH2H_SID(billRelationType) || BillRelationTypeEnum.isH2H_TID(billRelationType) ) {
            return new H2HAttachStrategy();
        }else if(BillRelationTypeEnum.isH2E_SID(billRelationType) ) {
            return new Hs2EAttachStrategy();
        }else if(BillRelationTypeEnum.isE2H_TID(billRelationType) ){
            return new E2HsAttachStrategy();
        }
        return null;
    }
}
