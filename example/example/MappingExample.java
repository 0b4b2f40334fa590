/*
 * Saves entity objects, four entity-map models, two loan contracts and two change bills with
 * attachments, then drives the mapping service in three passes. First
 * EntityMapMServiceImpl.execute maps the change bills and their attachments onto the first
 * contract, and the contract is reloaded to print what was stored. Next a repayment BillModel with
 * one loans row per contract id is filled through EntityMapBizHelper.dealNoneBotpPush. Last the
 * repayment bill is saved, REPAY_MAP is run for each contract, and repayamount is reloaded. Map
 * models refer to bills only by entity codes and field paths, so the helpers must keep those
 * strings in step.
 */
package example;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.BillModel;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.enums.BizRangeTypeEnum;
import kd.tmc.fbp.service.entitymap.helper.EntityMapBizHelper;
import kd.tmc.fbp.service.entitymap.mservice.EntityMapMServiceImpl;

/**
 * 示例：实体映射。宿主存入实体对象、借款合同、合同变更单和实体映射模型，再像调用方那样：
 * 把变更单的值和附件映射到已保存的合同上，无botp下推还款单后按映射给还款单界面模型赋值，
 * 再把保存的还款单分录金额映射回各合同单头。
 */
public class MappingExample {

    /**
     * Entity codes used both as record types and as the srcentity and tagentity values of the map
     * models.
     */
    public static final String CONTRACT = "cfm_loancontract";
    public static final String CHANGE = "cfm_contractchange";
    public static final String REPAYMENT = "cfm_repaymentbill";
    public static final String PANEL = "attachmentpanel";

    /** 变更映射：变更单 → 合同，单头对单头（变更单记合同id），计划分录按键值 */
    public static final long CHANGE_MAP = 8101L;
    /** 附件映射：变更单 → 合同 */
    public static final long ATTACH_MAP = 8102L;
    /** 无botp映射：合同单头 → 还款单分录 */
    public static final long PUSH_MAP = 8103L;
    /** 无botp映射：还款单分录 → 合同单头 */
    public static final long REPAY_MAP = 8104L;

    public static void run() {
        saveEntityObjects();
        saveMapModels();
        // HT-001 gets plan rows P1 to P3 and HT-002 only P1, each row 100000 due 2025-12-31.
        DynamicObject contract = saveContract("HT-001", "流动资金借款", "1000000", "P1", "P2", "P3");
        DynamicObject other = saveContract("HT-002", "项目借款", "500000", "P1");
        // Both changes point at the first contract and differ in createtime (2025-03-01 against
        // 2025-06-01), amount, remark and plan keys; the newer one carries P1, P2 and P9, and P9
        // has no matching contract row.
        DynamicObject older = saveChange(contract, "BG-001", "1100000", "旧变更", date(2025, 3, 1), "P1");
        DynamicObject newer = saveChange(contract, "BG-002", "1200000", "", date(2025, 6, 1), "P1", "P2", "P9");
        saveAttachment(CHANGE, older.getPkValue(), "变更申请.pdf");
        saveAttachment(CHANGE, newer.getPkValue(), "董事会决议.pdf");

        // 变更与附件映射到已保存的合同
        Map<String, Long> batchParams = new LinkedHashMap<>();
        batchParams.put(BizRangeTypeEnum.CHANGE.getValue(), CHANGE_MAP);
        batchParams.put(BizRangeTypeEnum.ATTACHMENT.getValue(), ATTACH_MAP);
        new EntityMapMServiceImpl().execute(contract, batchParams);
        // The contract is reloaded with all fields, so the print shows the persisted values rather
        // than the in-memory object passed to execute.
        DynamicObject saved = BusinessDataServiceHelper.loadSingle(contract.getPkValue(), CONTRACT, "*");
        System.out.println("contract after change mapping: amount=" + saved.getBigDecimal("amount")
                + " rate=" + saved.getBigDecimal("rate") + " enddate=" + saved.getDate("enddate")
                + " remark=" + saved.getString("remark"));
        for (DynamicObject row : saved.getDynamicObjectCollection("repayplan")) {
            System.out.println("  plan " + row.getString("p_key") + " amount=" + row.getBigDecimal("p_amount")
                    + " date=" + row.getDate("p_date"));
        }
        // Attachments are read from PANEL under the contract's own entity.
        System.out.println("contract attachments: " + names(AttachmentServiceHelper.getAttachments(CONTRACT, contract.getPkValue(), PANEL)));
        // The same contract pk is looked up under bd_supplier, the creditortype stored on each
        // change bill.
        System.out.println("copied under opposite entity bd_supplier: "
                + names(AttachmentServiceHelper.getAttachments("bd_supplier", contract.getPkValue(), PANEL)));

        // 无botp下推还款单后，按映射给界面模型赋值
        BillModel model = newRepaymentModel(contract.getPkValue(), other.getPkValue(), 999L);
        // srcIds holds only the two saved contract ids; a HashSet keeps no order.
        Set<Object> srcIds = new HashSet<>();
        srcIds.add(contract.getPkValue());
        srcIds.add(other.getPkValue());
        // No map id is passed here; PUSH_MAP is the saved NONEBOTP map whose source is CONTRACT
        // and target REPAYMENT.
        EntityMapBizHelper.dealNoneBotpPush(srcIds, CONTRACT, model);
        System.out.println("repayment model after no-BOTP push: remark=" + model.getValue("remark"));
        DynamicObjectCollection loans = model.getEntryEntity("loans");
        for (int i = 0; i < loans.size(); i++) {
            System.out.println("  loan row " + i + ": contract=" + model.getValue("e_contractid", i)
                    + " no=" + model.getValue("e_contractno", i) + " amount=" + model.getValue("e_amount", i)
                    + " rate=" + model.getValue("e_rate", i));
        }

        // 还款单保存后，分录金额映射回各合同
        SaveServiceHelper.save(new DynamicObject[]{model.getDataEntity()});
        // saved is the reloaded first contract and other is the object returned by saveContract;
        // each is mapped with REPAY_MAP and then its repayamount is reloaded.
        for (DynamicObject tag : new DynamicObject[]{saved, other}) {
            new EntityMapMServiceImpl().execute(tag, REPAY_MAP, BizRangeTypeEnum.NONEBOTP.getValue());
            System.out.println("contract " + tag.getString("number") + " repayamount="
                    + BusinessDataServiceHelper.loadSingle(tag.getPkValue(), CONTRACT, "repayamount").getBigDecimal("repayamount"));
        }
    }

    /**
     * 平台的实体对象：主键与编码都是实体编码。
     */
    public static void saveEntityObjects() {
        // Each row is entity code and display name; the code becomes both id and number.
        String[][] entities = {{CONTRACT, "借款合同"}, {CHANGE, "借款合同变更单"}, {REPAYMENT, "还款单"}};
        for (String[] entity : entities) {
            DynamicObject entityObject = BusinessDataServiceHelper.newDynamicObject("bos_entityobject");
            entityObject.set("id", entity[0]);
            entityObject.set("number", entity[0]);
            entityObject.set("name", entity[1]);
            // One record is saved per loop pass.
            SaveServiceHelper.save(new DynamicObject[]{entityObject});
        }
    }

    /**
     * 示例用到的四个映射模型，都启用；计划分录按键值映射。
     */
    public static void saveMapModels() {
        saveChangeMap(CHANGE_MAP, "byval", true);
        // The attachment map links the change bill's contractid to the contract id, the same link
        // the change map uses.
        DynamicObject attachMap = newMapModel(ATTACH_MAP, BizRangeTypeEnum.ATTACHMENT.getValue(), "h2h_tid",
                CHANGE, CONTRACT, "contractid", "id", true);
        // Both panel lists are stored as a comma-joined string that begins with a comma and names
        // the one panel.
        attachMap.set("srcattach", "," + PANEL);
        attachMap.set("tagattach", "," + PANEL);
        SaveServiceHelper.save(new DynamicObject[]{attachMap});
        savePushMap(true);
        // REPAY_MAP links each loans row's e_contractid to a contract id and maps e_amount to the
        // contract's repayamount.
        DynamicObject repayMap = newMapModel(REPAY_MAP, BizRangeTypeEnum.NONEBOTP.getValue(), "e2h_tid",
                REPAYMENT, CONTRACT, "loans.e_contractid", "id", true);
        addFieldMaps(repayMap, "loans.e_amount", "repayamount");
        SaveServiceHelper.save(new DynamicObject[]{repayMap});
    }

    /**
     * 变更映射：变更单（记合同id）→ 合同，单头字段与计划分录（entryRelationType：byval 按键值，其他按行序）。
     */
    public static void saveChangeMap(long id, String entryRelationType, boolean enable) {
        DynamicObject changeMap = newMapModel(id, BizRangeTypeEnum.CHANGE.getValue(), "h2h_tid",
                CHANGE, CONTRACT, "contractid", "id", enable);
        // ishasentry is set because this map carries an entry relation and entry field maps; the
        // other three maps set neither.
        changeMap.set("ishasentry", true);
        DynamicObject relation = changeMap.getDynamicObjectCollection("entryrelation").addNew();
        relation.set("relationtype", entryRelationType);
        // The relation pairs rows whose changeplan.c_key equals repayplan.p_key, the keys filled
        // by saveChange and saveContract.
        relation.set("entrysrcfieldval", "changeplan.c_key");
        relation.set("entrytagfieldval", "repayplan.p_key");
        // Four header fields map to same-named contract fields, and two plan fields map into
        // repayplan.
        addFieldMaps(changeMap, "amount", "amount", "rate", "rate", "enddate", "enddate", "remark", "remark",
                "changeplan.c_amount", "repayplan.p_amount", "changeplan.c_date", "repayplan.p_date");
        SaveServiceHelper.save(new DynamicObject[]{changeMap});
    }

    /**
     * 无botp映射：各合同单头按合同id填到还款单分录，第一张合同的名称填到还款单备注。
     */
    public static void savePushMap(boolean enable) {
        // Source and target are the reverse of REPAY_MAP: contract id to loans.e_contractid.
        DynamicObject pushMap = newMapModel(PUSH_MAP, BizRangeTypeEnum.NONEBOTP.getValue(), "h2e_sid",
                CONTRACT, REPAYMENT, "id", "loans.e_contractid", enable);
        // Three header fields fill loans columns, and name fills the repayment header remark.
        addFieldMaps(pushMap, "number", "loans.e_contractno", "amount", "loans.e_amount", "rate", "loans.e_rate",
                "name", "remark");
        SaveServiceHelper.save(new DynamicObject[]{pushMap});
    }

    /**
     * Only builds the record; callers add field maps and save it themselves.
     */
    public static DynamicObject newMapModel(long id, String bizType, String billRelationType, String srcEntity,
                                            String tagEntity, String matchSrcField, String matchTagField, boolean enable) {
        DynamicObject entityMap = BusinessDataServiceHelper.newDynamicObject("fbd_entitymapmodel");
        entityMap.set("id", id);
        entityMap.set("biztype", bizType);
        entityMap.set("billrelationtype", billRelationType);
        entityMap.set("srcentity", srcEntity);
        entityMap.set("tagentity", tagEntity);
        entityMap.set("matchsrcfieldval", matchSrcField);
        entityMap.set("matchtagfieldval", matchTagField);
        entityMap.set("enable", enable);
        return entityMap;
    }

    /**
     * 字段映射，成对给出：源字段、目标字段（分录字段写作 分录.字段）。
     */
    public static void addFieldMaps(DynamicObject entityMap, String... srcAndTargetFields) {
        DynamicObjectCollection fieldMaps = entityMap.getDynamicObjectCollection("entryentity");
        // Arguments are read in pairs, so an odd count throws ArrayIndexOutOfBoundsException; each
        // pair becomes one entryentity row.
        for (int i = 0; i < srcAndTargetFields.length; i += 2) {
            DynamicObject fieldMap = fieldMaps.addNew();
            fieldMap.set("srcfield", srcAndTargetFields[i]);
            fieldMap.set("targetfield", srcAndTargetFields[i + 1]);
        }
    }

    /**
     * 借款合同：利率 4.35%，到期日 2025-12-31，还款计划每行 100000。
     */
    public static DynamicObject saveContract(String number, String name, String amount, String... planKeys) {
        // No id is set, so the primary key comes from the save; callers use getPkValue on the
        // returned object.
        DynamicObject contract = BusinessDataServiceHelper.newDynamicObject(CONTRACT);
        contract.set("number", number);
        contract.set("name", name);
        // Amount text is parsed with new BigDecimal, so "1000000" is stored exactly and bad text
        // throws NumberFormatException.
        contract.set("amount", new BigDecimal(amount));
        contract.set("rate", new BigDecimal("0.0435"));
        contract.set("enddate", date(2025, 12, 31));
        contract.set("remark", "原合同");
        contract.set("createtime", date(2025, 1, 1));
        // One repayplan row per key, in argument order; with no keys the contract has no plan
        // rows.
        for (String planKey : planKeys) {
            DynamicObject plan = contract.getDynamicObjectCollection("repayplan").addNew();
            plan.set("p_key", planKey);
            plan.set("p_date", date(2025, 12, 31));
            plan.set("p_amount", new BigDecimal("100000"));
        }
        SaveServiceHelper.save(new DynamicObject[]{contract});
        return contract;
    }

    /**
     * 合同变更单：利率 4%，到期日 2026-06-30，往来类型 bd_supplier，变更计划每行 200000、2026-06-30。
     */
    public static DynamicObject saveChange(DynamicObject contract, String number, String amount, String remark,
                                           Date createTime, String... planKeys) {
        DynamicObject change = BusinessDataServiceHelper.newDynamicObject(CHANGE);
        change.set("number", number);
        // contractid stores the contract's primary key, which CHANGE_MAP and ATTACH_MAP match
        // against the contract id.
        change.set("contractid", contract.getPkValue());
        change.set("amount", new BigDecimal(amount));
        change.set("rate", new BigDecimal("0.0400"));
        change.set("enddate", date(2026, 6, 30));
        change.set("remark", remark);
        change.set("creditortype", "bd_supplier");
        // createtime is the caller's date, so run can give the two changes different ages.
        change.set("createtime", createTime);
        for (String planKey : planKeys) {
            DynamicObject plan = change.getDynamicObjectCollection("changeplan").addNew();
            plan.set("c_key", planKey);
            plan.set("c_date", date(2026, 6, 30));
            plan.set("c_amount", new BigDecimal("200000"));
        }
        SaveServiceHelper.save(new DynamicObject[]{change});
        return change;
    }

    /**
     * 宿主附件面板上的一个附件。
     */
    public static void saveAttachment(String entity, Object pk, String name) {
        Map<String, Object> attachment = new LinkedHashMap<>();
        attachment.put("name", name);
        // The url is built from entity, pk and name, e.g. /attachments/cfm_contractchange/
        // followed by the pk and 变更申请.pdf; size is always 1024.
        attachment.put("url", "/attachments/" + entity + "/" + pk + "/" + name);
        attachment.put("size", 1024L);
        // The single attachment is uploaded to PANEL on the given entity and pk.
        AttachmentServiceHelper.upload(entity, pk, PANEL, Collections.singletonList(attachment));
    }

    /**
     * 无botp下推生成的还款单界面模型，每个合同id一行分录。
     */
    public static BillModel newRepaymentModel(Object... contractIds) {
        DynamicObject repayment = BusinessDataServiceHelper.newDynamicObject(REPAYMENT);
        repayment.set("number", "HK-001");
        repayment.set("createtime", date(2025, 7, 1));
        for (Object contractId : contractIds) {
            // One loans row per id, in argument order, with only e_contractid filled; the other
            // columns are left for the mapping.
            repayment.getDynamicObjectCollection("loans").addNew().set("e_contractid", contractId);
        }
        // Wrapped in a BillModel so dealNoneBotpPush can set values through the model and run can
        // read them back with getValue.
        return new BillModel(repayment);
    }

    public static Date date(int year, int month, int day) {
        // Midnight of the given day in the JVM's default time zone.
        return Date.from(LocalDate.of(year, month, day).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    public static String names(List<Map<String, Object>> attachments) {
        StringBuilder names = new StringBuilder();
        for (Map<String, Object> attachment : attachments) {
            // The separator goes before every name but the first; an empty list gives "[]" and two
            // names give "[a, b]".
            names.append(names.length() == 0 ? "" : ", ").append(attachment.get("name"));
        }
        return "[" + names + "]";
    }
}
