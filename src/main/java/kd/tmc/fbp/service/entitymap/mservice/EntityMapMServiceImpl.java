/*
 * Sends entity-mapping requests to the handler that EntityMapFactory returns for a business type.
 * The batch form runs one mapping id per type key against the same target bill. Types with no
 * handler are skipped silently.
 */
package kd.tmc.fbp.service.entitymap.mservice;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.service.entitymap.EntityMapFactory;
import kd.tmc.fbp.service.entitymap.service.IEntityMapService;

public class EntityMapMServiceImpl implements IEntityMapMService {

    @Override
    public void execute(DynamicObject tagBill, Map<String, Long> batchParams) {
        // Each key is a business type and each value is its mapping id. Handlers run in the map's
        // iteration order.
        for (Map.Entry<String, Long> batchParam : batchParams.entrySet()) {
            IEntityMapService dealService = EntityMapFactory.getDealService(batchParam.getKey());
            if (EmptyUtil.isNoEmpty(dealService)) {
                dealService.execute(tagBill, batchParam.getValue());
            }
        }
    }

    @Override
    public void execute(DynamicObject tagBill, Long entityMapId, String bizType) {
        IEntityMapService dealService = EntityMapFactory.getDealService(bizType);
        if (EmptyUtil.isNoEmpty(dealService)) {
            dealService.execute(tagBill, entityMapId);
        }

    }
}
