/*
 * Supplies no-op execute methods and a shared lookup of upstream (source) bills for entity-map
 * engines. getSrcBillInfo returns the caller's bills when given; otherwise it flags the match bean
 * and loads them through TmcDataServiceHelper, picking one of three query shapes by the bean's
 * bill relation type. Each query reads the match-field names, the select fields and the source
 * entity from the bean, and takes its match values from the target bills. transDyn2Val turns a
 * field value into a filter value: a primary key, a list of keys for a multi-value field, or the
 * raw value.
 */
package kd.tmc.fbp.service.entitymap.engine;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.enums.BillRelationTypeEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.service.entitymap.bean.EntityMapMatchBean;

public abstract class AbstractEntityMapEngine implements IEntityMapEngine{

    protected static Log logger = LogFactory.getLog(AbstractEntityMapEngine.class);

    /**
     * Both execute overloads do nothing here, so a subclass overrides only the overload it
     * supports.
     */
    @Override
    public void execute(DynamicObject[] srcBills, DynamicObject[] tagBills, EntityMapMatchBean entityMapMatchBean) {

    }

    @Override
    public void execute(DynamicObject[] srcBills, IDataModel tagModel, EntityMapMatchBean entityMapMatchBean) {

    }

    @Override
    public DynamicObject[] getSrcBillInfo(DynamicObject[] srcBills, DynamicObject[] tagBills, EntityMapMatchBean entityMapMatchBean) {
        // 已传入上游单据时直接使用
        if(EmptyUtil.isNoEmpty(srcBills)) {
            return srcBills;
        }
        // The need-save flag is set only on this load path, never when the caller supplied source
        // bills.
        entityMapMatchBean.setNeedSave(true);
        String billRelationType = entityMapMatchBean.getBillRelationType();
        // SID and TID share the H2H query. A relation type matching none of the branches returns
        // null, which the attachment strategies test with EmptyUtil.isEmpty before looping.
        if(BillRelationTypeEnum.isH2H_SID(billRelationType) || BillRelationTypeEnum.isH2H_TID(billRelationType) ) {
           return getH2HSrcBill(tagBills, entityMapMatchBean);
        }else if(BillRelationTypeEnum.isH2E_SID(billRelationType) ) {
            return getH2ESrcBill(tagBills, entityMapMatchBean);
        }else if(BillRelationTypeEnum.isE2H_TID(billRelationType) ){
            return getE2HSrcBill(tagBills, entityMapMatchBean);
        }
        return null;
    }

    /**
     * 按各目标单据的匹配字段值加载上游单据
     */
    private DynamicObject[] getE2HSrcBill(DynamicObject[] tagBills, EntityMapMatchBean entityMapMatchBean) {
        String[] srcMatchFieldArray = entityMapMatchBean.getSrcMatchFieldArray();
        String[] tagMatchFieldArray = entityMapMatchBean.getTagMatchFieldArray();
        Set<String> selectSrcProps = entityMapMatchBean.getSelectSrcProps();
        String srcEntityName = entityMapMatchBean.getSrcEntity();

        // 支持多号
        Object[] srcKeys = Arrays.stream(tagBills).map(o->o.get(tagMatchFieldArray[0])).toArray();
        return TmcDataServiceHelper.load(srcEntityName,String.join(",",selectSrcProps),
                new QFilter(srcMatchFieldArray[0]+"."+srcMatchFieldArray[1],"in",srcKeys).toArray());
    }

    /**
     * 按第一张目标单据分录中的匹配字段值加载上游单据
     */
    private DynamicObject[] getH2ESrcBill(DynamicObject[] tagBills, EntityMapMatchBean entityMapMatchBean) {
        String[] srcMatchFieldArray = entityMapMatchBean.getSrcMatchFieldArray();
        String[] tagMatchFieldArray = entityMapMatchBean.getTagMatchFieldArray();
        Set<String> selectSrcProps = entityMapMatchBean.getSelectSrcProps();
        String srcEntityName = entityMapMatchBean.getSrcEntity();

        // Only the first target bill is read: tagMatchFieldArray[0] names an entry collection and
        // [1] the field in each row. An empty collection yields an empty in-list.
        DynamicObject tagBill = tagBills[0];
        DynamicObjectCollection tagEntryInfos = tagBill.getDynamicObjectCollection(tagMatchFieldArray[0]);
        Object[] tagBillNoIds = tagEntryInfos.stream().map(o-> transDyn2Val(o.get(tagMatchFieldArray[1]))).toArray();

        return TmcDataServiceHelper.load(srcEntityName,String.join(",",selectSrcProps),
                new QFilter(srcMatchFieldArray[0],"in",tagBillNoIds).toArray());
    }

    /**
     * H2H 只取第一张目标单据的匹配值，按创建时间倒序加载上游单据
     */
    private DynamicObject[] getH2HSrcBill(DynamicObject[] tagBills, EntityMapMatchBean entityMapMatchBean) {
        String[] srcMatchFieldArray = entityMapMatchBean.getSrcMatchFieldArray();
        String[] tagMatchFieldArray = entityMapMatchBean.getTagMatchFieldArray();
        Set<String> selectSrcProps = entityMapMatchBean.getSelectSrcProps();

        String srcEntityName = entityMapMatchBean.getSrcEntity();
        // Only tagBills[0] is consulted, so tagBills must be non-empty; matches are loaded newest
        // first by createtime.
        Object srcMatchFiledVal = tagBills[0].get(tagMatchFieldArray[0]);
        Object srcMatchVal = transDyn2Val(srcMatchFiledVal);
        return TmcDataServiceHelper.load(srcEntityName
                , String.join(",",selectSrcProps),
                new QFilter(srcMatchFieldArray[0],"=",srcMatchVal).toArray(), "createtime desc");
    }

    /**
     * Empty input gives null. A collection maps each row's "fbasedataid" object to its key, e.g.
     * rows with keys 10 and 20 give [10, 20]. A single DynamicObject gives its key; anything else
     * is returned unchanged.
     */
    protected Object transDyn2Val(Object dynVal) {
        if(EmptyUtil.isEmpty(dynVal)) return null;

        if(dynVal instanceof DynamicObjectCollection ) {
            // 支持多号 匹配多号
            return  ((DynamicObjectCollection) dynVal).stream().map(o -> o.getDynamicObject("fbasedataid").getPkValue()).collect(Collectors.toList());
        }
        if(dynVal instanceof DynamicObject) {
            return ((DynamicObject)dynVal).getPkValue();
        }
        return dynVal;
    }


}
