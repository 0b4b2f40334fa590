/*
 * Holds the inputs for one interest calculation (period dates, principal, rate, day-count basis,
 * start date and previously accrued interest) and computes interest with one of several formulas.
 * Instances are built through the static build methods or the chained setters, and the dates,
 * principal, rate and basis must be set before any calc method runs. Each calc method also writes
 * the day count it used into days, and every method except callTotalIntForZhye writes the year
 * length it used into basisDay. Callers read both fields afterwards.
 */
package kd.tmc.fbp.service.inst.bean;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;

import kd.tmc.fbp.common.bean.CalcBasisInfo;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.BasisEnum;
import kd.tmc.fbp.common.enums.IntCalMethodEnum;
import kd.tmc.fbp.common.helper.TermHelper;
import kd.tmc.fbp.common.util.DateUtils;

public class CalcIntInfo {

    /**
     * Twelve months times 100 turns an annual percentage rate into a monthly fraction. For
     * example, 10000 at 3.6 for 6 months gives 10000*3.6*6/1200 = 180.
     */
    private static final BigDecimal MONTH_RATE = new BigDecimal("1200");

    private Date beginDate;
    private Date endDate;
    private BigDecimal principle;
    private BigDecimal rate;
    private BasisEnum basis;
    private IntCalMethodEnum calMethod;
    // 计息期内所有已计提利息总额
    private BigDecimal curTotalInt = BigDecimal.ZERO;
    // 上一期末已计提利息总额
    private BigDecimal lastTotalInt = BigDecimal.ZERO;
    /**
     * Day count of the last calculation, written by every calc method.
     */
    private int days;
    /**
     * Year length (day-count denominator) of the last calculation.
     */
    private int basisDay;
    // 起息日期
    private Date startIntDate;

    /**
     * 构建基本计算利息参数信息
     */
    public static CalcIntInfo build(Date beginDate, Date endDate, BigDecimal principle, BigDecimal rate, BasisEnum basis) {
        // Same as the six-argument build with no calculation method.
        return build(beginDate, endDate, principle, rate, basis, null);
    }

    public static CalcIntInfo build(BigDecimal principle, BigDecimal rate, BasisEnum basis) {
        // Leaves both dates null, so they must be set before calling any calc method.
        return build(null, null, principle, rate, basis);
    }

    public static CalcIntInfo build(Date beginDate, Date endDate, BigDecimal principle, BigDecimal rate, BasisEnum basis, IntCalMethodEnum calMethod) {
        return new CalcIntInfo().setBeginDate(beginDate).setEndDate(endDate)
            .setPrinciple(principle).setRate(rate).setBasis(basis)
            .setCalMethod(calMethod);
    }

    /**
     * 按单利计息
     */
    public BigDecimal callOneInt(int scale, int roundingModel) {
        // 天数及基准系数由计息基准决定
        CalcBasisInfo calcBasisInfo = TermHelper.getBaseBasisInfo(beginDate, DateUtils.getNextDay(endDate, 1),
            basis, startIntDate,null);
        // Passes endDate plus one day, so the period is treated as including its end date. The
        // basis info supplies days, the year length and the basis amount.
        int basisDay = calcBasisInfo.getBasisDay();
        // A year length of zero from the basis info falls back to getBasisYearDay, so basisDay
        // always holds a usable value.
        setBasisDay(basisDay == 0 ? getBasisYearDay() : basisDay);
        BigDecimal basic = calcBasisInfo.getBasisAmt();
        setDays(calcBasisInfo.getDays());
        // Interest = principle * rate * basis amount / 100. The rate is therefore a percentage,
        // and the basis amount already carries the days-over-year factor.
        return principle.multiply(rate).multiply(basic).divide(Constants.ONE_HUNDRED, scale, roundingModel);
    }

    /**
     * 按复利计息
     */
    public BigDecimal callCompInt(int scale, int roundingModel) {
        // The local days shadows the field; setDays below stores it.
        int days = DateUtils.getDiffDays(beginDate, endDate);
        // A null lastTotalInt counts as zero, so a first period compounds nothing.
        BigDecimal totalInt = this.lastTotalInt != null ? this.lastTotalInt : BigDecimal.ZERO;
        setDays(days);

        BigDecimal yearRate = rate.multiply(Constants.ONE_FEN);
        basisDay = getBasisYearDay();
        // Interest = (principle + lastTotalInt) * days * yearRate / basisDay, so interest already
        // accrued also earns interest.
        return principle.add(totalInt).multiply(BigDecimal.valueOf(days)).multiply(yearRate)
                .divide(new BigDecimal(basisDay), scale, roundingModel);
    }

    /**
     * 按周期复利计息
     */
    public BigDecimal callCompIntForZhye(int scale, int roundingModel) {
        int days = DateUtils.getDiffDays(beginDate, endDate);
        BigDecimal totalInt = this.lastTotalInt != null ? this.lastTotalInt : BigDecimal.ZERO;
        // Only the carried interest is scaled by days here; principle is added unscaled below.
        totalInt = totalInt.multiply(new BigDecimal(days));
        setDays(days);

        BigDecimal yearRate = rate.multiply(Constants.ONE_FEN);
        basisDay = getBasisYearDay();
        // Result = (principle + lastTotalInt*days) * yearRate / basisDay.
        return principle.add(totalInt).multiply(yearRate)
            .divide(new BigDecimal(basisDay), scale, roundingModel);
    }

    /**
     * 按天计算计息期内所有的利息总额
     */
    public BigDecimal callTotalInt(int scale, int roundingModel) {
        int days = DateUtils.getDiffDays(beginDate, endDate);
        setDays(days);

        BigDecimal yearRate = rate.multiply(Constants.ONE_FEN);
        basisDay = getBasisYearDay();
        // Simple daily interest over the whole period: principle * days * yearRate / basisDay,
        // ignoring lastTotalInt.
        return principle.multiply(new BigDecimal(days)).multiply(yearRate)
                .divide(new BigDecimal(basisDay), scale, roundingModel);
    }

    /**
     * Returns principle * yearRate / basisDay with no day factor, which is a single day's
     * interest, although days is still recorded.
     */
    public BigDecimal callTotalIntForZhye(int scale, int roundingModel) {
        int days = DateUtils.getDiffDays(beginDate, endDate);
        setDays(days);
        BigDecimal yearRate = rate.multiply(Constants.ONE_FEN);
        basisDay = getBasisYearDay();
        return principle.multiply(yearRate)
                .divide(new BigDecimal(basisDay), scale, roundingModel);
    }

    /**
     * 计算定期利息
     */
    public BigDecimal callPeriodInt(int scale, int roundingModel) {
        Date nextDay = DateUtils.getNextDay(endDate, 1);
        // The term from beginDate to the day after endDate is split into years, months and
        // leftover days.
        String term = DateUtils.getDiff_ymd(beginDate, nextDay);
        Map<String, Integer> ymd = TermHelper.getYMD(term);
        int y = ymd.get("y"), m = ymd.get("m"), d = ymd.get("d");
        // Years are folded into months, e.g. 1y 2m gives 14 months.
        BigDecimal months = new BigDecimal(y * 12 + m);
        // 按整月计算利息
        BigDecimal mInt = this.principle.multiply(this.rate).multiply(months).divide(CalcIntInfo.MONTH_RATE, scale, roundingModel);

        // 按剩余天数计算利息
        BigDecimal yearRate = this.rate.multiply(Constants.ONE_FEN);
        // Each part is rounded to scale on its own before the two are added, so the sum can differ
        // by a rounding unit from one combined calculation.
        basisDay = getBasisYearDay();
        BigDecimal dInt = this.principle.multiply(yearRate).multiply(new BigDecimal(d))
                .divide(new BigDecimal(basisDay), scale, roundingModel);
        // The recorded days come from the basis day count over the whole term, not from d.
        setDays(TermHelper.getBasis_BetweenDay(beginDate, nextDay,basis, null));
        return mInt.add(dInt);
    }

    /**
     * Both the year-basis date and beginDate are passed to TermHelper, which returns the year
     * length used as the divisor in every calc method.
     */
    private int getBasisYearDay() {
        Date tmpStartIntDate = basis == BasisEnum.ISDA_Actual_365 ? beginDate : startIntDate;
        // ISDA 按计息区间起始日期取年天数，其他基准按起息日期取，未设起息日期时用计息区间起始日期
        return TermHelper.getBasis_YearDay(tmpStartIntDate == null ? beginDate : tmpStartIntDate, beginDate, basis);
    }

    public Date getBeginDate() {
        return beginDate;
    }

    /**
     * Setters return this so build can chain them.
     */
    public CalcIntInfo setBeginDate(Date beginDate) {
        this.beginDate = beginDate;
        return this;
    }

    public Date getEndDate() {
        return endDate;
    }

    public CalcIntInfo setEndDate(Date endDate) {
        this.endDate = endDate;
        return this;
    }

    public BigDecimal getPrinciple() {
        return principle;
    }

    public CalcIntInfo setPrinciple(BigDecimal principle) {
        this.principle = principle;
        return this;
    }

    public BigDecimal getRate() {
        return rate;
    }

    public CalcIntInfo setRate(BigDecimal rate) {
        this.rate = rate;
        return this;
    }

    public BasisEnum getBasis() {
        return basis;
    }

    public CalcIntInfo setBasis(BasisEnum basis) {
        this.basis = basis;
        return this;
    }

    public IntCalMethodEnum getCalMethod() {
        return calMethod;
    }

    public CalcIntInfo setCalMethod(IntCalMethodEnum calMethod) {
        this.calMethod = calMethod;
        return this;
    }

    public BigDecimal getLastTotalInt() {
        return lastTotalInt;
    }

    public CalcIntInfo setLastTotalInt(BigDecimal lastTotalInt) {
        this.lastTotalInt = lastTotalInt;
        return this;
    }

    public BigDecimal getCurTotalInt() {
        return curTotalInt;
    }

    public CalcIntInfo setCurTotalInt(BigDecimal curTotalInt) {
        this.curTotalInt = curTotalInt;
        return this;
    }

    public int getDays() {
        return days;
    }

    public CalcIntInfo setDays(int days) {
        this.days = days;
        return this;
    }

    public int getBasisDay() {
        return basisDay;
    }

    public CalcIntInfo setBasisDay(int basisDay) {
        this.basisDay = basisDay;
        return this;
    }

    public Date getStartIntDate() {
        return startIntDate;
    }

    public CalcIntInfo setStartIntDate(Date startIntDate) {
        this.startIntDate = startIntDate;
        return this;
    }
}
