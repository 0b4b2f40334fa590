/*
 * Tests DBDXIntCallStragety on requests built by InterestExample. One test checks the first
 * instalment bill, with its fixed monthly part and its odd-day part. The other swaps in a yearly
 * scheme with one rate and no repayments. It checks the four head and tail rules, plus an inverted
 * period and an empty rate set, both of which give null.
 */
package kd.tmc.fbp.service.inst.interest;

import static example.InterestExample.date;
import static example.InterestExample.format;
import static example.InterestExample.rates;
import static kd.tmc.fbp.service.inst.InterestAsserts.assertDetail;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;
import java.util.HashSet;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import example.InterestExample;
import kd.tmc.fbp.common.enums.IntHTRuleEnum;
import kd.tmc.fbp.common.model.interest.BizBillInfo;
import kd.tmc.fbp.common.model.interest.IntBillInfo;
import kd.tmc.fbp.common.model.interest.IntCalRequest;

class DBDXIntCallStragetyTest {

    /**
     * Static and run once, so the host records are stored before any test in the class.
     */
    @BeforeAll
    static void hostRecords() {
        InterestExample.storeHostRecords();
    }

    /**
     * 第1期 01-10 ~ 02-20 算头不算尾，按月：固定部分 120000×6/1200 = 600.00，
     * 零头天数 01-10 ~ 01-19 共10天：120000×10×6%/360 = 200.00。
     * 期中利率调整不取；01-25提前还款拆出的两段本金都按贷款金额，合并回一段；02-20还款在到息日后。
     * 精度取币别的金额精度2。
     */
    @Test
    void equalInstalmentBill() {
        IntBillInfo bill = new DBDXIntCallStragety().callInt(InterestExample.dbdxRequest());

        assertEquals("800.00", bill.getAmount().toPlainString());
        assertEquals("2024-02-20", format(bill.getBizDate()));
        assertEquals("2024-01-10", format(bill.getBeginDate()));
        // Head-not-tail drops 02-20, so the detail ends on 02-19 while the bill's business date
        // stays 02-20. The 22 days of January plus 19 days of February give the 41 days.
        assertEquals("2024-02-19", format(bill.getEndDate()));
        assertEquals(1, bill.getDetails().size());
        assertDetail(bill.getDetails().get(0), 1, "2024-01-10", "2024-02-19", 41, "120000", "6", "800.00");
        assertEquals(360, bill.getDetails().get(0).getBasisDay());
    }

    /**
     * 按年还款（每年1期，无固定部分），36000×3.6%/360 每天3.60，计息单 01-01 ~ 01-31：
     * 算头算尾31天，算头不算尾30天，不算头不算尾29天，不算头算尾30天（自01-02起）。
     * 不算头不算尾的 01-01 ~ 01-02 调整后起止倒置，无利率时也不出计息单。
     */
    @Test
    void headTailRules() {
        assertBill(IntHTRuleEnum.headtail, "111.60", "2024-01-01", "2024-01-31", 31);
        assertBill(IntHTRuleEnum.headnotail, "108.00", "2024-01-01", "2024-01-30", 30);
        assertBill(IntHTRuleEnum.noheadnotail, "104.40", "2024-01-02", "2024-01-30", 29);
        assertBill(IntHTRuleEnum.noheadtail, "108.00", "2024-01-02", "2024-01-31", 30);

        // With the end set to 01-02, dropping both ends leaves a start after the end, so no bill
        // is returned.
        IntCalRequest inverted = yearRequest(IntHTRuleEnum.noheadnotail);
        inverted.getBizBill().setEndDate(date("2024-01-02"));
        assertNull(new DBDXIntCallStragety().callInt(inverted));

        IntCalRequest noRates = yearRequest(IntHTRuleEnum.headtail);
        // An empty rate set, not null, also gives no bill.
        noRates.setRateList(new HashSet<>());
        assertNull(new DBDXIntCallStragety().callInt(noRates));
    }

    /**
     * Every yearly case gives one detail on the 36000 principal at 3.6, whose amount equals the
     * bill amount, with business date 01-31. The amounts are days × 3.60, for example 29 × 3.60 =
     * 104.40.
     */
    private void assertBill(IntHTRuleEnum rule, String amount, String begin, String end, int days) {
        IntBillInfo bill = new DBDXIntCallStragety().callInt(yearRequest(rule));
        assertEquals(amount, bill.getAmount().toPlainString(), rule.getValue());
        assertEquals("2024-01-31", format(bill.getBizDate()), rule.getValue());
        assertDetail(bill.getDetails().get(0), 1, begin, end, days, "36000", "3.6", amount);
    }

    private IntCalRequest yearRequest(IntHTRuleEnum rule) {
        IntCalRequest request = InterestExample.dbdxRequest();
        BizBillInfo bizBill = request.getBizBill();
        bizBill.setBeginDate(date("2024-01-01"));
        bizBill.setEndDate(date("2024-01-31"));
        bizBill.setHtRule(rule);
        bizBill.setLoanAmount(new BigDecimal("36000"));
        bizBill.setRepaySchemeId(InterestExample.SCHEME_YEAR);
        request.setRateList(rates("2023-12-01", "3.6"));
        // With no repayments, the principal stays 36000 across the whole month.
        request.setRepayList(null);
        return request;
    }
}
