/*
 * Provides a shared assertion for one interest detail segment, used by the segment and strategy
 * tests; every message carries the segment number, so a failure shows which segment broke.
 */
package kd.tmc.fbp.service.inst;

import static example.InterestExample.format;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;

import kd.tmc.fbp.common.model.interest.IntBillDetailInfo;

/**
 * 计息测试共用的明细断言
 */
public class InterestAsserts {

    /**
     * 断言明细的起止日期、天数、本金和利率；金额为空时不比
     */
    public static void assertDetail(IntBillDetailInfo detail, int seq, String begin, String end, int days,
            String principle, String rate, String amount) {
        String at = "segment " + seq;
        assertEquals(seq, detail.getSeq(), at);
        assertEquals(begin, format(detail.getBeginDate()), at);
        assertEquals(end, format(detail.getEndDate()), at);
        assertEquals(days, detail.getDays(), at);
        // compareTo ignores scale, so "3.0" matches a rate of 3.00 and "100000" matches a
        // principal of 100000.00.
        assertEquals(0, new BigDecimal(principle).compareTo(detail.getPrinciple()), at + " principle " + detail.getPrinciple());
        assertEquals(0, new BigDecimal(rate).compareTo(detail.getRate()), at + " rate " + detail.getRate());
        if (amount != null) {
            // The amount is compared as a plain string, so scale matters here: "800.00" does not
            // match 800.
            assertEquals(amount, detail.getAmount().toPlainString(), at);
        }
    }
}
