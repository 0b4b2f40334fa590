/*
 * Copies attachments for the H2H relation from each upstream bill onto every target bill. It also
 * copies each source bill's attachments under the opposite entity that TmcAttachmentHelper
 * resolves for it, unless that entity is the target entity. Before the upstream lookup, it adds
 * the creditor-type field to the select list when the source entity declares it.
 */
package kd.tmc.fbp.service.entitymap.engine.attachengine;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.tmc.fbp.common.helper.TmcAttachmentHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.service.entitymap.bean.EntityMapMatchBean;

import org.apache.commons.lang3.tuple.Pair;

public class H2HAttachStrategy extends AbstractAttactEngine {

    @Override
    public void execute(DynamicObject[] srcBills, DynamicObject[] tagBills, EntityMapMatchBean entityMapMatchBean) {
        String srcEntity = entityMapMatchBean.getSrcEntity();
        // 目标单据的实体
        String tagEntity = tagBills[0].getDynamicObjectType().getName();
        // 附件标签页
        Pair<String,String> attachLogoPair = getSrcAndTargetAttachLogo(entityMapMatchBean);

        Set<String> selectSrcProps = entityMapMatchBean.getSelectSrcProps();
        // 上游实体有对方单位类型字段时一并查询
        if(MetadataServiceHelper.getDataEntityType(srcEntity).getProperties().containsKey(CREDITORTYPE)) {
            // This add must come before getSrcBillInfo, which joins selectSrcProps into the select
            // list. It only affects the select list when source bills are loaded here;
            // caller-supplied bills are used as given.
            selectSrcProps.add(CREDITORTYPE);
        }
        srcBills = getSrcBillInfo(srcBills, tagBills, entityMapMatchBean);

        if(EmptyUtil.isEmpty(srcBills)) return ;

        for(DynamicObject srcBill : srcBills) {
            for(DynamicObject tagBill : tagBills) {
                // 主键id
                long targetPkId = tagBill.getLong("id");
                // Each source-target pair is copied under the target entity first, using the same
                // panel pair as the opposite-entity copy below.
                TmcAttachmentHelper.setAttachments(srcBill, tagEntity,
                        targetPkId, attachLogoPair.getLeft(), attachLogoPair.getRight());

                // 对方单据的附件单独处理
                String oppositeEntity = TmcAttachmentHelper.getOppositeEntity(srcBill, srcEntity);
                // 对方实体与目标实体一致时不重复复制
                if(EmptyUtil.isNoEmpty(oppositeEntity) && !oppositeEntity.equals(tagEntity)
                ) {
                    TmcAttachmentHelper.setAttachments(srcBill, oppositeEntity,
                            targetPkId, attachLogoPair.getLeft(), attachLogoPair.getRight());
                }
            }
        }
    }
}
