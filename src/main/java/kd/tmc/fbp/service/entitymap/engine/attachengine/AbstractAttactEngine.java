/*
 * Base for attachment-copy strategies, adding a shared field key and a helper that picks the
 * source and target attachment panel keys from the match bean.
 */
package kd.tmc.fbp.service.entitymap.engine.attachengine;

import java.util.List;

import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.service.entitymap.bean.EntityMapMatchBean;
import kd.tmc.fbp.service.entitymap.engine.AbstractEntityMapEngine;

import org.apache.commons.lang3.tuple.Pair;

public abstract class AbstractAttactEngine extends AbstractEntityMapEngine {

    /**
     * Field key that H2HAttachStrategy adds to the source select list when the source entity
     * declares it.
     */
    public static final String CREDITORTYPE = "creditortype";

    /**
     * 获取附件的标识
     */
    public static Pair<String, String> getSrcAndTargetAttachLogo(EntityMapMatchBean entityMapMatchBean) {
        List<String> srcAttachments = entityMapMatchBean.getSrcAttachments();
        List<String> tagAttachments = entityMapMatchBean.getTagAttachments();

        // Only the first configured key is used, with "attachmentpanel" as the fallback: source
        // ["p1","p2"] and an empty target list give ("p1","attachmentpanel").
        String srcAttachPanel = EmptyUtil.isNoEmpty(srcAttachments)?srcAttachments.get(0):"attachmentpanel";
        String tagAttachPanel = EmptyUtil.isNoEmpty(tagAttachments)?tagAttachments.get(0):"attachmentpanel";
        return Pair.of(srcAttachPanel,tagAttachPanel);
    }
}
