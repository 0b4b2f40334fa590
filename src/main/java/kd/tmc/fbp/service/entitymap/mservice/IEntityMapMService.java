/*
 * Runs entity mappings on one target bill, either for a single business type or for a map of types
 * to mapping ids.
 */
package kd.tmc.fbp.service.entitymap.mservice;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public interface IEntityMapMService {

    void execute(DynamicObject tagBill, Map<String, Long> batchParams);

    void execute(DynamicObject tagBill, Long entityMapId, String bizType);

}
