/*
 * Spreads one source bill over several target bills, where each target corresponds to one row of a
 * source entry. Source bills are first reordered by getSrcBillInfo, and only the first resulting
 * bill is used. The source entry rows are indexed by their match-field value. Each target is then
 * joined to its row through the target's head match field. Entry-path mappings copy a field from
 * the matched row. Head mappings copy the same source head value onto every target.
 */
package kd.tmc.fbp.service.entitymap.engine.valengine;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.service.entitymap.bean.EntityMapMatchBean;

import org.apache.commons.lang3.tuple.Pair;

/**
 * @desc 1-N 分录拆单
 */
public class E2HsStrategy extends AbstractSetValEngine {

    /**
     * 执行入口-动态对象
     *
     * @param srcBills
     * @param tagBills
     * @param entityMapMatchBean
     */
    @Override
    public void execute(DynamicObject[] srcBills, DynamicObject[] tagBills, EntityMapMatchBean entityMapMatchBean) {
        // 重新排列一下源单数据 srcBills
        srcBills = getSrcBillInfo(srcBills, tagBills, entityMapMatchBean);
        // A null or empty result from getSrcBillInfo means there is nothing to map, so no target
        // bill is touched.
        if (EmptyUtil.isEmpty(srcBills)) {
            // Returning here also keeps fieldPushBizByDyn from reading srcBills[0] on an empty
            // array.
            return;
        }
        // 赋值
        fieldPushBizByDyn(srcBills, tagBills, entityMapMatchBean);
    }

    /**
     * @return void
     * @desc 动态字段赋值
     */
    private void fieldPushBizByDyn(DynamicObject[] srcBills, DynamicObject[] tagBills, EntityMapMatchBean entityMapMatchBean) {
        // Each pair maps a source field path to a target field path. A one-element array is a head
        // field; a two-element array is {entry, field}.
        List<Pair<String[], String[]>> rowMapInfolist = entityMapMatchBean.getRowMapInfolist();
        String[] srcMatchFieldArray = entityMapMatchBean.getSrcMatchFieldArray();
        String[] tagMatchFieldArray = entityMapMatchBean.getTagMatchFieldArray();

        //E2HsStrategy 一定单行
        DynamicObject srcBill = srcBills[0];
        // The source match field must be an entry path {entry, keyField}; with one element, no row
        // lookup is possible, so no target is touched, not even head mappings.
        if(srcMatchFieldArray.length <= 1){
            //源单匹配字段须为分录字段
            return;
        }

        //如果有分录，构建一个map
        //{源单key标识，源单}
        boolean isHasEntryField = rowMapInfolist.stream().anyMatch(o -> o.getKey().length > 1);
        Map<Object, DynamicObject> keyValMap = new HashMap<>(16);
        if(isHasEntryField){
            DynamicObjectCollection entry = srcBill.getDynamicObjectCollection(srcMatchFieldArray[0]);
            // Keys pass through transDyn2Val, the same conversion applied to the target value
            // below, so both sides compare in one form; when two rows share a key, the first row
            // wins.
            keyValMap = entry.stream().collect(Collectors.toMap(o -> transDyn2Val(o.get(srcMatchFieldArray[1])), Function.identity(), (k1, k2) -> k1));
        }

        for (DynamicObject tagBill : tagBills) {
            for (Pair<String[], String[]> rowMapInfo : rowMapInfolist) {
                String[] srcFieldArray = rowMapInfo.getKey();
                String[] targeFieldArray = rowMapInfo.getValue();
                //分录
                if(srcFieldArray.length > 1){
                    // The target's match value is read from its head, using only the first element
                    // of the target match path.
                    Object tagMatch = tagBill.get(tagMatchFieldArray[0]);
                    //异常,tag没有分录
                    if (EmptyUtil.isNoEmpty(tagMatch) && !keyValMap.isEmpty()) {
                        //匹配对应的分录，把单据头上带过去
                        DynamicObject srcEntryDyn = keyValMap.get(transDyn2Val(tagMatch));
                        if (srcEntryDyn != null) {
                            setTagBillBySrcVal(tagBill,targeFieldArray[0], srcEntryDyn.get(srcFieldArray[1]));
                        }
                    }
                }else{
                    // Head-to-head mapping: the same first-source head value is written to every
                    // target bill.
                    setTagBillBySrcVal(tagBill, targeFieldArray[0], srcBill.get(srcFieldArray[0]));
                }
            }
        }
    }

}
