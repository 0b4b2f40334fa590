/*
 * Handles attachment mapping. For both bill-array and page-model targets it asks AttachEngine for
 * a strategy that matches the mapping bean and lets that strategy handle the attachments between
 * source and target. When no strategy matches, nothing happens, and this class saves nothing
 * itself.
 */
package kd.tmc.fbp.service.entitymap.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.service.entitymap.bean.EntityMapMatchBean;
import kd.tmc.fbp.service.entitymap.engine.attachengine.AbstractAttactEngine;
import kd.tmc.fbp.service.entitymap.engine.attachengine.AttachEngine;

/**
 * 附件映射
 */
public class AttachmentEntityMapService extends AbstractEntityMapService {

 /**
  * @param tagBills        目标单据
  * @param entityMapMatchBean
  */
 @Override
 protected void executeBiz(DynamicObject[] srcBills, DynamicObject[] tagBills, EntityMapMatchBean entityMapMatchBean) {
  // The strategy is chosen from the bean on each call, so one handler instance serves every
  // attachment mapping configuration.
  AbstractAttactEngine attachStrategy = AttachEngine.getAttachStrategy(entityMapMatchBean);
  if (EmptyUtil.isNoEmpty(attachStrategy)) {
   attachStrategy.execute(srcBills, tagBills, entityMapMatchBean);
  }
 }

 /**
  * @param tagModel        目标单据
  * @param entityMapMatchBean
  */
 @Override
 protected void executeBiz(DynamicObject[] srcBills, IDataModel tagModel, EntityMapMatchBean entityMapMatchBean) {
  AbstractAttactEngine attachStrategy = AttachEngine.getAttachStrategy(entityMapMatchBean);
  if (EmptyUtil.isNoEmpty(attachStrategy)) {
   attachStrategy.execute(srcBills, tagModel, entityMapMatchBean);
  }
 }


}
