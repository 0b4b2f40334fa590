/*
 * Base for entity-mapping handlers. Each public execute builds an EntityMapMatchBean, either from
 * a mapping id or from the source entity, target entity and business type, and passes it to an
 * executeBiz hook that subclasses override; the hooks here do nothing. The entry points handle
 * failure differently: the id and bill-array forms log and rethrow, while the page-model form logs
 * and swallows. getExtSelectorProp queries enabled fbd_entitymapmodel rows to list the source or
 * target fields a mapping uses, so callers can load only those fields.
 */
package kd.tmc.fbp.service.entitymap.service;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.enums.BizRangeTypeEnum;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.service.entitymap.bean.EntityMapMatchBean;

public abstract class AbstractEntityMapService implements IEntityMapService {
    /**
     * the logger
     */
    protected static Log logger = LogFactory.getLog(AbstractEntityMapService.class);

    /**
     * Mapping is looked up by id, and executeBiz receives null source bills, so overrides must
     * cope with no source. Exceptions are logged and rethrown to the caller.
     */
    @Override
    public void execute(DynamicObject tagBill, Long entityMapId) {
        try {
            logger.info("AbstractEntityMapService msc exec bizType:{}  start...");
            // The lookup is by mapping id alone. An empty result skips executeBiz without raising
            // an error.
            EntityMapMatchBean entityMapMatchBean = EntityMapMatchBean.buildEntityModelBean(entityMapId);
            if (EmptyUtil.isNoEmpty(entityMapMatchBean)) {
                executeBiz(null, new DynamicObject[]{tagBill}, entityMapMatchBean);
            }
            logger.info("AbstractEntityMapService msc exec bizType:{}  end...");
        } catch (Exception e) {
            logger.info("AbstractEntityMapService exec error");
            logger.error(e);
            throw e;
        }
    }


    @Override
    public void execute(DynamicObject[] srcBills, DynamicObject[] tagBills, String bizType) {
        // Declared before the try so the catch block can log the bean if it was built before the
        // failure.
        EntityMapMatchBean entityMapMatchBean = null;
        try {
            logger.info("AbstractEntityMapService sc exec bizType:{}  start...", bizType);
            // The mapping is found from the type of the first source and first target bill, so
            // every bill in each array is taken to share that type. An empty array throws inside
            // the try and, like any failure, is logged and rethrown.
            entityMapMatchBean = EntityMapMatchBean.buildEntityModelBean(srcBills[0].getDynamicObjectType().getName(), tagBills[0].getDynamicObjectType().getName(), bizType);
            if (EmptyUtil.isNoEmpty(entityMapMatchBean)) {
                executeBiz(srcBills, tagBills, entityMapMatchBean);

            } else {
                logger.info("AbstractEntityMapService sc exec bizType:{} no find entityMapMatchBean ...", bizType);
            }
            logger.info("AbstractEntityMapService sc exec bizType:{}  end...", bizType);
        } catch (Exception e) {

            logger.info("AbstractEntityMapService sc exec error");
            // Null when the lookup itself failed, for example on an empty array.
            if (null != entityMapMatchBean) {
                logger.info(entityMapMatchBean.toString());
            }
            logger.error(e);
            throw e;
        }


    }

    @Override
    public void execute(DynamicObject[] srcBills, IDataModel tagModel, String bizType) {
        try {
            logger.info("AbstractEntityMapService pagesc exec bizType:{}  start...", bizType);
            // Reverse handling is a per-thread flag. It is switched on only for CHANGE while the
            // bean is built, then reset to false so later builds see the default.
            EntityMapMatchBean.setNeedChangeReverse(BizRangeTypeEnum.CHANGE.getValue().equals(bizType));
            // The target entity name comes from the page model's entity type, not from a bill.
            EntityMapMatchBean entityMapMatchBean = EntityMapMatchBean.buildEntityModelBean(srcBills[0].getDynamicObjectType().getName(),
                    tagModel.getDataEntityType().getName(), bizType);
            EntityMapMatchBean.setNeedChangeReverse(false);

            if (EmptyUtil.isNoEmpty(entityMapMatchBean)) {
                executeBiz(srcBills, tagModel, entityMapMatchBean);
            }
            logger.info("AbstractEntityMapService pagesc exec bizType:{}  end...", bizType);
        } catch (Exception e) {
            logger.info("AbstractEntityMapService pagesc exec error");
            // The flag is reset here as well, so a failure while building the bean does not leave
            // reverse mode switched on.
            EntityMapMatchBean.setNeedChangeReverse(false);
            // Unlike the other execute methods, this one does not rethrow. A page-model caller
            // carries on even when the mapping fails.
            logger.error(e);
        }

    }

    /**
     * @param tagBills        目标单据
     * @param entityMapMatchBean
     */
    protected void executeBiz(DynamicObject[] srcBills, DynamicObject[] tagBills, EntityMapMatchBean entityMapMatchBean) {
    }

    /**
     * @param tagModel        目标单据
     * @param entityMapMatchBean
     */
    protected void executeBiz(DynamicObject[] srcBills, IDataModel tagModel, EntityMapMatchBean entityMapMatchBean) {
    }


    @Override
    public List<String> getExtSelectorProp(String scrEntity, String tagEntity, String bizType, boolean isSrcProp) {
        // Names pass through a set before entering the list, so duplicates collapse and the order
        // is not the configured order. For example, srcfield values "a", "a" and "" give ["a"].
        List<String> fieldList = new ArrayList<>();
        DynamicObjectCollection entityMaps = getEntityMapProps(scrEntity, tagEntity, bizType, getOpSelectProp());
        if (EmptyUtil.isNoEmpty(entityMaps)) {

            // isSrcProp selects the source column (true) or the target column (false) of each
            // entry row. Blank names are dropped by the filter.
            fieldList.addAll(entityMaps.stream().filter(e -> EmptyUtil.isNoEmpty(e.getString(isSrcProp ? "entryentity.srcfield" : "entryentity.targetfield")))
                    .map(o -> o.getString(isSrcProp ? "entryentity.srcfield" : "entryentity.targetfield"))
                    .collect(Collectors.toSet()));
        }
        return fieldList;
    }

    @Override
    public List<String> getExtSelectorProp(List<String> scrEntitys,  List<String> tagEntitys, String bizType, boolean isSrcProp) {
        List<String> fieldList = new ArrayList<>();
        // Works like the single-entity form but matches any listed source entity with any listed
        // target entity. Fields from several mappings of one business type are merged into one
        // list.
        DynamicObjectCollection entityMaps = getEntityMapProps(scrEntitys, tagEntitys, bizType, getOpSelectProp());
        if (EmptyUtil.isNoEmpty(entityMaps)) {

            fieldList.addAll(entityMaps.stream().filter(e -> EmptyUtil.isNoEmpty(e.getString(isSrcProp ? "entryentity.srcfield" : "entryentity.targetfield")))
                    .map(o -> o.getString(isSrcProp ? "entryentity.srcfield" : "entryentity.targetfield"))
                    .collect(Collectors.toSet()));
        }
        return fieldList;
    }


    private DynamicObjectCollection getEntityMapProps(String scrEntity, String tagEntity, String bizType, String selectProps) {
        // Only enabled models of this business type are read, and they must match both entity
        // numbers exactly.
        QFilter qFilter = new QFilter("biztype", "=", bizType).and("srcentity.number", "=", scrEntity)
                .and("tagentity.number", "=", tagEntity).and("enable", "=", "1");
        return QueryServiceHelper.query("fbd_entitymapmodel", selectProps, qFilter.toArray());
    }

    private DynamicObjectCollection getEntityMapProps(List<String> scrEntitys, List<String> tagEntitys, String bizType, String selectProps) {
        // Uses "in" filters, so an entity list holding several numbers matches a model for any of
        // them.
        QFilter qFilter = new QFilter("biztype", "=", bizType).and("srcentity.number", "in", scrEntitys)
                .and("tagentity.number", "in", tagEntitys)
                .and("enable", "=", "1");
        return QueryServiceHelper.query("fbd_entitymapmodel", selectProps, qFilter.toArray());
    }

    private String getOpSelectProp() {
        // The entry fields are selected through the entryentity path. id is selected too, but
        // these callers read only the two field columns.
        return "id,entryentity.srcfield,entryentity.targetfield";
    }
}
