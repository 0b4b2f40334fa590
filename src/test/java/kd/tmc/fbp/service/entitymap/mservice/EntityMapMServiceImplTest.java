/*
 * Tests mapping onto bills that are already saved. Each test stores the entity and mapping models,
 * saves contracts and change bills through MappingExample, runs EntityMapMServiceImpl, and then
 * reloads the saved bill to check the mapped values. Change mappings copy the newest change bill
 * onto its contract and match plan rows either by key or by position. The no-BOTP mappings cover
 * repayment rows that each pull from their own contract, and a contract that pulls from its own
 * repayment row. The last two tests check that a plan mapping without rows is skipped on its own,
 * and that a failed field assignment reaches the caller as KDBizException.
 */
package kd.tmc.fbp.service.entitymap.mservice;

import static example.MappingExample.CHANGE_MAP;
import static example.MappingExample.CONTRACT;
import static example.MappingExample.PUSH_MAP;
import static example.MappingExample.REPAYMENT;
import static example.MappingExample.REPAY_MAP;
import static example.MappingExample.date;
import static example.MappingExample.saveChange;
import static example.MappingExample.saveContract;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import example.MappingExample;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.BillModel;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.enums.BizRangeTypeEnum;
import kd.tmc.fbp.service.entitymap.EntityMapFactory;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * 映射到已保存的单据：按模型的单据关系加载源单，赋值后保存目标单。
 */
class EntityMapMServiceImplTest {

    /** 计划分录按行序的变更映射，存为停用：按id执行不看启用，按实体查找仍只有一个启用模型 */
    private static final long BY_ORDER_MAP = 8105L;
    /** 无botp映射 合同 → 变更单，按行序的计划分录映射排在单头金额映射前 */
    private static final long ENTRY_FIRST_MAP = 8106L;

    /**
     * These range type values are passed as the mapping type argument and are read from the enum.
     */
    private static final String CHANGE = BizRangeTypeEnum.CHANGE.getValue();
    private static final String NONEBOTP = BizRangeTypeEnum.NONEBOTP.getValue();

    /**
     * Runs before every test, so each test starts from the same stored entity definitions and
     * mapping models; the extra mappings saved inside tests are added on top of these.
     */
    @BeforeEach
    void storeModels() {
        MappingExample.saveEntityObjects();
        MappingExample.saveMapModels();
    }

    @Test
    void changeMappingCopiesNewestChangeOntoSavedContract() {
        DynamicObject contract = saveContract("HT-101", "流动资金借款", "1000000", "P1", "P2", "P3");
        saveChange(contract, "BG-101", "1100000", "旧变更", date(2025, 3, 1), "P1");
        saveChange(contract, "BG-102", "1200000", "", date(2025, 6, 1), "P2", "P9");

        // The type argument "changed" matches no range type used here, so this run leaves the
        // contract as saved and the amount still reads 1000000.
        new EntityMapMServiceImpl().execute(contract, CHANGE_MAP, "changed");
        assertEquals("1000000", load(contract).getBigDecimal("amount").toPlainString());

        // The map overload keys the mapping id by range type. This run copies the newest change,
        // BG-102, so the amount becomes 1200000 and not BG-101's 1100000.
        new EntityMapMServiceImpl().execute(contract, Collections.singletonMap(CHANGE, CHANGE_MAP));
        DynamicObject saved = load(contract);
        assertEquals("1200000", saved.getBigDecimal("amount").toPlainString());
        assertEquals("0.0400", saved.getBigDecimal("rate").toPlainString());
        assertEquals(date(2026, 6, 30), saved.getDate("enddate"));
        // 最新变更单的备注为空，不覆盖
        assertEquals("原合同", saved.getString("remark"));
        // 按键值：P2 取最新变更单的行；P1 只在旧变更单上，P3 没有源行，都不变
        assertEquals(Arrays.asList("100000", "200000", "100000"), planAmounts(saved));
        assertEquals(date(2026, 6, 30), saved.getDynamicObjectCollection("repayplan").get(1).getDate("p_date"));
    }

    @Test
    void planRowsMatchByKeyOrByPosition() {
        MappingExample.saveChangeMap(BY_ORDER_MAP, "byorder", false);
        DynamicObject contract = saveContract("HT-102", "流动资金借款", "1000000", "P1", "P2", "P3");
        saveChange(contract, "BG-103", "1200000", "", date(2025, 6, 1), "P9", "P1");

        // Matched by key, only the contract's P1 row has a source row, because P9 has no target
        // row. So only the first amount changes, to 200000.
        new EntityMapMServiceImpl().execute(contract, CHANGE_MAP, CHANGE);
        assertEquals(Arrays.asList("200000", "100000", "100000"), planAmounts(load(contract)));

        // Matched by order, the change's two rows land on the contract's first two rows whatever
        // their keys. The P2 row therefore also takes 200000, while the third row has no source
        // row at its position and stays at 100000.
        new EntityMapMServiceImpl().execute(contract, BY_ORDER_MAP, CHANGE);
        assertEquals(Arrays.asList("200000", "200000", "100000"), planAmounts(load(contract)));
    }

    @Test
    void repaymentRowsTakeTheirContractsAndContractsTakeTheirRow() {
        DynamicObject first = saveContract("HT-103", "流动资金借款", "300000");
        DynamicObject second = saveContract("HT-104", "项目借款", "400000");
        // The third id matches no saved contract, so its row later keeps an empty contract number
        // and a zero amount.
        DynamicObject repayment = MappingExample.newRepaymentModel(first.getPkValue(), second.getPkValue(), 999L).getDataEntity();
        SaveServiceHelper.save(new DynamicObject[]{repayment});

        // 合单：每行取本行合同的单头，单头备注取第一张合同
        new EntityMapMServiceImpl().execute(repayment, PUSH_MAP, NONEBOTP);
        // Reloaded with all fields, so the assertions read what the mapping saved and not the
        // in-memory bill.
        DynamicObject saved = BusinessDataServiceHelper.loadSingle(repayment.getPkValue(), REPAYMENT, "*");
        assertEquals("流动资金借款", saved.getString("remark"));
        assertEquals(Arrays.asList("HT-103", "HT-104", ""), saved.getDynamicObjectCollection("loans").stream()
                .map(row -> row.getString("e_contractno")).collect(Collectors.toList()));
        assertEquals(Arrays.asList("300000", "400000", "0"), saved.getDynamicObjectCollection("loans").stream()
                .map(row -> row.getBigDecimal("e_amount").toPlainString()).collect(Collectors.toList()));

        // 分录拆单：合同单头取还款单上本合同那一行
        new EntityMapMServiceImpl().execute(second, REPAY_MAP, NONEBOTP);
        assertEquals("400000", load(second).getBigDecimal("repayamount").toPlainString());
    }

    @Test
    void planWithoutRowsSkipsOnlyThatMapping() {
        // The header amount mapping points at the change bill's real amount field, so only the
        // missing plan rows can affect this run.
        saveEntryFirstMap("amount");
        DynamicObject contract = saveContract("HT-105", "流动资金借款", "1000000");
        DynamicObject change = saveChange(contract, "BG-105", "1200000", "", date(2025, 6, 1), "P1");

        // 合同没有计划行：只跳过按行序的计划分录，其后的单头金额照常映射
        new EntityMapMServiceImpl().execute(change, ENTRY_FIRST_MAP, NONEBOTP);
        assertEquals("1000000", BusinessDataServiceHelper.loadSingle(change.getPkValue(), MappingExample.CHANGE, "*")
                .getBigDecimal("amount").toPlainString());

        // 界面模型上同样
        BillModel model = new BillModel(BusinessDataServiceHelper.newDynamicObject(MappingExample.CHANGE));
        EntityMapFactory.getDealService(NONEBOTP).execute(new DynamicObject[]{contract}, model, NONEBOTP);
        assertEquals("1000000", model.getDataEntity().getBigDecimal("amount").toPlainString());
    }

    @Test
    void failedValueSettingReachesTheCaller() {
        // 目标实体没有映射的字段
        saveEntryFirstMap("nosuchfield");
        DynamicObject contract = saveContract("HT-106", "流动资金借款", "1000000", "P1");
        DynamicObject change = saveChange(contract, "BG-106", "1200000", "", date(2025, 6, 1), "P1");

        // Both the array form through the factory service and the single-bill form must throw, so
        // neither path swallows the failure.
        assertThrows(KDBizException.class, () -> EntityMapFactory.getDealService(NONEBOTP)
                .execute(new DynamicObject[]{contract}, new DynamicObject[]{change}, NONEBOTP));
        assertThrows(KDBizException.class, () -> new EntityMapMServiceImpl().execute(change, ENTRY_FIRST_MAP, NONEBOTP));

        // 还没有变更单的合同不算失败，合同不变
        DynamicObject bare = saveContract("HT-107", "项目借款", "500000");
        new EntityMapMServiceImpl().execute(bare, CHANGE_MAP, CHANGE);
        assertEquals("500000", load(bare).getBigDecimal("amount").toPlainString());
    }

    /**
     * Saves ENTRY_FIRST_MAP from contract to change bill, linking the contract id to the change's
     * contractid. The by-order plan relation and the plan amount mapping are added before the
     * header amount mapping, so a test can see whether trouble in the entry part stops the header
     * part. amountTarget names the header target field, which lets a test point it at a field the
     * change entity does not have.
     */
    private static void saveEntryFirstMap(String amountTarget) {
        DynamicObject entityMap = MappingExample.newMapModel(ENTRY_FIRST_MAP, NONEBOTP, "h2h_sid",
                CONTRACT, MappingExample.CHANGE, "id", "contractid", true);
        entityMap.set("ishasentry", true);
        // A single relation pairs the contract plan with the change plan. With type byorder, rows
        // pair by position, as planRowsMatchByKeyOrByPosition shows.
        DynamicObject relation = entityMap.getDynamicObjectCollection("entryrelation").addNew();
        relation.set("relationtype", "byorder");
        relation.set("entrysrcfieldval", "repayplan.p_key");
        relation.set("entrytagfieldval", "changeplan.c_key");
        MappingExample.addFieldMaps(entityMap, "repayplan.p_amount", "changeplan.c_amount", "amount", amountTarget);
        SaveServiceHelper.save(new DynamicObject[]{entityMap});
    }

    /**
     * Reloads the contract from storage with all fields ("*"), so assertions read what execute
     * saved.
     */
    private static DynamicObject load(DynamicObject contract) {
        return BusinessDataServiceHelper.loadSingle(contract.getPkValue(), CONTRACT, "*");
    }

    /**
     * Returns plan amounts in row order as plain strings. Row order makes position-based results
     * comparable as a list, and toPlainString avoids exponent notation.
     */
    private static List<String> planAmounts(DynamicObject contract) {
        return contract.getDynamicObjectCollection("repayplan").stream()
                .map(row -> row.getBigDecimal("p_amount").toPlainString()).collect(Collectors.toList());
    }
}
