package kd.tmc.fbp.service.entitymap.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;

/**
 * Implementations are looked up by business type through EntityMapFactory.getDealService. In
 * getExtSelectorProp, isSrcProp true returns source field names and false returns target field
 * names.
 */
public interface IEntityMapService {

    /**
     * 独立执行实体映射业务
     * @param tagBill  目标单据
     * @param entityMapId
     */
    public void execute(DynamicObject tagBill, Long entityMapId);


    /**
     * 子类实现该方式 模型中执行
     * @param srcBills 源单据
     * @param tagBills  目标单据
     * @param bizType 业务类型
     */
    public void execute(DynamicObject[] srcBills, DynamicObject[] tagBills, String bizType);

    /**
     * 子类实现该方式 模型中执行
     * @param srcBills 源单据
     * @param tagModel  目标单据
     * @param bizType 业务类型
     */
    public void execute(DynamicObject[] srcBills, IDataModel tagModel, String bizType);

    /**
     * 单一业务匹配方式
     * @param scrEntity
     * @param tagEntity
     * @param bizType
     * @param isSrcProp
     * @return
     */
    public List<String> getExtSelectorProp(String scrEntity, String tagEntity, String bizType, boolean isSrcProp);

    /**
     * 多业务匹配方式 即：可能多种业务匹配同一实体，但是最终保持业务一致情况下的属性字段查询控制
     * @param scrEntity
     * @param tagEntity
     * @param bizType
     * @param isSrcProp
     * @return
     */
    public List<String> getExtSelectorProp(List<String> scrEntity, List<String> tagEntity, String bizType, boolean isSrcProp);
}
