/*
 * Tests how the mapping service finds and applies mapping models. A change mapping is configured
 * from change bill to contract. Filling a new change bill in a BillModel from a contract runs that
 * mapping reversed, and a later run onto the saved contract still goes forward. The reverse flag
 * set through EntityMapMatchBean is checked not to reach another thread. getExtSelectorProp is
 * checked to list source or target fields of enabled mappings only.
 */
package kd.tmc.fbp.service.entitymap.service;

import static example.MappingExample.CHANGE;
import static example.MappingExample.CHANGE_MAP;
import static example.MappingExample.CONTRACT;
import static example.MappingExample.REPAYMENT;
import static example.MappingExample.date;
import static example.MappingExample.saveChange;
import static example.MappingExample.saveContract;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.CompletableFuture;

import example.MappingExample;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.BillModel;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fbp.common.enums.BizRangeTypeEnum;
import kd.tmc.fbp.service.entitymap.EntityMapFactory;
import kd.tmc.fbp.service.entitymap.bean.EntityMapMatchBean;
import kd.tmc.fbp.service.entitymap.mservice.EntityMapMServiceImpl;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * 映射模型的查找：界面模型上的变更映射反向查找并反向赋值；按实体列出启用映射的源或目标字段。
 */
class AbstractEntityMapServiceTest {

    /**
     * Every test starts from the same stored entity definitions and mapping models.
     */
    @BeforeEach
    void storeModels() {
        MappingExample.saveEntityObjects();
        MappingExample.saveMapModels();
    }

    @Test
    void changeIntoModelUsesTheMappingReversed() {
        String change = BizRangeTypeEnum.CHANGE.getValue();
        DynamicObject contract = saveContract("HT-401", "流动资金借款", "1000000", "P1", "P2");
        // 变更映射配置为 变更单 → 合同；新变更单界面取合同的值
        DynamicObject changeBill = BusinessDataServiceHelper.newDynamicObject(CHANGE);
        changeBill.getDynamicObjectCollection("changeplan").addNew().set("c_key", "P2");
        changeBill.getDynamicObjectCollection("changeplan").addNew().set("c_key", "P7");
        // Rows P2 and P7 are keyed but otherwise empty; only P2 has a matching plan row on the
        // contract.
        BillModel model = new BillModel(changeBill);

        EntityMapFactory.getDealService(change).execute(new DynamicObject[]{contract}, model, change);
        assertEquals("1000000", changeBill.getBigDecimal("amount").toPlainString());
        assertEquals("0.0435", changeBill.getBigDecimal("rate").toPlainString());
        assertEquals("原合同", changeBill.getString("remark"));
        // Row P2 takes the values of the contract's P2 plan row. Row P7 finds no contract row and
        // keeps a zero amount.
        assertEquals("100000", changeBill.getDynamicObjectCollection("changeplan").get(0).getBigDecimal("c_amount").toPlainString());
        assertEquals(date(2025, 12, 31), changeBill.getDynamicObjectCollection("changeplan").get(0).getDate("c_date"));
        assertEquals("0", changeBill.getDynamicObjectCollection("changeplan").get(1).getBigDecimal("c_amount").toPlainString());

        // 没有源单的调用失败后，映射到已保存单据的变更仍按正向执行
        EntityMapFactory.getDealService(change).execute(new DynamicObject[0], model, change);
        saveChange(contract, "BG-401", "1500000", "", date(2025, 6, 1), "P1");
        // Maps the new change BG-401 onto the saved contract in the configured direction, so the
        // contract amount becomes 1500000.
        new EntityMapMServiceImpl().execute(contract, CHANGE_MAP, change);
        assertEquals("1500000", BusinessDataServiceHelper.loadSingle(contract.getPkValue(), CONTRACT, "*")
                .getBigDecimal("amount").toPlainString());
    }

    @Test
    void reverseFlagOfOneRequestLeavesOtherThreadsForward() throws Exception {
        String change = BizRangeTypeEnum.CHANGE.getValue();
        // 一个请求正在反向建映射时，另一线程仍按正向找到 变更单 → 合同 的映射
        EntityMapMatchBean.setNeedChangeReverse(true);
        try {
            EntityMapMatchBean other = CompletableFuture.supplyAsync(
                    () -> EntityMapMatchBean.buildEntityModelBean(CHANGE, CONTRACT, change)).get();
            // The second item of the first entry link is the change plan key, which is the forward
            // result this test expects.
            assertEquals("changeplan.c_key", other.getEntryLinks().iterator().next().item2);
        } finally {
            // Reset in finally, so a failing assertion does not leave the reverse flag set for
            // later tests on this thread.
            EntityMapMatchBean.setNeedChangeReverse(false);
        }
    }

    @Test
    void selectorPropsNameTheFieldsOfEnabledMappings() {
        String noneBotp = BizRangeTypeEnum.NONEBOTP.getValue();
        IEntityMapService service = EntityMapFactory.getDealService(noneBotp);
        // With true, the service lists the contract fields used as sources; with false, the
        // repayment fields used as targets. The HashSets make the check ignore order and
        // duplicates.
        assertEquals(new HashSet<>(Arrays.asList("number", "amount", "rate", "name")),
                new HashSet<>(service.getExtSelectorProp(CONTRACT, REPAYMENT, noneBotp, true)));
        assertEquals(new HashSet<>(Arrays.asList("loans.e_contractno", "loans.e_amount", "loans.e_rate", "remark")),
                new HashSet<>(service.getExtSelectorProp(CONTRACT, REPAYMENT, noneBotp, false)));
        // 列表形式：任一源实体对任一目标实体
        assertEquals(new HashSet<>(Arrays.asList("number", "amount", "rate", "name", "loans.e_amount")),
                new HashSet<>(service.getExtSelectorProp(Arrays.asList(CONTRACT, REPAYMENT),
                        Arrays.asList(REPAYMENT, CONTRACT), noneBotp, true)));

        // Disabling the push mapping leaves no enabled contract-to-repayment mapping, so the
        // source field list becomes empty.
        MappingExample.savePushMap(false);
        assertTrue(service.getExtSelectorProp(CONTRACT, REPAYMENT, noneBotp, true).isEmpty());
    }
}
