/*
 * Saves a currency and two repayment schemes, then builds two interest requests and runs them
 * through the equal-instalment strategy DBDXIntCallStragety and the daily-balance strategy
 * ZHYEIntCallNewStragety. Each result is printed with its detail lines. storeHostRecords must run
 * first, since the first request names the saved currency and monthly scheme by id. rates, plan
 * and date turn text into RateInfo, PlanCallResult and Date values, and format turns dates back
 * into text for print.
 */
package example;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.enums.BasisEnum;
import kd.tmc.fbp.common.enums.IntCalMethodEnum;
import kd.tmc.fbp.common.enums.IntHTRuleEnum;
import kd.tmc.fbp.common.enums.IntPrincipleRuleEnum;
import kd.tmc.fbp.common.model.interest.BizBillInfo;
import kd.tmc.fbp.common.model.interest.IntBillDetailInfo;
import kd.tmc.fbp.common.model.interest.IntBillInfo;
import kd.tmc.fbp.common.model.interest.IntCalRequest;
import kd.tmc.fbp.common.model.interest.PlanCallResult;
import kd.tmc.fbp.common.model.interest.RateInfo;
import kd.tmc.fbp.common.model.interest.RoundType;
import kd.tmc.fbp.service.inst.interest.DBDXIntCallStragety;
import kd.tmc.fbp.service.inst.interest.ZHYEIntCallNewStragety;

/**
 * 示例：计息。宿主存入币别（金额精度）和还款方案，贷款应用再像平常那样调用等额本息计息和综合余额计息。
 */
public class InterestExample {

    /** 币别：人民币，金额精度2 */
    public static final long CURRENCY_CNY = 4001L;
    /** 还款方案：按月 */
    public static final long SCHEME_MONTH = 4101L;
    /** 还款方案：按年 */
    public static final long SCHEME_YEAR = 4102L;

    public static void run() {
        storeHostRecords();

        // 等额本息第1期：2024-01-10放款，2024-02-20还款（算头不算尾），按月还款，年利率6%，实际/360。
        // 期中利率调整和提前还款不影响等额本息：只取起息当天的利率，各段按贷款金额计息后合并为一段
        IntBillInfo dbdxBill = new DBDXIntCallStragety().callInt(dbdxRequest());
        print("DBDX", dbdxBill);

        // 综合余额：2024-03-01至03-10的每日余额，其中03-05至03-07透支（逾期加点150），03-06起利率调整
        IntBillInfo zhyeBill = new ZHYEIntCallNewStragety().callInt(zhyeRequest());
        print("ZHYE", zhyeBill);
    }

    /**
     * 宿主数据：币别及还款方案。主键固定，重复存入即覆盖。
     */
    public static void storeHostRecords() {
        // amtprecision 2 is stored on the currency that dbdxRequest names by CURRENCY_CNY;
        // zhyeRequest sets scale 2 directly and names no currency.
        DynamicObject currency = BusinessDataServiceHelper.newDynamicObject("bd_currency");
        currency.set("id", CURRENCY_CNY);
        currency.set("number", "CNY");
        currency.set("name", "人民币");
        currency.set("amtprecision", 2);
        DynamicObject monthScheme = repayScheme(SCHEME_MONTH, "RS-M", "按月等额本息", "month");
        DynamicObject yearScheme = repayScheme(SCHEME_YEAR, "RS-Y", "按年等额本息", "year");
        // The currency and the schemes are saved in two separate calls.
        SaveServiceHelper.save(new DynamicObject[]{currency});
        SaveServiceHelper.save(new DynamicObject[]{monthScheme, yearScheme});
    }

    private static DynamicObject repayScheme(long id, String number, String name, String period) {
        DynamicObject scheme = BusinessDataServiceHelper.newDynamicObject("cfm_repayagingcheme");
        scheme.set("id", id);
        scheme.set("number", number);
        scheme.set("name", name);
        scheme.set("period", period);
        return scheme;
    }

    /**
     * A loan of 120000 for period 1 under the monthly scheme; 2024-01-10 to 2024-02-20 is 41 days
     * apart (31 to 02-10, then 10 more).
     */
    public static IntCalRequest dbdxRequest() {
        BizBillInfo bizBill = new BizBillInfo();
        bizBill.setBeginDate(date("2024-01-10"));
        bizBill.setEndDate(date("2024-02-20"));
        bizBill.setCurrencyId(CURRENCY_CNY);
        bizBill.setRound(RoundType.halfup);
        bizBill.setHtRule(IntHTRuleEnum.headnotail);
        bizBill.setIntCalMethod(IntCalMethodEnum.totalcallint);
        bizBill.setBasis(BasisEnum.Actual_360);
        bizBill.setPrincipleRule(IntPrincipleRuleEnum.loanamt);
        bizBill.setLoanAmount(new BigDecimal("120000"));
        bizBill.setRepaySchemeId(SCHEME_MONTH);
        bizBill.setPeriod(1);

        IntCalRequest request = new IntCalRequest();
        request.setBizBill(bizBill);
        // The second rate starts on 2024-02-01, inside the period, so the list holds one rate
        // change mid-period.
        request.setRateList(rates("2023-06-01", "6", "2024-02-01", "7.2"));
        // Wrapped in ArrayList because the list from Arrays.asList is fixed-size and cannot grow
        // or shrink.
        request.setRepayList(new ArrayList<>(Arrays.asList(
                plan("2024-01-25", "20000", null), plan("2024-02-20", "9000", null))));
        return request;
    }

    public static IntCalRequest zhyeRequest() {
        // No currency id and no loan amount are set here; scale and over-point are given directly
        // on the bill.
        BizBillInfo bizBill = new BizBillInfo();
        bizBill.setBeginDate(date("2024-03-01"));
        bizBill.setEndDate(date("2024-03-10"));
        bizBill.setScale(2);
        bizBill.setRound(RoundType.halfup);
        // headtail counts both ends, so 03-01 to 03-10 covers ten days.
        bizBill.setHtRule(IntHTRuleEnum.headtail);
        bizBill.setIntCalMethod(IntCalMethodEnum.totalcallint);
        bizBill.setBasis(BasisEnum.Actual_360);
        bizBill.setCalOverInt(true);
        bizBill.setOverPoint(new BigDecimal("150"));

        IntCalRequest request = new IntCalRequest();
        request.setBizBill(bizBill);
        // The rate rises from 3.6 to 7.2 on 03-06, inside the overdrawn stretch from 03-05 to
        // 03-07.
        request.setRateList(rates("2024-01-01", "3.6", "2024-03-06", "7.2"));
        // 每日余额：只记变动日，其余日期沿用上一日余额；负数为透支
        request.setRepayList(new ArrayList<>(Arrays.asList(
                plan("2024-02-20", "10000", null), plan("2024-03-03", "20000", null),
                plan("2024-03-05", "-5000", null), plan("2024-03-08", "0", null),
                plan("2024-03-09", "36000", null))));
        // Under the carry-forward rule the days come out as: 03-01 and 03-02 at 10000 carried from
        // 02-20, 03-03 and 03-04 at 20000, 03-05 to 03-07 at -5000, 03-08 at 0, 03-09 and 03-10 at
        // 36000.
        return request;
    }

    private static void print(String name, IntBillInfo bill) {
        System.out.println(name + " interest " + bill.getAmount() + " for " + format(bill.getBeginDate())
                + " ~ " + format(bill.getEndDate()) + ", due " + format(bill.getBizDate()));
        // Each detail line shows seq, dates, days over basis days, principal and rate; intType is
        // appended only when non-null.
        for (IntBillDetailInfo detail : bill.getDetails()) {
            System.out.println("  #" + detail.getSeq() + " " + format(detail.getBeginDate()) + " ~ "
                    + format(detail.getEndDate()) + " " + detail.getDays() + "d/" + detail.getBasisDay()
                    + " principle " + detail.getPrinciple() + " rate " + detail.getRate()
                    + (detail.getIntType() != null ? " " + detail.getIntType() : "") + ": " + detail.getAmount());
        }
    }

    /**
     * 利率：生效日期、年利率（%）成对给出
     */
    public static Set<RateInfo> rates(String... dateAndRates) {
        // A HashSet keeps no order; only the effective date set on each RateInfo records when a
        // rate starts.
        Set<RateInfo> rates = new HashSet<>();
        // Arguments are read in pairs, so an odd count throws ArrayIndexOutOfBoundsException on
        // the last i + 1.
        for (int i = 0; i < dateAndRates.length; i += 2) {
            RateInfo rate = new RateInfo();
            rate.setEffectiveDate(date(dateAndRates[i]));
            // The rate is kept in percent as given: "6" stays 6, not 0.06.
            rate.setRate(new BigDecimal(dateAndRates[i + 1]));
            rates.add(rate);
        }
        return rates;
    }

    public static PlanCallResult plan(String bizDate, String principle, String floatRate) {
        PlanCallResult plan = new PlanCallResult();
        plan.setBizDate(date(bizDate));
        plan.setPrinciple(new BigDecimal(principle));
        // A null floatRate stays null instead of becoming zero.
        plan.setFloatRate(floatRate != null ? new BigDecimal(floatRate) : null);
        return plan;
    }

    public static Date date(String text) {
        try {
            // A new SimpleDateFormat per call avoids sharing one across threads; parsing is
            // lenient by default and uses the default time zone, so "2024-02-30" would roll over
            // to 2024-03-01 at local midnight.
            return new SimpleDateFormat("yyyy-MM-dd").parse(text);
        } catch (ParseException e) {
            // The bad text becomes the exception message, with the ParseException as cause.
            throw new IllegalArgumentException(text, e);
        }
    }

    public static String format(Date date) {
        // null passes through as null, so print can show dates that the result leaves unset.
        return date == null ? null : new SimpleDateFormat("yyyy-MM-dd").format(date);
    }
}
