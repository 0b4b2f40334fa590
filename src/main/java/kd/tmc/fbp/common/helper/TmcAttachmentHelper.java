/*
 * Copies attachments from one bill's panel to another bill's panel, and reads a bill's
 * counterparty-type value. Both go through platform service helpers.
 */
package kd.tmc.fbp.common.helper;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 单据附件帮助类
 */
public class TmcAttachmentHelper {

    /** 往来类型（对方单位类型）字段 */
    private static final String CREDITORTYPE = "creditortype";

    /**
     * 把源单附件面板上的附件复制到目标单据的附件面板
     */
    public static void setAttachments(DynamicObject srcBill, String tagEntity, Object tagPkId, String srcPanel, String tagPanel) {
        // Attachments are looked up by the source bill's entity type name, its primary key and the
        // source panel.
        List<Map<String, Object>> attachments = AttachmentServiceHelper.getAttachments(srcBill.getDataEntityType().getName(),
                srcBill.getPkValue(), srcPanel);
        // Nothing is uploaded when EmptyUtil finds the list empty.
        if (EmptyUtil.isNoEmpty(attachments)) {
            AttachmentServiceHelper.upload(tagEntity, tagPkId, tagPanel, attachments);
        }
    }

    /**
     * 源单往来类型所指的实体；源实体无往来类型字段或源单未填时为 null
     */
    public static String getOppositeEntity(DynamicObject srcBill, String srcEntity) {
        // Whether the field is read depends on the metadata of srcEntity as given, not on
        // srcBill's own type.
        if (!MetadataServiceHelper.getDataEntityType(srcEntity).getProperties().containsKey(CREDITORTYPE)) {
            return null;
        }
        String creditorType = srcBill.getString(CREDITORTYPE);
        // An empty value is returned as null, the same as an unfilled field.
        return EmptyUtil.isNoEmpty(creditorType) ? creditorType : null;
    }
}
