/*
 * Reads one enabled fbd_entitymapmodel record, found either by business type and source/target
 * entity pair or by id. It flattens that record into a bean holding the match field paths, entry
 * link triples, value field mapping pairs, and attachment field lists. It also holds the set of
 * source properties needed to query the source bill. A per-thread reverse flag, set through
 * setNeedChangeReverse before building, swaps source and target in the lookup and in the built
 * mappings. The same builder can then serve the opposite direction.
 */
package kd.tmc.fbp.service.entitymap.bean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.ThreeTuple;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.enums.BizRangeTypeEnum;
import kd.tmc.fbp.common.util.EmptyUtil;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 字段映射匹配信息
 */
public class EntityMapMatchBean {
    private String billRelationType;// 匹配关系
    private String[] srcMatchFieldArray;// 匹配字段源端
    private String[] tagMatchFieldArray;// 匹配字段目标端
    /**
     * The builder replaces this default set with the one it collects.
     */
    private Set<ThreeTuple<String, String, String>> entryLinks = new HashSet<>(10);//Triple : <relationType, 源分录字段, 目标分录字段>
    private Set<String> selectSrcProps; // 查询源单实体字段
    private String srcEntity;// 源单实体名称
    private List<Pair<String[], String[]>> rowMapInfolist; // 值字段映射
    private List<String> srcAttachments;// 附件字段映射
    private List<String> tagAttachments;
    /**
     * Neither builder sets this, so it stays false unless a caller changes it.
     */
    private Boolean needSave = false;

    // 是否需要反向取生单字段映射
    private static final ThreadLocal<Boolean> needChangeReverse = ThreadLocal.withInitial(() -> false);

    /**
     * With the reverse flag on, the filter looks for the model whose source is tagEntityName. For
     * example, source A and target B query a model stored as B→A, and the build step then swaps
     * its sides back.
     */
    public static EntityMapMatchBean buildEntityModelBean(String srcEntityName, String tagEntityName, String bizType) {
        QFilter qFilter = new QFilter("biztype", "=", bizType)
                .and("srcentity.number", "=", needChangeReverse.get() ? tagEntityName : srcEntityName)
                .and("tagentity.number", "=", needChangeReverse.get() ? srcEntityName : tagEntityName)
                .and("enable", "=", "1");
        DynamicObjectCollection entityMaps = QueryServiceHelper.query("fbd_entitymapmodel", "id", qFilter.toArray());
        // The lookup must match exactly one enabled model. Zero or several matches both give null
        // rather than an arbitrary pick.
        if (EmptyUtil.isEmpty(entityMaps) || entityMaps.size() != 1) {
            return null;
        }
        // The size check guarantees a single row, so this first id is the only one.
        Long entityMapId = entityMaps.stream().map(o -> o.getLong("id")).findFirst().get();
        return buildEntityModelBean(entityMapId);
    }

    /**
     * The query joins the header with both entry collections, so one model returns many rows. The
     * header fields repeat on each row, and each entry pairing appears once per combination.
     */
    public static EntityMapMatchBean buildEntityModelBean(Long entityMapId) {
        EntityMapMatchBean buildEntityModelBean = new EntityMapMatchBean();
        DataSet entityMapDs = QueryServiceHelper.queryDataSet("t_fbd_entitymapmodel",
                "fbd_entitymapmodel", "id,biztype,srcentity,tagentity,billrelationtype,matchsrcfieldval,matchtagfieldval,srcattach,tagattach,ishasentry,entryrelation,entryrelation.id,entryrelation.relationtype,entryrelation.entrysrcfieldval,entryrelation.entrytagfieldval,entryentity,entryentity.id,entryentity.srcfield,entryentity.targetfield"
                , new QFilter("id", "=", entityMapId).toArray(), "id");
        // Closes the data set before returning null so it is not left open.
        if(!entityMapDs.hasNext()){
            entityMapDs.close();
            return null;
        }
        List<Pair<String[], String[]>> rowMapInfos = new ArrayList<>(10);
        // Each read goes through copy() so entityMapDs can be read again by the later groupBy
        // passes. This first row supplies header fields only. Every data set here is closed once
        // read, the header copy and entityMapDs at the end.
        DataSet entityHeadDs = entityMapDs.copy();
        Row entityHeadRow = entityHeadDs.next();
        Set<String> selectSrcProps = new HashSet<>(16);
        selectSrcProps.add("id");
        Set<ThreeTuple<String, String, String>> entryLinks = new HashSet<>(10);
        // Grouping on the relation columns collapses the repeats from the join into one row per
        // distinct entry relation. The entryLinks set also drops duplicate triples.
        if (entityHeadRow.getBoolean("ishasentry")) {
            DataSet entityLinkDs = entityMapDs.copy();
            DataSet entityLinkInfos = entityLinkDs.groupBy(new String[]{ "id", "entryrelation.id", "entryrelation.relationtype", "entryrelation.entrysrcfieldval",
                    "entryrelation.entrytagfieldval"}).finish();
            for (Row entityMapInfo : entityLinkInfos) {
                String relationType = entityMapInfo.getString("entryrelation.relationtype");
                String entrySrcFieldval = entityMapInfo.getString("entryrelation.entrysrcfieldval");
                String entryTagFieldval = entityMapInfo.getString("entryrelation.entrytagfieldval");
                // The source-side entry field is always what is queried, whatever the reverse flag
                // says.
                selectSrcProps.add(entrySrcFieldval);
                entryLinks.add(needChangeReverse.get() ? new ThreeTuple(relationType, entryTagFieldval, entrySrcFieldval) : new ThreeTuple(relationType, entrySrcFieldval, entryTagFieldval));
            }
            entityLinkInfos.close();
            entityLinkDs.close();
        }

        // Attachment types get only attachment lists. rowMapInfos stays empty, and an empty
        // srcattach or tagattach leaves its list null.
        if (BizRangeTypeEnum.isAttachment(entityHeadRow.getString("biztype"))) {
            String srcAttachs = entityHeadRow.getString("srcattach");
            String tagAttachs = entityHeadRow.getString("tagattach");
            if (EmptyUtil.isNoEmpty(srcAttachs)) {
                // Only the first comma is removed before splitting. For example, ",att1,att2"
                // becomes the list [att1, att2].
                buildEntityModelBean.setSrcAttachments(Arrays.stream(srcAttachs.replaceFirst(",", "").split(",")).collect(Collectors.toList()));
            }
            if (EmptyUtil.isNoEmpty(tagAttachs)) {
                buildEntityModelBean.setTagAttachments(Arrays.stream(tagAttachs.replaceFirst(",", "").split(",")).collect(Collectors.toList()));
            }
        } else {
            DataSet entityMapInfoDs = entityMapDs.copy();
            DataSet entityMapInfos = entityMapInfoDs.groupBy(new String[]{ "id", "entryentity.id", "entryentity.srcfield", "entryentity.targetfield"}).finish();
            for (Row entityMapInfo : entityMapInfos) {
                // The source field is added to the query set before the empty check below.
                selectSrcProps.add(entityMapInfo.getString("entryentity.srcfield"));
                String srcField = entityMapInfo.getString("entryentity.srcfield");
                String targetField = entityMapInfo.getString("entryentity.targetfield");
                // A mapping row missing either side adds no value mapping. This also covers the
                // null fields produced when a model has no mapping entries.
                if (EmptyUtil.isEmpty(srcField) || EmptyUtil.isEmpty(targetField)) {
                    continue;
                }
                // Paths are split on dots, so "entry.amount" becomes ["entry", "amount"]. With
                // reverse on, the target path becomes the pair's left side.
                rowMapInfos.add(needChangeReverse.get() ? Pair.of(targetField.split("\\."), srcField.split("\\.")) : Pair.of(srcField.split("\\."), targetField.split("\\.")));
            }
            entityMapInfos.close();
            entityMapInfoDs.close();
        }
        // The source entity is taken as stored in the model and is not swapped by the reverse
        // flag.
        String srcEntity = entityHeadRow.getString("srcentity");
        String billRelationType = entityHeadRow.getString("billrelationtype");
        String matchSrcFieldVal = entityHeadRow.getString("matchsrcfieldval");
        String matchTagFieldVal = entityHeadRow.getString("matchtagfieldval");
        // matchsrcfieldval must be non-null. "entry.billno" adds both "entry" and "entry.billno"
        // to the query set. A plain header field such as "billno" adds one value, because the set
        // keeps a single copy.
        String[] srcMatchFieldArray = matchSrcFieldVal.split("\\.");
        selectSrcProps.add(srcMatchFieldArray[0]);
        selectSrcProps.add(matchSrcFieldVal);
        // The target match path is split the same way but is not added to the source query set.
        String[] tagMatchFieldArray = matchTagFieldVal.split("\\.");
        buildEntityModelBean.setSrcEntity(srcEntity);
        buildEntityModelBean.setBillRelationType(billRelationType);
        buildEntityModelBean.setEntryLinks(entryLinks);
        buildEntityModelBean.setSelectSrcProps(selectSrcProps);
        buildEntityModelBean.setSrcMatchFieldArray(srcMatchFieldArray);
        buildEntityModelBean.setTagMatchFieldArray(tagMatchFieldArray);
        buildEntityModelBean.setRowMapInfolist(rowMapInfos);
        // The header copy and the base data set are closed only after all reads from them are
        // finished.
        entityHeadDs.close();
        entityMapDs.close();
        return buildEntityModelBean;
    }

    public String getBillRelationType() {
        return billRelationType;
    }

    public void setBillRelationType(String billRelationType) {
        this.billRelationType = billRelationType;
    }

    public String[] getSrcMatchFieldArray() {
        return srcMatchFieldArray;
    }

    public void setSrcMatchFieldArray(String[] srcMatchFieldArray) {
        this.srcMatchFieldArray = srcMatchFieldArray;
    }

    public String[] getTagMatchFieldArray() {
        return tagMatchFieldArray;
    }

    public void setTagMatchFieldArray(String[] tagMatchFieldArray) {
        this.tagMatchFieldArray = tagMatchFieldArray;
    }

    public Set<ThreeTuple<String, String, String>> getEntryLinks() {
        return entryLinks;
    }

    public void setEntryLinks(Set<ThreeTuple<String, String, String>> entryLinks) {
        this.entryLinks = entryLinks;
    }

    public Set<String> getSelectSrcProps() {
        return selectSrcProps;
    }

    public void setSelectSrcProps(Set<String> selectSrcProps) {
        this.selectSrcProps = selectSrcProps;
    }

    public List<Pair<String[], String[]>> getRowMapInfolist() {
        return rowMapInfolist;
    }

    public void setRowMapInfolist(List<Pair<String[], String[]>> rowMapInfolist) {
        this.rowMapInfolist = rowMapInfolist;
    }

    public String getSrcEntity() {
        return srcEntity;
    }

    public void setSrcEntity(String srcEntity) {
        this.srcEntity = srcEntity;
    }

    public List<String> getSrcAttachments() {
        return srcAttachments;
    }

    public void setSrcAttachments(List<String> srcAttachments) {
        this.srcAttachments = srcAttachments;
    }

    public List<String> getTagAttachments() {
        return tagAttachments;
    }

    public void setTagAttachments(List<String> tagAttachments) {
        this.tagAttachments = tagAttachments;
    }

    public Boolean getNeedSave() {
        return needSave;
    }

    public void setNeedSave(Boolean needSave) {
        this.needSave = needSave;
    }

    public static Boolean getNeedChangeReverse() {
        return needChangeReverse.get();
    }

    /**
     * Per thread, so the flag applies to every later build on this thread until reset. When true,
     * source and target swap in the query filter, entry links and value mappings. srcEntity and
     * the queried source fields still come from the model's source side.
     */
    public static void setNeedChangeReverse(Boolean needChangeReverse) {
        EntityMapMatchBean.needChangeReverse.set(needChangeReverse);
    }

    @Override
    public String toString() {
        // Includes the reverse flag of the current thread, not of this instance.
        return "EntityMapMatchBean{" +
                "billRelationType='" + billRelationType + '\'' +
                ", srcMatchFieldArray=" + Arrays.toString(srcMatchFieldArray) +
                ", tagMatchFieldArray=" + Arrays.toString(tagMatchFieldArray) +
                ", entryLinks=" + entryLinks +
                ", selectSrcProps=" + selectSrcProps +
                ", srcEntity='" + srcEntity + '\'' +
                ", rowMapInfolist=" + rowMapInfolist +
                ", srcAttachments=" + srcAttachments +
                ", tagAttachments=" + tagAttachments +
                ", needSave=" + needSave +
                ", needChangeReverse=" + needChangeReverse.get() +
                '}';
    }
}
