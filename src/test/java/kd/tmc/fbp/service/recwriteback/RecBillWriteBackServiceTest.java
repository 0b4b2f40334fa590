/*
 * Drives receipt write-back through a subclass of the example RecWriteBackService that records
 * every merged parameter reaching doExecute. Operation maps use the key "operation" (the pay tests
 * use "operate"). A flat map that names only the target receipt is also accepted. The base class
 * splits receipts per entry row, merges them per source bill, and checks the amount plus the fee
 * against what the source can still receive. Receipts already stored for the same source count
 * against that limit, except those in status G and the receipt being checked. @BeforeEach saves
 * fresh currencies and source bills for every test.
 */
package kd.tmc.fbp.service.recwriteback;

import static example.WriteBackExample.operations;
import static example.WriteBackExample.recBill;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import example.ExampleMain;
import example.WriteBackExample;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * 收款单回写：源单应用的子类（示例中的 RecWriteBackService）经基类拆分、合并、校验并分派。
 */
class RecBillWriteBackServiceTest {

    /** 记下到达各钩子的（合并后的）回写参数 */
    static class RecordingService extends WriteBackExample.RecWriteBackService {
        /**
         * Holds the params in arrival order. A param is added before super runs, so it stays in
         * the list even if the write-back throws.
         */
        final List<RecBillWriteBackParam> seen = new ArrayList<>();

        @Override
        protected void doExecute(RecBillWriteBackParam param) {
            seen.add(param);
            super.doExecute(param);
        }

        /** 源单=金额+手续费，按到达顺序 */
        String amounts() {
            // Prints "source=amount+fee" with trailing zeros stripped, so 400.00 and 400 print the
            // same.
            return seen.stream().map(p -> name(p.getRecBill().getSourceBillId()) + "="
                    + p.getRecBill().getAmount().stripTrailingZeros().toPlainString() + "+"
                    + p.getRecBill().getFee().stripTrailingZeros().toPlainString()).collect(Collectors.joining(","));
        }
    }

    private RecordingService service;
    private DynamicObject cny;
    private DynamicObject usd;
    private static DynamicObject src1;
    private static DynamicObject src2;

    @BeforeAll
    static void context() {
        ExampleMain.setContext();
    }

    @BeforeEach
    void host() {
        // Host records come in a fixed order: CNY, USD, the first source bill and the second
        // source bill.
        DynamicObject[] host = WriteBackExample.saveHostRecords();
        cny = host[0];
        usd = host[1];
        src1 = host[2];
        src2 = host[3];
        service = new RecordingService();
    }

    private static String name(Long sourceBillId) {
        // Any id other than the two source bills is printed as a raw number.
        return sourceBillId.equals(src1.getPkValue()) ? "SRC-001" : sourceBillId.equals(src2.getPkValue()) ? "SRC-002" : "" + sourceBillId;
    }

    private static DynamicObject saved(DynamicObject bill) {
        SaveServiceHelper.save(new DynamicObject[]{bill});
        return bill;
    }

    private static BigDecimal received(DynamicObject sourceBill) {
        // Reloads the source with all fields, so the stored recamount reflects the write-back.
        return BusinessDataServiceHelper.loadSingle(sourceBill.getPkValue(), WriteBackExample.SOURCE_ENTITY, "*").getBigDecimal("recamount");
    }

    private String refused(Object params) {
        // Fails the test unless execute throws KDBizException, and returns its message.
        return assertThrows(KDBizException.class, () -> service.execute(params)).getMessage();
    }

    @Test
    void receiveOfBillsOnOneAndTwoSourcesIsMergedPerSourceAndWrittenBack() {
        DynamicObject rec1 = saved(recBill("SK-001", cny, "2", src1, "300"));
        DynamicObject rec2 = saved(recBill("SK-002", cny, "0", src1, "100", src2, "50"));
        service.execute(operations("operation", "receive", rec1, rec2));

        // The first source gets 300 + 100 = 400 with fee 2 + 0. The second source's param has fee
        // 0.
        assertEquals("SRC-001=400+2,SRC-002=50+0", service.amounts());
        // The merged param for the first source carries SK-002's id, the later receipt.
        assertEquals(rec2.getPkValue(), service.seen.get(0).getRecBill().getRecBillId());
        assertEquals(0, new BigDecimal("400").compareTo(received(src1)));
        assertEquals(0, new BigDecimal("50").compareTo(received(src2)));
    }

    @Test
    void amountOfZeroOrOverWhatTheSourceStillAllowsIsRefused() {
        assertEquals("提交失败: 不允许收款单分录行金额小于等于0。",
                refused(operations("operation", "submit", recBill("SK-001", cny, "0", src2, "0"))));
        // The fee counts toward the limit: 500 + 0.01 = 500.01 is over the 500 the second source
        // allows.
        assertEquals("收款失败: 应收金额[500.01]超过示例源单单据的源单[SRC-002]可收款金额[500.00]。",
                refused(operations("operation", "receive", recBill("SK-002", cny, "0.01", src2, "500"))));
        // A refused receipt writes nothing back to the source.
        assertEquals(0, BigDecimal.ZERO.compareTo(received(src2)));
    }

    @Test
    void amountPlusFeeIsCheckedAgainstOtherReceiptsAmountsAndFees() {
        DynamicObject other = saved(recBill("SK-001", cny, "10", src1, "600"));
        DynamicObject cancelled = recBill("SK-002", cny, "0", src1, "200");
        cancelled.set("billstatus", "G");
        saved(cancelled);
        // 1000 - (600 + 10)，作废的不计
        service.execute(operations("operation", "saveValidate", recBill("SK-003", cny, "0", src1, "390")));
        // 390 plus a fee of 1 gives 391, which is over 390 and refused.
        assertEquals("提交校验失败: 应收金额[391.00]超过示例源单单据的源单[SRC-001]可收款金额[390.00]。",
                refused(operations("operation", "submitValidate", recBill("SK-003", cny, "1", src1, "390"))));
        // 本收款单自身不计入占用
        service.execute(operations("operation", "auditValidate", other));
        // The amount failure (400 > 390) and the currency failure are joined with a newline.
        assertEquals("保存失败: 应收金额[400.00]超过示例源单单据的源单[SRC-001]可收款金额[390.00]。\n"
                        + "保存失败: 收款单的收款币种不等于示例源单单据的源单[SRC-001]的币种。",
                refused(operations("operation", "save", recBill("SK-004", usd, "0", src1, "400"))));
    }

    @Test
    void headerFeeOfASplitReceiptCountsOnce() {
        // 1000 = 900 + 98 + 手续费 2；两行同属源单一，合并后手续费只计一次
        service.execute(operations("operation", "saveValidate", recBill("SK-001", cny, "2", src1, "900", src2, "50", src1, "98")));
        // The second source's param gets fee 0; the header fee stays with the merged first source.
        // 900 + 98 + 2 = 1000 exactly fits that source's limit.
        assertEquals("SRC-002=50+0,SRC-001=998+2", service.amounts());
    }

    @Test
    void flatMapWithoutSourceTakesItFromTheStoredReceipt() {
        DynamicObject rec = saved(recBill("SK-001", cny, "0", src2, "80"));
        // The flat map carries only target, amount, fee and currency, with no source fields.
        Map<String, Object> param = new HashMap<>();
        param.put("operation", "receive");
        param.put("targetpk", rec.getPkValue());
        param.put("amount", new BigDecimal("80"));
        param.put("fee", BigDecimal.ZERO);
        param.put("currencypk", cny.getPkValue());
        service.execute(Collections.singletonList(param));
        assertEquals("SRC-002=80+0", service.amounts());
        // The source bill number is filled in from the stored receipt's entry, here the second
        // source.
        assertEquals("SRC-002", service.seen.get(0).getRecBill().getSourceBillNumber());
        assertEquals(0, new BigDecimal("80").compareTo(received(src2)));
    }
}
