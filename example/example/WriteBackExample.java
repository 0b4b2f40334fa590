/*
 * Saves two currencies and two source bills, then builds payment and receipt bills whose entries
 * point at those source bills. It drives the two write-back subclasses through validate, pay,
 * refund and receive operations, printing the saved source bills after each stage. Each subclass
 * tells its abstract base how to load a source bill and how to read its currency and total amount.
 * In its execute hooks, each subclass adds the pay, refund or receipt amount to the matching
 * source bill field and writes it with DBTxBizUpdate. Calls the run expects to be refused sit in
 * catch blocks that print the KDBizException message, so the run continues.
 */
package example;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.service.paywriteback.AbstractPayBillWriteBackService;
import kd.tmc.fbp.service.paywriteback.PayBillWriteBackParam;
import kd.tmc.fbp.service.recwriteback.AbstractRecBillWriteBackService;
import kd.tmc.fbp.service.recwriteback.RecBillWriteBackParam;

/**
 * 示例：付款单、收款单回写源单。宿主存入币别、两张源单和付款单、收款单；源单所属应用写一个
 * 回写子类，付款单、收款单的操作按操作调用 execute(params)，子类把金额回写到源单。
 */
public class WriteBackExample {

    /** 源单实体（源单所属应用的单据） */
    public static final String SOURCE_ENTITY = "ex_sourcebill";

    public static void run() {
        // saveHostRecords returns CNY, USD, SRC-001 and SRC-002 in that order, so indexes 0, 2 and
        // 3 pick the currency and the two source bills.
        DynamicObject[] host = saveHostRecords();
        DynamicObject cny = host[0];
        DynamicObject src1 = host[2];
        DynamicObject src2 = host[3];

        // 付款单：FK-001 两行分属两张源单，FK-002 付第一张源单
        DynamicObject pay1 = payBill("FK-001", cny, src1, "300", src2, "200");
        DynamicObject pay2 = payBill("FK-002", cny, src1, "100");
        // The bills are saved before they are handed to the service.
        SaveServiceHelper.save(new DynamicObject[]{pay1, pay2});
        PayWriteBackService payService = new PayWriteBackService();
        // Each call passes one parameter map per bill under the key operate; submitValidate is
        // sent before pay.
        payService.execute(operations("operate", "submitValidate", pay1, pay2));
        payService.execute(operations("operate", "pay", pay1, pay2));
        System.out.println("after pay:");
        print(src1, src2);
        // 源单二只剩 300 可付
        try {
            // FK-003 is built but never saved; it puts 400 against SRC-002, whose amount is 500
            // and which already has 200 paid by FK-001.
            payService.execute(operations("operate", "saveValidate", payBill("FK-003", cny, src2, "400")));
        } catch (KDBizException e) {
            System.out.println("saveValidate FK-003 refused: " + e.getMessage());
        }
        // 出纳退款：FK-001 的两行各退 50、20，同属源单一
        payService.execute(refund("refund", pay1, BigDecimal.ZERO, src1, "300", "50", src1, "300", "20"));
        System.out.println("after refund:");
        print(src1);
        try {
            // Reverses the whole 70 in a single entry; any refusal is printed rather than stopping
            // the run.
            payService.execute(refund("cancelRefund", pay1, BigDecimal.ZERO, src1, "300", "70"));
        } catch (KDBizException e) {
            System.out.println("cancelRefund refused: " + e.getMessage());
        }

        // 收款单：SK-001 收源单一（手续费 2），SK-002 两行分属两张源单
        DynamicObject rec1 = recBill("SK-001", cny, "2", src1, "300");
        // SK-002 totals 150, with 100 against SRC-001 and 50 against SRC-002; its header source is
        // SRC-001.
        DynamicObject rec2 = recBill("SK-002", cny, "0", src1, "100", src2, "50");
        SaveServiceHelper.save(new DynamicObject[]{rec1, rec2});
        RecWriteBackService recService = new RecWriteBackService();
        // Receipt parameters use the key operation, not the key operate used for payment bills.
        recService.execute(operations("operation", "receive", rec1, rec2));
        System.out.println("after receive:");
        print(src1, src2);
        // 源单一金额 1000，其他收款单已占 302 + 150，只剩 548 可收
        try {
            // Counted as in the comment above, SK-003 would take 540 plus its fee of 10, which is
            // 550 and more than the 548 left.
            recService.execute(operations("operation", "save", recBill("SK-003", cny, "10", src1, "540")));
        } catch (KDBizException e) {
            System.out.println("save SK-003 refused: " + e.getMessage());
        }
    }

    /**
     * 源单所属应用的付款单回写：付款时累加已付金额，退款时累加退款金额。
     */
    public static class PayWriteBackService extends AbstractPayBillWriteBackService {

        @Override
        protected DynamicObject getSourceBill(PayBillWriteBackParam.PayBillInfo payBillInfo) {
            // Only the listed fields are loaded, so any field a hook reads or sets, such as
            // paidamount and refundamount, must stay in this list.
            return BusinessDataServiceHelper.loadSingle(payBillInfo.getSourceBillId(), SOURCE_ENTITY,
                    "id,billno,currency,amount,paidamount,refundamount");
        }

        @Override
        protected Long getSourceBillCurrencyId(DynamicObject sourceBill) {
            // Reads the id of the referenced currency through the currency.id path.
            return sourceBill.getLong("currency.id");
        }

        @Override
        protected BigDecimal getSourceBillPayAmount(DynamicObject sourceBill) {
            // The source bill's total amount is what the base class receives as the payable
            // amount.
            return sourceBill.getBigDecimal("amount");
        }

        @Override
        protected void doPayExecute(PayBillWriteBackParam param, DynamicObject sourceBill) {
            // Adds the pay bill's amount to what the source bill already shows as paid, then
            // persists it; each pass through this hook adds again.
            sourceBill.set("paidamount", sourceBill.getBigDecimal("paidamount").add(param.getPayBill().getAmount()));
            DBTxBizUpdate(sourceBill);
        }

        @Override
        protected void doRefundExecute(PayBillWriteBackParam param, DynamicObject sourceBill) {
            // Follows the same pattern for refunds, adding the pay bill's refund amount to
            // refundamount.
            sourceBill.set("refundamount", sourceBill.getBigDecimal("refundamount").add(param.getPayBill().getRefundamt()));
            DBTxBizUpdate(sourceBill);
        }
    }

    /**
     * 源单所属应用的收款单回写：收款校验通过后累加已收金额。
     */
    public static class RecWriteBackService extends AbstractRecBillWriteBackService {

        @Override
        protected DynamicObject getSourceBill(RecBillWriteBackParam param) {
            // Loads recamount together with amount so that doReceiveExecute can add to it.
            return BusinessDataServiceHelper.loadSingle(param.getRecBill().getSourceBillId(), SOURCE_ENTITY,
                    "id,billno,currency,amount,recamount");
        }

        @Override
        protected Long getSourceBillCurrencyId(RecBillWriteBackParam param, DynamicObject sourceBill) {
            return sourceBill.getLong("currency.id");
        }

        @Override
        protected BigDecimal getSourceBillRecAmount(RecBillWriteBackParam param, DynamicObject sourceBill) {
            // The total amount is what the base class receives as the receivable amount.
            return sourceBill.getBigDecimal("amount");
        }

        @Override
        protected void doReceiveExecute(RecBillWriteBackParam param, DynamicObject sourceBill) {
            // The base hook runs first; after it, recamount is increased by the receipt bill
            // amount and written back.
            super.doReceiveExecute(param, sourceBill);
            sourceBill.set("recamount", sourceBill.getBigDecimal("recamount").add(param.getRecBill().getAmount()));
            DBTxBizUpdate(sourceBill);
        }
    }

    /**
     * 宿主数据：币别 CNY、USD，源单 SRC-001（1000 CNY）、SRC-002（500 CNY），按此顺序返回。
     */
    public static DynamicObject[] saveHostRecords() {
        // Both currencies use an amount precision of 2.
        DynamicObject cny = BusinessDataServiceHelper.newDynamicObject("bd_currency");
        cny.set("number", "CNY");
        cny.set("name", "人民币");
        cny.set("amtprecision", 2);
        DynamicObject usd = BusinessDataServiceHelper.newDynamicObject("bd_currency");
        usd.set("number", "USD");
        usd.set("name", "美元");
        usd.set("amtprecision", 2);
        SaveServiceHelper.save(new DynamicObject[]{cny, usd});
        DynamicObject src1 = BusinessDataServiceHelper.newDynamicObject(SOURCE_ENTITY);
        src1.set("billno", "SRC-001");
        src1.set("currency", cny);
        src1.set("amount", new BigDecimal("1000"));
        DynamicObject src2 = BusinessDataServiceHelper.newDynamicObject(SOURCE_ENTITY);
        src2.set("billno", "SRC-002");
        src2.set("currency", cny);
        src2.set("amount", new BigDecimal("500"));
        SaveServiceHelper.save(new DynamicObject[]{src1, src2});
        // run relies on this order when it picks elements by index.
        return new DynamicObject[]{cny, usd, src1, src2};
    }

    /**
     * 付款单（未保存），分录按 源单, 金额 成对给出
     */
    public static DynamicObject payBill(String billno, DynamicObject currency, Object... sourceAndAmount) {
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("cas_paybill");
        // actpayamt is the sum of all entry amounts that fillBill returns.
        bill.set("actpayamt", fillBill(bill, billno, currency, sourceAndAmount));
        return bill;
    }

    /**
     * 收款单（未保存），分录按 源单, 金额 成对给出
     */
    public static DynamicObject recBill(String billno, DynamicObject currency, String fee, Object... sourceAndAmount) {
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("cas_recbill");
        BigDecimal amount = fillBill(bill, billno, currency, sourceAndAmount);
        bill.set("actrecamt", amount);
        // localamt equals actrecamt, and each entry's e_localamt copies its e_actamt, so local and
        // actual amounts match line by line; the fee is stored separately and not added to the
        // total.
        bill.set("localamt", amount);
        bill.set("fee", new BigDecimal(fee));
        for (DynamicObject row : bill.getDynamicObjectCollection("entry")) {
            row.set("e_localamt", row.getBigDecimal("e_actamt"));
        }
        return bill;
    }

    private static BigDecimal fillBill(DynamicObject bill, String billno, DynamicObject currency, Object... sourceAndAmount) {
        // The header source fields come from the first pair only. An empty argument list fails
        // here with an index error, and an odd count fails in the loop when i + 1 runs past the
        // end.
        DynamicObject first = (DynamicObject) sourceAndAmount[0];
        bill.set("billno", billno);
        // Every bill built here gets status C, and its creation time and business date are set to
        // the current time.
        bill.set("billstatus", "C");
        bill.set("createtime", new Date());
        bill.set("bizdate", new Date());
        bill.set("currency", currency);
        bill.set("sourcebilltype", SOURCE_ENTITY);
        bill.set("sourcebillid", first.getPkValue());
        bill.set("sourcebillnumber", first.getString("billno"));
        BigDecimal total = BigDecimal.ZERO;
        for (int i = 0; i < sourceAndAmount.length; i += 2) {
            // Amounts are passed as strings and parsed exactly; for example, "300" and "200" add
            // up to a total of 500.
            BigDecimal amount = new BigDecimal((String) sourceAndAmount[i + 1]);
            DynamicObject row = bill.getDynamicObjectCollection("entry").addNew();
            row.set("e_sourcebillid", ((DynamicObject) sourceAndAmount[i]).getPkValue());
            row.set("e_actamt", amount);
            total = total.add(amount);
        }
        return total;
    }

    /**
     * 单据操作交给回写服务的参数：每张单据一个 {操作键: 操作, "info": 单据}
     */
    public static List<Map<String, Object>> operations(String operateKey, String operate, DynamicObject... bills) {
        // Each bill gets its own map, and operateKey lets the same helper build both payment
        // (operate) and receipt (operation) parameters.
        List<Map<String, Object>> params = new ArrayList<>();
        for (DynamicObject bill : bills) {
            Map<String, Object> param = new HashMap<>();
            param.put(operateKey, operate);
            param.put("info", bill);
            params.add(param);
        }
        return params;
    }

    /**
     * 出纳退款、退票时交来的 map：一张付款单，明细按 源单, 金额, 退款金额 三个一组给出
     */
    public static Map<String, Object> refund(String operate, DynamicObject payBill, BigDecimal remainRefundAmt,
                                             Object... sourceAmountRefund) {
        List<Map<String, Object>> entryInfos = new ArrayList<>();
        // Reads triples of source bill, line amount and refund amount; each triple becomes one
        // entry with a single source reference naming the source entity and its pk.
        for (int i = 0; i < sourceAmountRefund.length; i += 3) {
            DynamicObject source = (DynamicObject) sourceAmountRefund[i];
            Map<String, Object> sourceInfo = new HashMap<>();
            sourceInfo.put("sourcePk", source.getPkValue());
            sourceInfo.put("sourceEntity", source.getDataEntityType().getName());
            Map<String, Object> entryInfo = new HashMap<>();
            entryInfo.put("sourceInfos", Collections.singletonList(sourceInfo));
            // Bill number and currency come from the pay bill for every entry, so all entries of
            // one call belong to that bill.
            entryInfo.put("targetBillNo", payBill.getString("billno"));
            entryInfo.put("amount", new BigDecimal((String) sourceAmountRefund[i + 1]));
            entryInfo.put("refundAmt", new BigDecimal((String) sourceAmountRefund[i + 2]));
            entryInfo.put("currencyPk", payBill.getLong("currency.id"));
            entryInfo.put("bizdate", new Date());
            entryInfo.put("reason", "收款人账户有误");
            entryInfos.add(entryInfo);
        }
        Map<String, Object> refundPayInfo = new HashMap<>();
        refundPayInfo.put("targetPk", payBill.getPkValue());
        refundPayInfo.put("totalRemainRefundAmt", remainRefundAmt);
        refundPayInfo.put("entryInfos", entryInfos);
        Map<String, Object> param = new HashMap<>();
        param.put("operate", operate);
        // One call always produces a single refundPayInfos element, for the given pay bill.
        param.put("refundPayInfos", Collections.singletonList(refundPayInfo));
        return param;
    }

    private static void print(DynamicObject... sourceBills) {
        for (DynamicObject sourceBill : sourceBills) {
            // Reloads every field from the database, so the printed values are what the hooks
            // persisted, not the in-memory objects that were passed in.
            DynamicObject saved = BusinessDataServiceHelper.loadSingle(sourceBill.getPkValue(), SOURCE_ENTITY, "*");
            System.out.println("  " + saved.getString("billno") + " amount=" + saved.getBigDecimal("amount")
                    + " paid=" + saved.getBigDecimal("paidamount") + " refunded=" + saved.getBigDecimal("refundamount")
                    + " received=" + saved.getBigDecimal("recamount"));
        }
    }
}
