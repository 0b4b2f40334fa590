/*
 * Checks BalanceModelService against balance log records that BalanceLogExample stores once before
 * any test runs. Per model, the service reports an id set, an amount and a count for an account
 * and currency, with the option to leave out one bill. It also looks up amounts by model code and
 * adds every model of one balance type into a running balance, singly or as a JSON batch. The
 * tests only read the shared records, so they do not depend on running in any order. Amounts are
 * compared with compareTo, so a difference in scale does not fail a check.
 */
package kd.tmc.fbp.service.model;

import static example.BalanceLogExample.ACCOUNT_A;
import static example.BalanceLogExample.ACCOUNT_B;
import static example.BalanceLogExample.AGENTPAY_1;
import static example.BalanceLogExample.AGENTPAY_2;
import static example.BalanceLogExample.CNY;
import static example.BalanceLogExample.MODEL_PAY;
import static example.BalanceLogExample.TRANS_1;
import static example.BalanceLogExample.USD;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import example.BalanceLogExample;
import kd.tmc.fbp.common.bean.BizBalanceModelBean;
import org.apache.commons.lang3.tuple.Pair;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * 余额别：余额别 701 计代发单金额和交易明细借方金额，702 计代发单手续费（同为付款类型），703 计交易明细贷方金额（收款）。
 */
class BalanceModelServiceTest {

    /**
     * JUnit 5 creates a new test instance for each test method by default, so every test gets its
     * own service.
     */
    private final BalanceModelService service = new BalanceModelService();

    /**
     * Must be static because it runs before any instance exists. The records it stores are shared
     * by all tests and are never changed by them.
     */
    @BeforeAll
    static void storeHostRecords() {
        BalanceLogExample.storeHostRecords();
    }

    @Test
    void modelAmountCountAndIdsOverTwoBillEntities() {
        // 账户 A、人民币：代发单 100 + 200，交易明细 30；其他账户、币种的单据不计
        Pair<Set<Long>, BigDecimal> idsAndAmount = service.getBalanceModelIdsAndAmount(MODEL_PAY, ACCOUNT_A, CNY);
        // The ids come from two bill entities: two agent-pay bills and one transaction detail.
        // They are compared as a HashSet, so their order does not matter.
        assertEquals(new HashSet<>(Arrays.asList(AGENTPAY_1, AGENTPAY_2, TRANS_1)), idsAndAmount.getLeft());
        assertAmount("330", idsAndAmount.getRight());
        // A null exclusion id leaves every bill in, so the amount is the same 330 that the pair
        // returned.
        assertAmount("330", service.getBalanceModelAmount(MODEL_PAY, ACCOUNT_A, CNY, null));
        assertEquals(3, service.getCountModelNum(MODEL_PAY, ACCOUNT_A, CNY, null));
        // 不计传入的单据
        assertAmount("130", service.getBalanceModelAmount(MODEL_PAY, ACCOUNT_A, CNY, AGENTPAY_2));
        // Leaving out AGENTPAY_2 removes its 200 and its row: the amount is 330 - 200 = 130 and
        // the count is 3 - 1 = 2.
        assertEquals(2, service.getCountModelNum(MODEL_PAY, ACCOUNT_A, CNY, AGENTPAY_2));
        // 没有相符单据：金额为零，条数为零
        assertAmount("0", service.getBalanceModelAmount(MODEL_PAY, ACCOUNT_B, USD, null));
        assertEquals(0, service.getCountModelNum(MODEL_PAY, ACCOUNT_B, USD, null));
        // When nothing matches, the id set comes back empty rather than null; otherwise size()
        // here would throw.
        assertEquals(0, service.getBalanceModelIdsAndAmount(MODEL_PAY, ACCOUNT_B, USD).getLeft().size());
    }

    @Test
    void codeBasedAmountTakesOnlyTheNamedBillOfTheModelOfThatType() {
        // This overload takes the model code, entity name, account field and balance type. It
        // counts only that entity: 300 = 100 + 200 from the agent-pay bills, while the 30 from the
        // transaction detail is returned only by the next call.
        assertAmount("300", service.getBalanceModelAmount("BM001", "cas_agentpaybill", "payeracctbank", "payment", ACCOUNT_A, CNY));
        assertAmount("30", service.getBalanceModelAmount("BM001", "bei_transdetail", "accountbank", "payment", ACCOUNT_A, CNY));
        // 编码相同而余额类型不同：没有这个余额别
        assertAmount("0", service.getBalanceModelAmount("BM001", "cas_agentpaybill", "payeracctbank", "receipt", ACCOUNT_A, CNY));
    }

    @Test
    void runningBalanceAddsTheModelsOfOnlyItsBalanceType() {
        // The bean returned echoes the balance type, account and currency that were passed in, and
        // carries the summed amount.
        BizBalanceModelBean payment = service.getRunningBalance("payment", ACCOUNT_A, CNY);
        assertEquals("payment", payment.getBalanceType());
        assertEquals(ACCOUNT_A, payment.getAccountId());
        assertEquals(CNY, payment.getCurrencyId());
        // 701 的 330 加 702 的手续费 1 + 2
        assertAmount("333", payment.getAmount());
        // 账户 A 美元：付款为代发单 50 + 手续费 0.5，不含收款余额别的 500
        assertAmount("50.5", service.getRunningBalance("payment", ACCOUNT_A, USD).getAmount());
        // The receipt balance for account A in USD takes only model 703's 500 and none of the
        // payment amounts.
        assertAmount("500", service.getRunningBalance("receipt", ACCOUNT_A, USD).getAmount());
    }

    @Test
    void batchFillsEveryBean() throws Exception {
        // The batch input is JSON with a bizBeans array. Each element names a balance type, an
        // account and a currency.
        String params = "{\"bizBeans\":[{\"balanceType\":\"payment\",\"accountId\":1001,\"currencyId\":1},"
                + "{\"balanceType\":\"receipt\",\"accountId\":1001,\"currencyId\":2},"
                + "{\"balanceType\":\"payment\",\"accountId\":1002,\"currencyId\":1}]}";
        List<BizBalanceModelBean> beans = service.getRunningBalanceBatch(params).getBizBeans();
        // Results are read by index, so the batch must return one bean for each input, in input
        // order.
        assertEquals(3, beans.size());
        assertAmount("333", beans.get(0).getAmount());
        assertAmount("500", beans.get(1).getAmount());
        assertAmount("110.7", beans.get(2).getAmount());
        // Truncated JSON must make the batch fail. The test only requires some Exception, not a
        // particular type.
        assertThrows(Exception.class, () -> service.getRunningBalanceBatch("{\"bizBeans\":[{"));
    }

    private static void assertAmount(String expected, BigDecimal actual) {
        // compareTo ignores scale, so "50.5" matches 50.50. The message shows both values when the
        // check fails.
        assertEquals(0, new BigDecimal(expected).compareTo(actual), "expected " + expected + " but was " + actual);
    }
}
