/*
 * Checks EntityMapBizHelper.dealNoneBotpPush, which fills a repayment BillModel from source
 * contracts using a stored push mapping. The test saves entity metadata, map models and two
 * contracts, and builds a model with three loan rows. It runs the push once with the mapping
 * disabled and once enabled, then compares the header and row values. column reads one field from
 * every loans row as strings.
 */
package kd.tmc.fbp.service.entitymap.helper;

import static example.MappingExample.CONTRACT;
import static example.MappingExample.saveContract;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import example.MappingExample;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.BillModel;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import org.junit.jupiter.api.Test;

/**
 * 无botp下推后：按启用的无botp映射加载源单，给目标单界面模型赋值（不触发值改变）。
 */
class EntityMapBizHelperTest {

    @Test
    void pushFillsRepaymentRowsFromTwoContracts() {
        MappingExample.saveEntityObjects();
        MappingExample.saveMapModels();
        DynamicObject first = saveContract("HT-301", "流动资金借款", "300000");
        DynamicObject second = saveContract("HT-302", "项目借款", "400000");
        // The second contract's rate is changed and written with update, so its row shows 0.0500
        // while the first contract's row keeps 0.0435.
        second.set("rate", new BigDecimal("0.0500"));
        SaveServiceHelper.update(second);
        Set<Object> srcIds = new HashSet<>(Arrays.asList(first.getPkValue(), second.getPkValue()));
        // The third row is for id 999, which is not in srcIds, so it stays empty with '' and 0.
        BillModel model = MappingExample.newRepaymentModel(first.getPkValue(), second.getPkValue(), 999L);
        List<String> told = new ArrayList<>();
        // Records every change event so the test can show that the push set values without firing
        // any.
        model.addDataModelChangeListener(told::add);

        // 映射停用时模型不变
        MappingExample.savePushMap(false);
        EntityMapBizHelper.dealNoneBotpPush(srcIds, CONTRACT, model);
        // A disabled mapping leaves every row's contract number empty.
        assertEquals(Arrays.asList("", "", ""), column(model, "e_contractno"));

        MappingExample.savePushMap(true);
        EntityMapBizHelper.dealNoneBotpPush(srcIds, CONTRACT, model);
        // The header remark takes the HT-301 contract's name.
        assertEquals("流动资金借款", model.getValue("remark"));
        assertEquals(Arrays.asList("HT-301", "HT-302", ""), column(model, "e_contractno"));
        assertEquals(Arrays.asList("300000", "400000", "0"), column(model, "e_amount"));
        assertEquals(Arrays.asList("0.0435", "0.0500", "0"), column(model, "e_rate"));
        assertTrue(told.isEmpty(), told.toString());
    }

    private static List<String> column(BillModel model, String field) {
        // Values come back in the model's row order, which the expected lists follow.
        return model.getEntryEntity("loans").stream().map(row -> String.valueOf(row.get(field)))
                .collect(Collectors.toList());
    }
}
