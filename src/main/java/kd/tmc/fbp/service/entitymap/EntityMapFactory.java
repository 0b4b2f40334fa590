/*
 * Chooses a mapping service from a business range type. The checks run in the order change,
 * attachment, none-botp, and the first match wins. A new service instance is created on every
 * call.
 */
package kd.tmc.fbp.service.entitymap;

import kd.tmc.fbp.common.enums.BizRangeTypeEnum;
import kd.tmc.fbp.service.entitymap.service.AttachmentEntityMapService;
import kd.tmc.fbp.service.entitymap.service.ChangeEntityMapService;
import kd.tmc.fbp.service.entitymap.service.IEntityMapService;
import kd.tmc.fbp.service.entitymap.service.NoneBotpEntityMapService;

public class EntityMapFactory {

    public static IEntityMapService getDealService(String biztype) {
        // 变更类型映射
        if (BizRangeTypeEnum.isChange(biztype)) {
            return new ChangeEntityMapService();
        }
        // 生成附件类型
        if (BizRangeTypeEnum.isAttachment(biztype)) {
            return new AttachmentEntityMapService();
        }
        // 不生成上下游类型
        if (BizRangeTypeEnum.isNoneBotp(biztype)) {
            return new NoneBotpEntityMapService();
        }
        // Any other type gets null, so callers must check before use.
        return null;
    }
}
