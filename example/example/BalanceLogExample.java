/*
 * Seeds agent-pay bills, bank transaction details and three balance models, then queries running
 * balances and model amounts through BalanceModelService and writes two repeat-control logs
 * through RepeatLogService. run calls storeHostRecords first, because every query reads the saved
 * bills and models. storeHostRecords builds all records with the private bill and model helpers
 * and saves them in one call. repeatLog only builds maps, which run passes to the log service.
 */
package example;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.service.log.RepeatLogService;
import kd.tmc.fbp.service.model.BalanceModelService;

/**
 * 示例：余额别查询与防重复控制日志。宿主存入余额别和两种单据，再像其他应用那样调用服务。
 */
public class BalanceLogExample {

    /**
     * Accounts and currencies are plain ids written into the bills' account and currency fields;
     * the batch JSON in run repeats 1001, 1 and 2 as literals.
     */
    public static final long ACCOUNT_A = 1001L;
    public static final long ACCOUNT_B = 1002L;
    public static final long CNY = 1L;
    public static final long USD = 2L;

    /** 付款余额别：代发单金额 + 交易明细借方金额 */
    public static final long MODEL_PAY = 701L;
    /** 付款余额别：代发单手续费 */
    public static final long MODEL_FEE = 702L;
    /** 收款余额别：交易明细贷方金额 */
    public static final long MODEL_REC = 703L;

    public static final long AGENTPAY_1 = 801L;
    public static final long AGENTPAY_2 = 802L;
    public static final long TRANS_1 = 811L;

    public static void run() throws Exception {
        storeHostRecords();
        BalanceModelService service = new BalanceModelService();
        // On account A in CNY the stored rows are bills 801 (100, fee 1) and 802 (200, fee 2) and
        // debit detail 811 (30); the other four bills sit on USD or on account B.
        System.out.println("running balance payment A/CNY: "
                + service.getRunningBalance("payment", ACCOUNT_A, CNY).getAmount());
        // The second bean asks for a receipt balance on account 1001 in currency 2 (USD), where
        // detail 812 holds the only credit amount, 500.
        String params = "{\"bizBeans\":[{\"balanceType\":\"payment\",\"accountId\":1001,\"currencyId\":1},"
                + "{\"balanceType\":\"receipt\",\"accountId\":1001,\"currencyId\":2}]}";
        service.getRunningBalanceBatch(params).getBizBeans().forEach(bean -> System.out.println(
                "batch " + bean.getBalanceType() + " " + bean.getAccountId() + "/" + bean.getCurrencyId() + ": " + bean.getAmount()));
        System.out.println("model BM001 cas_agentpaybill A/CNY: "
                + service.getBalanceModelAmount("BM001", "cas_agentpaybill", "payeracctbank", "payment", ACCOUNT_A, CNY));
        // Same payment model as above, chosen by id, with AGENTPAY_2 passed as the bill that the
        // printed label reports as left out.
        System.out.println("model 701 A/CNY without bill 802: " + service.getBalanceModelAmount(MODEL_PAY, ACCOUNT_A, CNY, AGENTPAY_2));
        // The last argument is null here, where the previous call passed a bill id.
        System.out.println("model 701 count A/CNY: " + service.getCountModelNum(MODEL_PAY, ACCOUNT_A, CNY, null));
        System.out.println("model 701 ids and amount A/CNY: " + service.getBalanceModelIdsAndAmount(MODEL_PAY, ACCOUNT_A, CNY));

        // The two maps differ in shape: the first has Long ids and a createtime, the second a
        // String source id, a null destbillid and no createtime key.
        List<Map<String, Object>> logDatas = new ArrayList<>();
        logDatas.add(repeatLog("cas_paybill", 9001L, "ap_payapply", 9101L, 1700000000000L));
        logDatas.add(repeatLog("cas_recbill", "R-9002", "ar_receivable", null, null));
        new RepeatLogService().creatAndSaveRepeatLogs(logDatas);
        // The printed count is the size of the input list, not a count returned by the service.
        System.out.println("repeat logs written: " + logDatas.size());
    }

    /**
     * 宿主数据：两个账户、两种币种上的代发单和交易明细，及三个余额别（两个付款、一个收款）。主键固定，重复存入即覆盖。
     */
    public static void storeHostRecords() {
        // A bill gets a fee only when the last argument is non-null, so the three bei_transdetail
        // rows carry no fee field.
        List<DynamicObject> records = new ArrayList<>();
        records.add(bill("cas_agentpaybill", AGENTPAY_1, "payeracctbank", ACCOUNT_A, CNY, "totalamount", "100", "1"));
        records.add(bill("cas_agentpaybill", AGENTPAY_2, "payeracctbank", ACCOUNT_A, CNY, "totalamount", "200", "2"));
        records.add(bill("cas_agentpaybill", 803L, "payeracctbank", ACCOUNT_A, USD, "totalamount", "50", "0.5"));
        records.add(bill("cas_agentpaybill", 804L, "payeracctbank", ACCOUNT_B, CNY, "totalamount", "70", "0.7"));
        records.add(bill("bei_transdetail", TRANS_1, "accountbank", ACCOUNT_A, CNY, "debitamount", "30", null));
        records.add(bill("bei_transdetail", 812L, "accountbank", ACCOUNT_A, USD, "creditamount", "500", null));
        records.add(bill("bei_transdetail", 813L, "accountbank", ACCOUNT_B, CNY, "debitamount", "40", null));
        // MODEL_PAY has two entry rows, one per bill entity, each naming that entity's own account
        // and amount fields.
        records.add(model(MODEL_PAY, "BM001", "payment", new String[][]{
                {"cas_agentpaybill", "payeracctbank", "totalamount"}, {"bei_transdetail", "accountbank", "debitamount"}}));
        records.add(model(MODEL_FEE, "BM002", "payment", new String[][]{{"cas_agentpaybill", "payeracctbank", "fee"}}));
        records.add(model(MODEL_REC, "BM003", "receipt", new String[][]{{"bei_transdetail", "accountbank", "creditamount"}}));
        // All ten records go into a single save call.
        SaveServiceHelper.save(records.toArray(new DynamicObject[0]));
    }

    /**
     * accountProp and amountProp are field names chosen by the caller, so agent-pay bills fill
     * payeracctbank and totalamount while transaction details fill accountbank and debitamount or
     * creditamount; amounts are parsed with new BigDecimal(String), so "0.5" stays exact and
     * malformed text throws NumberFormatException.
     */
    private static DynamicObject bill(String entity, long id, String accountProp, long accountId, long currencyId,
            String amountProp, String amount, String fee) {
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject(entity);
        bill.set("id", id);
        // billno is built from entity and id, e.g. cas_agentpaybill-801.
        bill.set("billno", entity + "-" + id);
        bill.set(accountProp, accountId);
        bill.set("currency", currencyId);
        bill.set(amountProp, new BigDecimal(amount));
        if (fee != null) {
            bill.set("fee", new BigDecimal(fee));
        }
        return bill;
    }

    private static DynamicObject model(long id, String number, String balanceType, String[][] bills) {
        DynamicObject model = BusinessDataServiceHelper.newDynamicObject("fbd_balancemodel");
        model.set("id", id);
        model.set("number", number);
        model.set("balancetype", balanceType);
        // Each String[] in bills becomes one entryentity row: index 0 is the bill entity, 1 its
        // account field, 2 its amount field; the currency field is always currency, matching the
        // field bill() writes.
        DynamicObjectCollection entry = model.getDynamicObjectCollection("entryentity");
        for (String[] bill : bills) {
            DynamicObject row = entry.addNew();
            row.set("bizbill", bill[0]);
            row.set("accountprop", bill[1]);
            row.set("currencyprop", "currency");
            row.set("amountprop", bill[2]);
        }
        return model;
    }

    /**
     * srcId is Object so a caller may pass a Long or a String; destbillid is always put, even when
     * null, while createtime is added only when given.
     */
    private static Map<String, Object> repeatLog(String srcType, Object srcId, String destType, Long destId, Long createTime) {
        Map<String, Object> logData = new HashMap<>();
        logData.put("sourcebilltype", srcType);
        logData.put("sourcebillid", srcId);
        logData.put("destbilltype", destType);
        logData.put("destbillid", destId);
        // The exception text echoes source type and id, e.g. "repeat: cas_paybill 9001".
        logData.put("exception", "repeat: " + srcType + " " + srcId);
        logData.put("traceid", "trace-example");
        if (createTime != null) {
            logData.put("createtime", createTime);
        }
        return logData;
    }
}
