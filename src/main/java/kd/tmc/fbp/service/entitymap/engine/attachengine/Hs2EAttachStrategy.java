/*
 * Copies attachments for the H2E relation from upstream bills onto target bills, loading upstream
 * bills from the first target's entry match values when none are passed in.
 */
package kd.tmc.fbp.service.entitymap.engine.attachengine;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tmc.fbp.common.helper.TmcAttachmentHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.service.entitymap.bean.EntityMapMatchBean;

import org.apache.commons.lang3.tuple.Pair;

public class Hs2EAttachStrategy extends AbstractAttactEngine{

    @Override
    public void execute(DynamicObject[] srcBills, DynamicObject[] tagBills, EntityMapMatchBean entityMapMatchBean) {
        // 目标单据的实体
        String tagEntity = tagBills[0].getDynamicObjectType().getName();
        // 附件标签页
        Pair<String,String> attachLogoPair = getSrcAndTargetAttachLogo(entityMapMatchBean);

        // tagBills must be non-empty, since tagBills[0] names the target entity; an empty lookup
        // result ends the method without copying.
        srcBills = getSrcBillInfo(srcBills, tagBills, entityMapMatchBean);

        if(EmptyUtil.isEmpty(srcBills)) return ;

        // Each source bill is copied onto each target bill by the target's "id", so m sources and
        // n targets give m times n setAttachments calls.
        for(DynamicObject srcBill : srcBills) {
            for(DynamicObject tagBill : tagBills) {
                // 主键id
                long targetPkId = tagBill.getLong("id");
                TmcAttachmentHelper.setAttachments(srcBill, tagEntity,
                        targetPkId, attachLogoPair.getLeft(), attachLogoPair.getRight());
            }
        }
    }
}
