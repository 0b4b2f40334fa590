/*
 * Merges several source bills into one target, which is either a DynamicObject or the page
 * IDataModel. Rows of the target's match entry are paired with source bills by a key. The key is
 * the source head match field, compared with each row's match field. Mappings whose target path
 * has an entry part copy a source head field into each paired row. Head mappings take their value
 * from the first source bill only. The DynamicObject path reorders sources through getSrcBillInfo
 * first; the model path uses srcBills as given.
 */
package kd.tmc.fbp.service.entitymap.engine.valengine;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.service.entitymap.bean.EntityMapMatchBean;

import org.apache.commons.lang3.tuple.Pair;

/**
 * @desc N-1 合单
 */
public class Hs2EStrategy extends AbstractSetValEngine {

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
        // A null or empty result from getSrcBillInfo means there is nothing to map, so the target
        // stays unchanged.
        if (EmptyUtil.isEmpty(srcBills)) {
            // Stopping here also keeps the later srcBills[0] reads from failing on an empty array.
            return;
        }
        // 赋值
        fieldPushBizByDyn(srcBills, tagBills, entityMapMatchBean);
    }

    /**
     * 执行入口-前端界面
     *
     * @param srcBills
     * @param tagModel
     * @param entityMapMatchBean
     */
    @Override
    public void execute(DynamicObject[] srcBills, IDataModel tagModel, EntityMapMatchBean entityMapMatchBean) {
        // 赋值
        fieldPushBizByModel(srcBills, tagModel, entityMapMatchBean);
    }

    /**
     * @return void
     * @desc 界面模型字段赋值
     */
    private void fieldPushBizByModel(DynamicObject[] srcBills, IDataModel tagModel, EntityMapMatchBean entityMapMatchBean) {
        // tagMatchFieldArray is {entry, field} on the target; srcMatchFieldArray[0] is a head
        // field on each source bill.
        List<Pair<String[], String[]>> rowMapInfolist = entityMapMatchBean.getRowMapInfolist();
        String[] tagMatchFieldArray = entityMapMatchBean.getTagMatchFieldArray();
        String[] srcMatchFieldArray = entityMapMatchBean.getSrcMatchFieldArray();

        for (Pair<String[], String[]> rowMapInfo : rowMapInfolist) {
            //把数组中对应的字段获取出来
            String[] srcFieldArray = rowMapInfo.getKey();
            String[] targeFieldArray = rowMapInfo.getValue();
            // A target path with an entry part is filled row by row. Only targeFieldArray[1] is
            // used, and rows come from the match entry, not from targeFieldArray[0].
            if (targeFieldArray.length > 1) {
                // Keys are raw field values, without transDyn2Val, so a row matches only when its
                // match value equals the source value as stored. Duplicate keys keep the first
                // bill. The map is rebuilt for each such mapping.
                Map<Object, DynamicObject> srcBillMap = Arrays.stream(srcBills).collect(Collectors.toMap(o -> o.get(srcMatchFieldArray[0]), Function.identity(),(k1, k2) -> k1));

                DynamicObjectCollection tagEntryInfos = tagModel.getEntryEntity(tagMatchFieldArray[0]);
                // The index i doubles as the model row index for the write below.
                for (int i = 0; i < tagEntryInfos.size(); i++) {
                    DynamicObject tagEntry = tagEntryInfos.get(i);
                    Object tagMatchInfo = tagEntry.get(tagMatchFieldArray[1]);
                    // Example: sources A (key 1001) and B (key 1002); a row whose match field is
                    // 1002 receives B's srcFieldArray[0] value, and a row holding 1003 is skipped.
                    DynamicObject srcInfo = srcBillMap.get(tagMatchInfo);
                    if (EmptyUtil.isEmpty(srcInfo)) {
                        continue;
                    }
                    setPageModelByDynObj(tagModel, targeFieldArray[1], srcInfo.get(srcFieldArray[0]), i);
                }
            } else {
                // Head target: the value comes from the first source bill, even when several
                // sources are merged.
                setPageModelByDynObj(tagModel, targeFieldArray[0], srcBills[0].get(srcFieldArray[0]));
            }
        }
    }

    /**
     * @return void
     * @desc 动态字段赋值
     */
    private void fieldPushBizByDyn(DynamicObject[] srcBills, DynamicObject[] tagBills, EntityMapMatchBean entityMapMatchBean) {
        List<Pair<String[], String[]>> rowMapInfolist = entityMapMatchBean.getRowMapInfolist();

        String[] tagMatchFieldArray = entityMapMatchBean.getTagMatchFieldArray();
        String[] srcMatchFieldArray = entityMapMatchBean.getSrcMatchFieldArray();

        // Only the first target is filled; N sources merge into it.
        DynamicObject tagBill = tagBills[0];

        for (Pair<String[], String[]> rowMapInfo : rowMapInfolist) {
            //把数组中对应的字段获取出来
            String[] srcFieldArray = rowMapInfo.getKey();
            String[] targeFieldArray = rowMapInfo.getValue();
            // Same rule as the model path: rows of tagMatchFieldArray[0] are visited, and
            // targeFieldArray[1] is written on each matched row.
            if (targeFieldArray.length > 1) {
                //根据src单匹配字段，构建源单map
                //源单中出现的key值
                Map<Object, DynamicObject> srcBillMap = Arrays.stream(srcBills).collect(Collectors.toMap(o -> o.get(srcMatchFieldArray[0]), Function.identity(), (k1, k2) -> k1));

                DynamicObjectCollection tagEntryInfos = tagBill.getDynamicObjectCollection(tagMatchFieldArray[0]);
                for (DynamicObject tagEntry : tagEntryInfos) {
                    Object tagMatchInfo = tagEntry.get(tagMatchFieldArray[1]); //目标单匹配字段值-源单匹配key
                    DynamicObject srcInfo = srcBillMap.get(tagMatchInfo); //源单匹配key值对应源单
                    // Rows whose key matches no source bill keep their current values.
                    if (EmptyUtil.isEmpty(srcInfo)) {
                        continue;
                    }
                    setTagBillBySrcVal(tagEntry,targeFieldArray[1], srcInfo.get(srcFieldArray[0]));
                }
            } else {
                // Head target fields take the first source bill's value; the other sources
                // contribute only through entry rows.
                setTagBillBySrcVal(tagBill,targeFieldArray[0], srcBills[0].get(srcFieldArray[0]));
            }
        }

    }
}
