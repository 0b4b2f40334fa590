/*
 * Copies values from one source bill into one target, which is either a DynamicObject or the page
 * IDataModel. Head-to-head mappings are assigned directly. Entry-to-entry mappings need an entry
 * link whose source and target entry names match the mapping. A link of mode "byval" pairs rows by
 * a key field; any other mode pairs them by position. The DynamicObject path first reorders
 * sources through getSrcBillInfo, while the model path uses srcBills as given. Both paths read
 * only the first source bill, and the DynamicObject path writes only the first target.
 */
package kd.tmc.fbp.service.entitymap.engine.valengine;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.ThreeTuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.service.entitymap.bean.EntityMapMatchBean;

import org.apache.commons.lang3.tuple.Pair;

/**
 * @desc: 单头对单头赋值
 */
public class H2HStrategy extends AbstractSetValEngine {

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
            return;
        }
        // 赋值
        fieldPushBizByDyn(srcBills, tagBills, entityMapMatchBean);

    }

    /**
     * 执行入口-前端界面
     *
     * @param srcBills
     * @param model
     * @param entityMapMatchBean
     */
    @Override
    public void execute(DynamicObject[] srcBills, IDataModel model, EntityMapMatchBean entityMapMatchBean) {

        // 赋值
        fieldPushBizByModel(srcBills, model, entityMapMatchBean);

    }

    /**
     * @return void
     * @desc 动态字段赋值
     */
    private void fieldPushBizByDyn(DynamicObject[] srcBills, DynamicObject[] tagBills, EntityMapMatchBean entityMapMatchBean) {
        // Each entry link is (mode, "srcEntry.keyField", "tagEntry.keyField"); the split on "."
        // below relies on that two-part form.
        Set<ThreeTuple<String, String, String>> entryLinks = entityMapMatchBean.getEntryLinks();
        List<Pair<String[], String[]>> rowMapInfolist = entityMapMatchBean.getRowMapInfolist();
        //H2HStrategy 一定单行
        DynamicObject srcBill = srcBills[0];
        // Any targets beyond the first are ignored.
        DynamicObject tagBill = tagBills[0];

        for (Pair<String[], String[]> rowMapInfo : rowMapInfolist) {
            //把数组中对应的字段获取出来
            String[] srcFieldArray = rowMapInfo.getKey();
            String[] targeFieldArray = rowMapInfo.getValue();
            // Mappings where one side is a head field and the other an entry field match neither
            // branch and are skipped silently.
            if (srcFieldArray.length == 1 && targeFieldArray.length == 1) {
                //非分录对非分录 直接赋值,
                setTagBillBySrcVal(tagBill,targeFieldArray[0], srcBill.get(srcFieldArray[0]));
            } else if (srcFieldArray.length > 1 && targeFieldArray.length > 1) {

                // Picks a link whose source and target entry names equal this mapping's entry
                // names. If several links match, the one taken depends on the set's iteration
                // order.
                Optional<ThreeTuple<String, String, String>> entryMatchSetOl = entryLinks.stream().filter(o -> o.item2.split("\\.")[0].equals(srcFieldArray[0]) && o.item3.split("\\.")[0].equals(targeFieldArray[0])).findFirst();

                if (!entryMatchSetOl.isPresent()) {
                    // Without a link between these two entries there is no rule for pairing rows,
                    // so this mapping is skipped.
                    continue;
                }
                ThreeTuple<String, String, String> entryMatchSet = entryMatchSetOl.get();

                //按组别 根据关系数据，获取两单分录映射关系
                if ("byval".equals(entryMatchSet.item1)) {
                    // matchsrcfield and matchtagfield are the key fields used to pair rows; they
                    // may differ from the fields being copied, srcFieldArray[1] and
                    // targeFieldArray[1].
                    String matchsrcfield = entryMatchSet.item2;
                    String matchtagfield = entryMatchSet.item3;

                    String[] matchSrcFieldArray = matchsrcfield.split("\\.");
                    String[] matchTagFieldArray = matchtagfield.split("\\.");

                    // 源单中出现的key值
                    DynamicObjectCollection srcEntrys = srcBill.getDynamicObjectCollection(matchSrcFieldArray[0]);
                    // Source rows indexed by converted key; for duplicate keys the first row wins,
                    // so later duplicate rows never supply values.
                    Map<Object, DynamicObject> srcEnryInfoMap = srcEntrys.stream()
                            .collect(Collectors.toMap(o -> transDyn2Val(o.get(matchSrcFieldArray[1])), Function.identity(), (k1, k2) -> k1));

                    //源单字段属性
                    String srcFieldProp = srcFieldArray[1];
                    String targeFieldProp = targeFieldArray[1];

                    // Every target row is visited and looked up by key, so target row order does
                    // not matter in this mode.
                    DynamicObjectCollection tagEntrys = tagBill.getDynamicObjectCollection(matchTagFieldArray[0]);
                    for (DynamicObject entryTagInfo : tagEntrys) {//循环所有行
                        Object tagMatchInfo = transDyn2Val(entryTagInfo.get(matchTagFieldArray[1])); // 目标单匹配字段值-源单匹配key
                        // Target rows with an empty key are not matched, even if a source row also
                        // has an empty key.
                        if (EmptyUtil.isEmpty(tagMatchInfo)) {
                            continue;
                        }
                        DynamicObject srcEntryInfo = srcEnryInfoMap.get(tagMatchInfo); // 源单分录信息
                        // A target row whose key is absent from the source keeps its values.
                        if (EmptyUtil.isNoEmpty(srcEntryInfo)) {
                            setTagBillBySrcVal(entryTagInfo,targeFieldProp, srcEntryInfo.get(srcFieldProp));
                        }
                    }
                } else {//按顺序插入

                    // Positional mode: row i of the source entry fills row i of the target entry.
                    DynamicObjectCollection srcEntrys = srcBill.getDynamicObjectCollection(srcFieldArray[0]);
                    DynamicObjectCollection tagEntrys = tagBill.getDynamicObjectCollection(targeFieldArray[0]);

                    String srcEntryField = srcFieldArray[1];
                    String tagEntryField = targeFieldArray[1];
                    // If either entry has no rows, there is nothing to pair.
                    if (EmptyUtil.isEmpty(srcEntrys) || EmptyUtil.isEmpty(tagEntrys)) {
                        continue;
                    }
                    // Example: 3 source rows and 5 target rows means rows 0 to 2 are written and
                    // rows 3 and 4 are left as they are; no rows are added.
                    int minSize = Math.min(srcEntrys.size(), tagEntrys.size());
                    for (int i = 0; i < minSize; i++) {
                        DynamicObject entryTagInfo = tagEntrys.get(i);
                        DynamicObject entrySrcInfo = srcEntrys.get(i);
                        // An empty source row leaves the target row at the same index unchanged;
                        // later rows keep their positional pairing.
                        if (EmptyUtil.isEmpty(entrySrcInfo)) {
                            continue;
                        }
                        Object srcBillValue = entrySrcInfo.get(srcEntryField);
                        setTagBillBySrcVal(entryTagInfo,tagEntryField, srcBillValue);
                    }
                }
            }
        }
    }


    /**
     * @return void
     * @desc 界面模型字段赋值
     */
    private void fieldPushBizByModel(DynamicObject[] srcBills, IDataModel tagModel, EntityMapMatchBean entityMapMatchBean) {

        // Mirrors fieldPushBizByDyn but reads target rows from the page model and writes through
        // it with a row index.
        List<Pair<String[], String[]>> rowMapInfolist = entityMapMatchBean.getRowMapInfolist();
        Set<ThreeTuple<String, String, String>> entryLinks = entityMapMatchBean.getEntryLinks();

        //H2HStrategy 一定单行
        DynamicObject srcBill = srcBills[0];

        // As in the DynamicObject path, mixed head/entry mappings fall through both branches and
        // are ignored.
        for (Pair<String[], String[]> rowMapInfo : rowMapInfolist) {
            String[] srcFieldArray = rowMapInfo.getKey();
            String[] targeFieldArray = rowMapInfo.getValue();
            if (srcFieldArray.length == 1 && targeFieldArray.length == 1) {
                //非分录对非分录 直接赋值,
                setPageModelByDynObj(tagModel, targeFieldArray[0], srcBill.get(srcFieldArray[0]));
            } else if (srcFieldArray.length > 1 && targeFieldArray.length > 1) {

                // Same link selection as fieldPushBizByDyn: the first link, in set order, whose
                // entry names match both sides.
                Optional<ThreeTuple<String, String, String>> entryMatchSetOl = entryLinks.stream().filter(o -> o.item2.split("\\.")[0].equals(srcFieldArray[0]) && o.item3.split("\\.")[0].equals(targeFieldArray[0])).findFirst();

                if (!entryMatchSetOl.isPresent()) {
                    continue;
                }
                ThreeTuple<String, String, String> entryMatchSet = entryMatchSetOl.get();
                // 按组别 根据关系数据，获取两单分录映射关系
                if ("byval".equals(entryMatchSet.item1)) {
                    String matchsrcfield = entryMatchSet.item2;
                    String matchtagfield = entryMatchSet.item3;
                    String[] matchSrcFieldArray = matchsrcfield.split("\\.");
                    String[] matchTagFieldArray = matchtagfield.split("\\.");
                    // 源单中出现的key值
                    DynamicObjectCollection srcEntrys = srcBill.getDynamicObjectCollection(matchSrcFieldArray[0]);
                    // Duplicate source keys keep the first row, matching the DynamicObject path.
                    Map<Object, DynamicObject> srcEnryInfoMap = srcEntrys.stream()
                            .collect(Collectors.toMap(o -> transDyn2Val(o.get(matchSrcFieldArray[1])), Function.identity(), (k1, k2) -> k1));

                    //源单字段属性
                    String srcFieldProp = srcFieldArray[1];
                    String targeFieldProp = targeFieldArray[1];
                    // The target entry rows come from the model, so the loop index i is also the
                    // model row index used for the write.
                    DynamicObjectCollection tagEntrys = tagModel.getEntryEntity(matchTagFieldArray[0]);
                    for (int i = 0; i < tagEntrys.size(); i++) {//循环所有行
                        DynamicObject entryTagInfo = tagEntrys.get(i);
                        Object tagMatchInfo = transDyn2Val(entryTagInfo.get(matchTagFieldArray[1])); // 目标单匹配字段值-源单匹配key
                        if (EmptyUtil.isNoEmpty(tagMatchInfo)) {
                            DynamicObject srcEntryInfo = srcEnryInfoMap.get(tagMatchInfo); // 源单分录信息
                            if (EmptyUtil.isNoEmpty(srcEntryInfo)) {
                                // Passing i writes into row i of the entry that owns
                                // targeFieldProp; this assumes that field belongs to the same
                                // entry as matchTagFieldArray[0].
                                setPageModelByDynObj(tagModel, targeFieldProp, srcEntryInfo.get(srcFieldProp), i); //后面参数为行界面行号ind
                            }
                        }
                    }
                } else {
                    // 按顺序插入
                    DynamicObjectCollection srcEntrys = srcBill.getDynamicObjectCollection(srcFieldArray[0]);
                    // Positional mode on the model: rows are counted from getEntryEntity, and
                    // writes use the same index i.
                    DynamicObjectCollection tagEntrys = tagModel.getEntryEntity(targeFieldArray[0]);

                    String srcEntryField = srcFieldArray[1];
                    String tagEntryField = targeFieldArray[1];
                    if (EmptyUtil.isEmpty(srcEntrys) || EmptyUtil.isEmpty(tagEntrys)) {
                        continue;
                    }
                    // Only the first min(source, target) rows are written; surplus rows on either
                    // side are left untouched.
                    int minSize = Math.min(srcEntrys.size(), tagEntrys.size());
                    for (int i = 0; i < minSize; i++) {
                        DynamicObject entrySrcInfo = srcEntrys.get(i);
                        if (EmptyUtil.isEmpty(entrySrcInfo)) {
                            continue;
                        }
                        Object srcBillValue = entrySrcInfo.get(srcEntryField);
                        // Written by index through the model rather than on the row object taken
                        // from getEntryEntity.
                        setPageModelByDynObj(tagModel, tagEntryField, srcBillValue, i);
                    }
                }
            }
        }
    }

}
