/*
 * Prices each segment in a fixed-period scheme on the full loan amount. Rate segments start from
 * the begin date only, and actual/actual splitting is skipped. The repayment scheme's period is
 * converted to a month count, which splits yearly interest into a fixed per-period share. A
 * day-count share is added when the bill period is 1 and a segment spans more than one day. Each
 * segment's amount and basis day are written back, and amounts are summed in order.
 */
package kd.tmc.fbp.service.inst.interest;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.RepaySchemeEnum;
import kd.tmc.fbp.common.helper.TermHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.model.interest.BizBillInfo;
import kd.tmc.fbp.common.model.interest.IntBillDetailInfo;
import kd.tmc.fbp.common.model.interest.RateInfo;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.service.inst.bean.CalcIntInfo;
import kd.tmc.fbp.service.inst.helper.IntSegmentHelper;

public class DBDXIntCallStragety extends AbstractIntCallStragety {

    @Override
    protected List<IntBillDetailInfo> getSubRate(Set<RateInfo> rateList, Date beginDate, Date endDate) {
        // Segments come from the begin date alone; the end date is applied only when ordering.
        List<IntBillDetailInfo> detailList = IntSegmentHelper.getSubRateByDebx(rateList, beginDate);
        return IntSegmentHelper.orderAGenEndDateAndDays(detailList, endDate);
    }

    @Override
    protected BigDecimal callInt(List<IntBillDetailInfo> details, BizBillInfo bizBill) {
        BigDecimal totalInt = BigDecimal.ZERO;
        // The scheme's period string is turned into a month count that callDBDXInt receives as
        // totalPeriod.
        DynamicObject repayScheme = TmcDataServiceHelper.loadSingleFromCache(bizBill.getRepaySchemeId(),
                "cfm_repayagingcheme",
                "period");
        BigDecimal period = RepaySchemeEnum.getMonthByPeriod(repayScheme.getString("period"));
        for (IntBillDetailInfo detail : details) {
            // Uses bizBill.getLoanAmount() rather than a per-segment principal, so principal
            // segmentation does not change these amounts.
            CalcIntInfo calcIntInfo = CalcIntInfo.build(detail.getBeginDate(), detail.getEndDate(),
                    bizBill.getLoanAmount(),
                    detail.getRate(), bizBill.getBasis())
                    .setStartIntDate(bizBill.getStartIntDate());
            // Before pricing, this is the sum of earlier segments; setCurTotalInt afterwards
            // includes this segment.
            calcIntInfo.setLastTotalInt(totalInt); // 上期利息累计
            BigDecimal amount = callDBDXInt(calcIntInfo, period, bizBill.getPeriod());
            detail.setAmount(amount);
            totalInt = totalInt.add(amount); // 累计利息
            calcIntInfo.setCurTotalInt(totalInt);
            detail.setBasisDay(calcIntInfo.getBasisDay());
        }
        return totalInt;
    }

    protected BigDecimal callDBDXInt(CalcIntInfo calcIntInfo, BigDecimal totalPeriod, int period) {
        BigDecimal principle = calcIntInfo.getPrinciple();
        BigDecimal yearRate = calcIntInfo.getRate();
        BigDecimal intAmt = BigDecimal.ZERO;
        // The fixed share is principal × rate ÷ (100 × totalPeriod), e.g. 120000 × 6 ÷ (100 × 12)
        // = 600.00. It stays zero when totalPeriod is 1 or less.
        boolean isMorePeriod = totalPeriod.compareTo(BigDecimal.ONE) > 0;
        if (isMorePeriod) {
            intAmt = principle.multiply(yearRate).divide(
                    Constants.ONE_HUNDRED.multiply(totalPeriod), SCALE, ROUND);
        }
        // 处理每期都需要靠时间 且起到不同日的情况
        Date beginDate = calcIntInfo.getBeginDate();
        Date endDate = calcIntInfo.getEndDate();
        // With more than one month per period, the day-count share ends at
        // DateUtils.getLastMonth(endDate, 1). Otherwise the whole span is day-counted through
        // callTotalInt, and its basis day is kept.
        if (period == 1 && !DateUtils.isSameDay(beginDate, endDate)) {
            if (isMorePeriod) {
                endDate = DateUtils.getLastMonth(endDate, 1);
            }
            CalcIntInfo dayCalcIntInfo = CalcIntInfo.build(beginDate, endDate, principle, yearRate,
                    calcIntInfo.getBasis()).setStartIntDate(calcIntInfo.getStartIntDate());
            BigDecimal zorePeriodInt = callTotalInt(dayCalcIntInfo);
            intAmt = intAmt.add(zorePeriodInt);
            calcIntInfo.setBasisDay(dayCalcIntInfo.getBasisDay());
        } else {
            // A same-day segment or a bill period other than 1 gets only the fixed share, plus a
            // basis day from TermHelper.
            calcIntInfo.setBasisDay(TermHelper.getBasis_YearDay(beginDate, endDate, calcIntInfo.getBasis()));
        }

        return intAmt;
    }

    // 3. 分段处理 - 实际/实际
    @Override
    protected List<IntBillDetailInfo> getSubForActAct(List<IntBillDetailInfo> detailList, BizBillInfo bizBill) {
        // Returns the list unchanged, so segments are never split for actual/actual.
        return detailList;
    }
}
