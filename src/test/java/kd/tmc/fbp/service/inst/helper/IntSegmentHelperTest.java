/*
 * Tests IntSegmentHelper's splitting of an interest period into detail segments. Rate segments
 * come from getSubRate and orderAGenEndDateAndDays. getSubPrinciple then splits them at repayment
 * dates and sets each principal, and IntBillDetailHelper merges neighbours that share rate and
 * principal. splitForActAct cuts segments at start-date anniversaries for actual/actual, or at 1
 * January for ISDA.
 */
package kd.tmc.fbp.service.inst.helper;

import static example.InterestExample.date;
import static example.InterestExample.plan;
import static example.InterestExample.rates;
import static kd.tmc.fbp.service.inst.InterestAsserts.assertDetail;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.tmc.fbp.common.enums.BasisEnum;
import kd.tmc.fbp.common.enums.IntHTRuleEnum;
import kd.tmc.fbp.common.enums.IntPrincipleRuleEnum;
import kd.tmc.fbp.common.model.interest.BizBillInfo;
import kd.tmc.fbp.common.model.interest.IntBillDetailInfo;
import kd.tmc.fbp.common.model.interest.PlanCallResult;

/**
 * 计息分段：利率、本金分段及合并（计息策略第2~4步），实际/实际与ISDA拆分（第5步）。
 */
class IntSegmentHelperTest {

    /**
     * 2024-01-01 ~ 03-31 算头算尾，贷款100000；利率 2023-12-01 3.0、02-01 3.6、04-01 4.0（到息日后不取）；
     * 还本 01-16 10000、02-01 20000（与调息同日）、03-31 30000（到息日，算尾时顺延一天，不拆段）。
     * 按贷款余额：01-01~15 100000，01-16~31 90000，02-01~03-31 70000。
     * 按贷款金额时本金都为100000，前两段利率本金相同，合并为 01-01~31。
     */
    @Test
    void rateAndPrincipleSegments() {
        // Under the loan balance rule, each repayment before the end date lowers the principal
        // from its own date on: 100000, then 90000 after the 10000, then 70000 after the 20000.
        // The 20000 falls on the rate-change day, so that split coincides with the rate segment.
        List<IntBillDetailInfo> details = segments(IntPrincipleRuleEnum.loanbal);
        assertEquals(3, details.size());
        assertDetail(details.get(0), 1, "2024-01-01", "2024-01-15", 15, "100000", "3.0", null);
        assertDetail(details.get(1), 2, "2024-01-16", "2024-01-31", 16, "90000", "3.0", null);
        assertDetail(details.get(2), 3, "2024-02-01", "2024-03-31", 60, "70000", "3.6", null);

        // Under the loan amount rule the principal stays 100000. The merge joins 01-01~15 and
        // 01-16~31 into one 31-day segment, and the second segment becomes number 2.
        details = IntBillDetailHelper.mergeDetailByRateAndPrinciple(segments(IntPrincipleRuleEnum.loanamt));
        assertEquals(2, details.size());
        assertDetail(details.get(0), 1, "2024-01-01", "2024-01-31", 31, "100000", "3.0", null);
        assertDetail(details.get(1), 2, "2024-02-01", "2024-03-31", 60, "100000", "3.6", null);
    }

    /**
     * Builds the head-and-tail bill for January to March and three repayments, then feeds the rate
     * step's output into the principal step under the given rule.
     */
    private List<IntBillDetailInfo> segments(IntPrincipleRuleEnum principleRule) {
        Date begin = date("2024-01-01");
        Date end = date("2024-03-31");
        BizBillInfo bizBill = new BizBillInfo();
        bizBill.setBeginDate(begin);
        bizBill.setEndDate(end);
        bizBill.setHtRule(IntHTRuleEnum.headtail);
        bizBill.setPrincipleRule(principleRule);
        bizBill.setLoanAmount(new BigDecimal("100000"));
        // The 2024-04-01 rate starts after the end date and yields no segment. The 3.0 rate from
        // 2023-12-01 covers the start.
        List<IntBillDetailInfo> details = IntSegmentHelper.orderAGenEndDateAndDays(IntSegmentHelper.getSubRate(
                rates("2023-12-01", "3.0", "2024-02-01", "3.6", "2024-04-01", "4.0"), begin, end), end);
        List<PlanCallResult> repays = new ArrayList<>(Arrays.asList(plan("2024-01-16", "10000", null),
                plan("2024-02-01", "20000", null), plan("2024-03-31", "30000", null)));
        return IntSegmentHelper.getSubPrinciple(details, bizBill, repays, false);
    }

    /**
     * 实际/实际按起息日2023-07-01的周年日拆分：2023-11-01 ~ 2024-09-30 分为 243天（起息年含2月29日，366天）
     * 和 92天（365天）。ISDA按1月1日拆分：2023-12-01 ~ 2025-01-31 分为 2023年31天、2024年全年366天、2025年31天。
     */
    @Test
    void actActAndIsdaSplits() {
        // Splits at the 2024-07-01 anniversary, and each part carries the basis of its own
        // anniversary year.
        List<IntBillDetailInfo> details = IntSegmentHelper.splitForActAct(
                detail("2023-11-01", "2024-09-30"), date("2023-07-01"), BasisEnum.Actual_actual);
        assertEquals(2, details.size());
        assertDetail(details.get(0), 1, "2023-11-01", "2024-06-30", 243, "100000", "3.66", null);
        assertDetail(details.get(1), 2, "2024-07-01", "2024-09-30", 92, "100000", "3.66", null);
        assertEquals(366, details.get(0).getBasisDay());
        assertEquals(365, details.get(1).getBasisDay());

        // No start date is passed for ISDA, which cuts at calendar years.
        details = IntSegmentHelper.splitForActAct(detail("2023-12-01", "2025-01-31"), null, BasisEnum.ISDA_Actual_365);
        assertEquals(3, details.size());
        assertDetail(details.get(0), 1, "2023-12-01", "2023-12-31", 31, "100000", "3.66", null);
        assertDetail(details.get(1), 2, "2024-01-01", "2024-12-31", 366, "100000", "3.66", null);
        assertDetail(details.get(2), 3, "2025-01-01", "2025-01-31", 31, "100000", "3.66", null);
        assertEquals(365, details.get(0).getBasisDay());
        assertEquals(366, details.get(1).getBasisDay());
        assertEquals(365, details.get(2).getBasisDay());
    }

    /**
     * Returns one detail, number 1 at 3.66 with principal 100000, in a mutable list used as input
     * for the split tests.
     */
    private List<IntBillDetailInfo> detail(String begin, String end) {
        IntBillDetailInfo detail = IntBillDetailInfo.build(1, date(begin), new BigDecimal("3.66"));
        detail.setEndDate(date(end));
        detail.setPrinciple(new BigDecimal("100000"));
        return new ArrayList<>(Arrays.asList(detail));
    }
}
