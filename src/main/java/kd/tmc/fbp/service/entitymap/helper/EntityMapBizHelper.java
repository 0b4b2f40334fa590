/*
 * Runs the non-BOTP entity mapping after a push. It gets the NONEBOTP handler from
 * EntityMapFactory, asks it which source fields the enabled mappings read, loads the source bills
 * with only those fields, and passes them with the target page model to the handler. Failures
 * during loading or execution are logged and not rethrown.
 */
package kd.tmc.fbp.service.entitymap.helper;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.enums.BizRangeTypeEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.service.entitymap.EntityMapFactory;
import kd.tmc.fbp.service.entitymap.service.IEntityMapService;

public class EntityMapBizHelper {
    public static final Log logger = LogFactory.getLog(EntityMapBizHelper.class);

    /**
     * 无botp场景 下推完成后操作
     *
     */
    public static void dealNoneBotpPush(Set<Object> srcIds, String srcEntityName, IDataModel tagModel) {
        String tagEntity = tagModel.getDataEntityType().getName();
        IEntityMapService dealService = EntityMapFactory.getDealService(BizRangeTypeEnum.NONEBOTP.getValue());
        if (EmptyUtil.isEmpty(dealService)) {
            return;
        }
        // The last argument true asks for source-side field names. With no mapped fields there is
        // nothing to copy, so the bills are not loaded.
        List<String> extSelectorPropList = dealService.getExtSelectorProp(srcEntityName, tagEntity, BizRangeTypeEnum.NONEBOTP.getValue(), true);
        if (EmptyUtil.isEmpty(extSelectorPropList)) {
            return;
        }
        try{
            // The comma-joined field list becomes the select clause, so each bill whose id is in
            // srcIds carries only the mapped fields.
            DynamicObject[] srcBills = TmcDataServiceHelper.load(srcEntityName, String.join(",", extSelectorPropList),
                    new QFilter[]{new QFilter("id", "in", srcIds)});
            if(EmptyUtil.isNoEmpty(srcBills)){
                dealService.execute(srcBills, tagModel, BizRangeTypeEnum.NONEBOTP.getValue());

            }
        }catch (Exception e){
            logger.error("根据实体映射配置执行业务报错 EntityMapBizHelper.dealNoneBotpPush error: \n", e);
        }
    }


}
