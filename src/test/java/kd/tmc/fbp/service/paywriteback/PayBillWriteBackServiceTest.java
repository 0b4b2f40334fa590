/*
 * Drives pay-bill write-back through a subclass of the example PayWriteBackService that records
 * every merged parameter reaching doExecute. execute accepts operation maps built by
 * WriteBackExample, or refund parameters given as maps or as objects. From these, the base class
 * splits bills with several sources into entry rows, merges rows per source bill, validates, and
 * then calls doExecute once per source. @BeforeEach saves fresh host records, namely two
 * currencies and two source bills, and creates a new service. A refusal surfaces as a
 * KDBizException whose message is checked word for word, and write-back results are read back from
 * storage.
 */
package kd.tmc.fbp.service.paywriteback;

import static example.WriteBackExample.operations;
import static example.WriteBackExample.payBill;
import static example.WriteBackExample.refund;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import example.ExampleMain;
import example.WriteBackExample;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.cas.refund.RefundEntryInfo;
import kd.fi.cas.refund.RefundPayBillInfo;
import kd.fi.cas.refund.RefundRenoteOrCancelParam;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * 付款单回写：源单应用的子类（示例中的 PayWriteBackService）经基类拆分、合并、校验并分派。
 */
class PayBillWriteBackServiceTest {

    /** 记下到达各钩子的（合并后的）回写参数 */
    static class RecordingService extends WriteBackExample.PayWriteBackService {
        /**
         * Holds the params in the order they arrive. Tests clear it between execute calls, so each
         * check sees only the last operation.
         */
        final List<PayBillWriteBackParam> seen = new ArrayList<>();

        @Override
        protected void doExecute(PayBillWriteBackParam param) {
            // The param is recorded before delegating, so it stays in the list even if the
            // write-back that follows throws.
            seen.add(param);
            super.doExecute(param);
        }

        /** 源单id=金额，按到达顺序 */
        String amounts() {
            // stripTrailingZeros().toPlainString() prints 400.00 as "400", so the expected strings
            // do not depend on scale.
            return seen.stream().map(p -> name(p.getPayBill().getSourceBillId()) + "="
                    + p.getPayBill().getAmount().stripTrailingZeros().toPlainString()).collect(Collectors.joining(","));
        }

        /**
         * The same format as amounts(), but it shows each source's refund amount instead of its
         * pay amount.
         */
        String refunds() {
            return seen.stream().map(p -> name(p.getPayBill().getSourceBillId()) + "="
                    + p.getPayBill().getRefundamt().stripTrailingZeros().toPlainString()).collect(Collectors.joining(","));
        }
    }

    private RecordingService service;
    private DynamicObject cny;
    private DynamicObject usd;
    /**
     * Static because the static name() compares ids against them. They are still reassigned before
     * every test.
     */
    private static DynamicObject src1;
    private static DynamicObject src2;

    @BeforeAll
    static void context() {
        ExampleMain.setContext();
    }

    @BeforeEach
    void host() {
        // The helper returns its records in a fixed order: CNY, USD, the first source bill and the
        // second source bill.
        DynamicObject[] host = WriteBackExample.saveHostRecords();
        cny = host[0];
        usd = host[1];
        src1 = host[2];
        src2 = host[3];
        service = new RecordingService();
    }

    private static String name(Long sourceBillId) {
        // Maps the two source ids to their bill numbers. Any other id is printed as a raw number.
        return sourceBillId.equals(src1.getPkValue()) ? "SRC-001" : sourceBillId.equals(src2.getPkValue()) ? "SRC-002" : "" + sourceBillId;
    }

    /**
     * Saves all the given bills in one call and returns the first, so a test can create and save
     * in one expression.
     */
    private static DynamicObject saved(DynamicObject... bills) {
        SaveServiceHelper.save(bills);
        return bills[0];
    }

    private static BigDecimal stored(DynamicObject sourceBill, String field) {
        // Reloads the source bill with all fields ("*"), so the value checked is the stored result
        // of the write-back, not the test's in-memory object.
        return BusinessDataServiceHelper.loadSingle(sourceBill.getPkValue(), WriteBackExample.SOURCE_ENTITY, "*").getBigDecimal(field);
    }

    private String refused(Object params) {
        // Fails the test unless execute throws KDBizException, and returns the message for an
        // exact comparison.
        return assertThrows(KDBizException.class, () -> service.execute(params)).getMessage();
    }

    @Test
    void payOfBillsOnOneAndTwoSourcesIsMergedPerSourceAndWrittenBack() {
        DynamicObject pay1 = payBill("FK-001", cny, src1, "300", src2, "200");
        DynamicObject pay2 = payBill("FK-002", cny, src1, "100");
        saved(pay1, pay2);
        // Validation runs first, and the list is then cleared so that only the pay operation's
        // params are counted.
        service.execute(operations("operate", "payValidate", pay1, pay2));
        service.seen.clear();
        service.execute(operations("operate", "pay", pay1, pay2));

        // FK-001's 300 and FK-002's 100 on the first source merge into 400. The second source gets
        // one param with 200.
        assertEquals("SRC-002=200,SRC-001=400", service.amounts());
        // The merged param for the first source carries the id of FK-002, the later bill in the
        // batch.
        PayBillWriteBackParam.PayBillInfo merged = service.seen.get(1).getPayBill();
        assertEquals(pay2.getPkValue(), merged.getPayBillId());
        assertEquals(WriteBackExample.SOURCE_ENTITY, merged.getSourceBillType());
        assertEquals(0, new BigDecimal("400").compareTo(stored(src1, "paidamount")));
        assertEquals(0, new BigDecimal("200").compareTo(stored(src2, "paidamount")));
    }

    @Test
    void amountOfZeroOrOverWhatTheSourceStillAllowsIsRefused() {
        saved(payBill("FK-001", cny, src2, "200"));
        // The second source allows 500 in total. The saved FK-001 uses 200 of it, leaving 300, so
        // 300.01 is refused.
        assertEquals("保存校验失败: 付款金额[300.01]超过示例源单单据的源单[SRC-002]可支付金额[300.00]。",
                refused(operations("operate", "saveValidate", payBill("FK-002", cny, src2, "300.01"))));
        // The limit is inclusive: exactly the 300 that remains passes. A bill that is only
        // validated is not saved, so it takes no room.
        service.execute(operations("operate", "saveValidate", payBill("FK-002", cny, src2, "300")));
        // 作废(G)、F 状态的付款单不占额度
        DynamicObject cancelled = payBill("FK-003", cny, src2, "300");
        cancelled.set("billstatus", "G");
        saved(cancelled);
        // This passes because the status-G bill's 300 is not counted: 500 - 200 = 300.
        service.execute(operations("operate", "submitValidate", payBill("FK-004", cny, src2, "300")));
        // The message prefix follows the operation, here audit. A row amount of zero is refused.
        assertEquals("审核校验失败: 不允许付款单分录行金额小于等于0。",
                refused(operations("operate", "auditValidate", payBill("FK-005", cny, src1, "0"))));
    }

    @Test
    void multiSourcePayBillIsSplitPerEntryRow() {
        DynamicObject pay = payBill("FK-001", cny, src1, "100", src2, "50", src1, "20");
        // Gives the second row a source entry id, so the test can check that it is carried into
        // that row's split param.
        pay.getDynamicObjectCollection("entry").get(1).set("e_sourcebillentryid", 77L);
        service.execute(operations("operate", "pay", pay));
        // Rows are merged per source: the first source gets 100 + 20 = 120 and the second gets 50.
        assertEquals("SRC-002=50,SRC-001=120", service.amounts());
        assertEquals(77L, service.seen.get(0).getPayBill().getSourceBillEntryId());
        // After the split, dpAmt is the merged row amount for each source.
        assertEquals(0, new BigDecimal("50").compareTo(service.seen.get(0).getPayBill().getDpAmt()));
        assertEquals(0, new BigDecimal("120").compareTo(service.seen.get(1).getPayBill().getDpAmt()));

        // 单一源单：不拆，取单头实付金额
        service.seen.clear();
        DynamicObject single = payBill("FK-002", cny, src1, "100", src1, "20");
        single.set("actpayamt", new BigDecimal("115"));
        service.execute(operations("operate", "pay", single));
        // With only one source the bill is not split. The header's actpayamt of 115 is used
        // instead of the rows' 100 + 20.
        assertEquals("SRC-001=115", service.amounts());
    }

    @Test
    void currencyOfPayBillMustBeTheSourceBills() {
        assertEquals("提交校验失败: 付款单的付款币种不等于示例源单单据的源单[SRC-001]的币种。",
                refused(operations("operate", "submitValidate", payBill("FK-001", usd, src1, "100"))));
        // 异币别付款：收款币种；金额与币种的问题一并报出
        assertEquals("付款校验失败: 收款金额[600.00]超过示例源单单据的源单[SRC-002]可支付金额[500.00]。\n"
                        + "付款校验失败: 付款单的收款币种不等于示例源单单据的源单[SRC-002]的币种。",
                refused(operations("operate", "payValidate", diffCur("FK-002", "600", usd, "600"))));
        // 付 80 美元、收 500 人民币：按收款金额、收款币种校验
        service.execute(operations("operate", "payValidate", diffCur("FK-003", "80", cny, "500")));
        // Here the received side is 500.01 CNY, which is over the 500 limit, while the 80 USD paid
        // plays no part.
        assertEquals("付款校验失败: 收款金额[500.01]超过示例源单单据的源单[SRC-002]可支付金额[500.00]。",
                refused(operations("operate", "payValidate", diffCur("FK-004", "80", cny, "500.01"))));
    }

    /** 源单二的异币别付款单：美元付款金额，收款币种、收款金额 */
    private DynamicObject diffCur(String billno, String payAmt, DynamicObject dpCurrency, String dpAmt) {
        // Builds a bill against the second source that pays in USD. isdiffcur switches validation
        // to the dpcurrency and dpamt set below.
        DynamicObject bill = payBill(billno, usd, src2, payAmt);
        bill.set("isdiffcur", true);
        bill.set("dpcurrency", dpCurrency);
        bill.set("dpamt", new BigDecimal(dpAmt));
        return bill;
    }

    @Test
    void savedEntriesMayNeitherBeDeletedNorGetAnotherSource() {
        DynamicObject pay = saved(payBill("FK-001", cny, src1, "100", src2, "50"));
        // The two-source bill is split, so this validation adds two params to seen.
        service.execute(operations("operate", "submitValidate", pay));

        DynamicObject dropped = BusinessDataServiceHelper.loadSingle(pay.getPkValue(), "cas_paybill", "*");
        // Reloading gives a copy that matches the saved state. Removing its second row must be
        // refused at save.
        dropped.getDynamicObjectCollection("entry").remove(1);
        assertEquals("保存校验失败: 不允许删除付款明细分录。", refused(operations("operate", "saveValidate", dropped)));

        DynamicObject changed = BusinessDataServiceHelper.loadSingle(pay.getPkValue(), "cas_paybill", "*");
        changed.getDynamicObjectCollection("entry").addNew().set("e_sourcebillid", 999L);
        // 整批在转换前被拒，后面的付款单也不回写
        assertEquals("提交校验失败: 付款单的源单id被篡改。",
                refused(operations("operate", "submitValidate", changed, payBill("FK-002", cny, src1, "10"))));
        // The tampered bill makes the whole batch fail before conversion, so FK-002 adds nothing
        // and seen still holds the two params from the earlier validation.
        assertEquals(2, service.seen.size());
    }

    @Test
    void refundMapAddsRefundAmountsPerSource() {
        DynamicObject pay1 = saved(payBill("FK-001", cny, src1, "300", src2, "200"));
        DynamicObject pay2 = saved(payBill("FK-002", cny, src1, "100"));
        Map<String, Object> first = refund("refund", pay1, BigDecimal.ZERO, src1, "300", "50", src1, "300", "20", src2, "200", "10");
        Map<String, Object> second = refund("refund", pay2, BigDecimal.ZERO, src1, "100", "5");
        // Both pay bills' refund infos are put into one request, so the refunds are merged across
        // bills.
        first.put("refundPayInfos", Arrays.asList(((List<?>) first.get("refundPayInfos")).get(0),
                ((List<?>) second.get("refundPayInfos")).get(0)));
        service.execute(first);
        // The first source gets 50 + 20 from FK-001 plus 5 from FK-002, which is 75. The second
        // source gets 10.
        assertEquals("SRC-002=10,SRC-001=75", service.refunds());
        assertEquals(0, new BigDecimal("75").compareTo(stored(src1, "refundamount")));
        assertEquals(0, new BigDecimal("10").compareTo(stored(src2, "refundamount")));

        // 出纳直接交来参数对象，明细缺源单信息
        RefundEntryInfo entry = new RefundEntryInfo();
        entry.setRefundAmt(BigDecimal.ONE);
        RefundPayBillInfo payInfo = new RefundPayBillInfo();
        payInfo.setEntryInfos(Collections.singletonList(entry));
        RefundRenoteOrCancelParam noSource = new RefundRenoteOrCancelParam();
        noSource.setOperate("refund");
        noSource.setRefundPayInfos(Collections.singletonList(payInfo));
        // A parameter object whose entry has only a refund amount and no source details is
        // refused.
        assertEquals("退款失败: 传入源单信息参数为空。", refused(noSource));
    }

    @Test
    void renoteWithRemainingRefundAndCancelsAreRefused() {
        DynamicObject pay = saved(payBill("FK-001", cny, src1, "300"));
        assertEquals("退票失败: 示例源单单据生成的付款单，不支持部分退票。",
                refused(refund("renote", pay, new BigDecimal("30"), src1, "300", "0")));
        assertEquals("取消退票失败: 示例源单单据生成的付款单，不支持取消退票。",
                refused(refund("cancelRenote", pay, BigDecimal.ZERO, src1, "300", "0")));
        assertEquals("取消退款失败: 示例源单单据生成的付款单，不支持取消退款。",
                refused(refund("cancelRefund", pay, BigDecimal.ZERO, src1, "300", "0")));
        service.execute(refund("renote", pay, BigDecimal.ZERO, src1, "300", "0"));
        // After a full renote, the id cache for the last param contains the pay bill.
        assertTrue(service.getCachePayBillIds(service.seen.get(service.seen.size() - 1)).contains((Long) pay.getPkValue()));
    }

    @Test
    void deleteRemembersThePayBillIds() {
        DynamicObject pay1 = saved(payBill("FK-001", cny, src1, "300"));
        DynamicObject pay2 = saved(payBill("FK-002", cny, src2, "100"));
        service.execute(operations("operate", "delete", pay1, pay2));
        // A delete of two bills leaves both pay bill ids in the cache, reached through the first
        // param.
        assertTrue(service.getCachePayBillIds(service.seen.get(0))
                .containsAll(Arrays.asList((Long) pay1.getPkValue(), (Long) pay2.getPkValue())));
    }
}
