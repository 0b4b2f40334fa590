/*
 * Computes interest for a business bill as a fixed sequence of steps. callInt first truncates
 * every date in the request and sets ROUND and SCALE. It then shifts the bill's begin and end
 * dates in place by the head/tail rule. Next it cuts the period into segments by rate and then by
 * repayments, merges like segments unless compound interest applies, and splits them for
 * actual/actual. The subclass's abstract callInt prices the segments. The result becomes an
 * IntBillInfo whose amount is rounded to SCALE and whose dates span the segments.
 */
package kd.tmc.fbp.service.inst.interest;

import java.math.BigDecimal;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tmc.fbp.common.enums.IntCalMethodEnum;
import kd.tmc.fbp.common.enums.IntHTRuleEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.model.interest.BizBillInfo;
import kd.tmc.fbp.common.model.interest.IntBillDetailInfo;
import kd.tmc.fbp.common.model.interest.IntBillInfo;
import kd.tmc.fbp.common.model.interest.IntCalRequest;
import kd.tmc.fbp.common.model.interest.PlanCallResult;
import kd.tmc.fbp.common.model.interest.RateInfo;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.service.inst.bean.CalcIntInfo;
import kd.tmc.fbp.service.inst.helper.IntBillDetailHelper;
import kd.tmc.fbp.service.inst.helper.IntSegmentHelper;

public abstract class AbstractIntCallStragety implements IIntCallStragety {
    protected static final Log logger = LogFactory.getLog(AbstractIntCallStragety.class);
    /**
     * ROUND is the int rounding mode passed to BigDecimal.setScale, and SCALE is the number of
     * decimal places. Both are instance state that is overwritten by init on each callInt and read
     * by every callXxxInt helper.
     */
    protected int ROUND;
    protected int SCALE;

    /**
     * The bill's own scale wins; only when it is null is the currency's amtprecision loaded from
     * cache.
     */
    private void init(BizBillInfo bizBill) {
        ROUND = bizBill.getRound().getRound();
        if (bizBill.getScale() != null) {
            SCALE = bizBill.getScale();
        } else {
            DynamicObject currency = TmcDataServiceHelper.loadSingleFromCache(bizBill.getCurrencyId(),
                    "bd_currency",
                    "amtprecision");
            SCALE = currency.getInt("amtprecision");
        }
    }

    @Override
    public IntBillInfo callInt(IntCalRequest request) {
        logger.info("call int paramer：" + SerializationUtils.toJsonString(request));
        truncateDate(request);
        // 1. 初始化变量
        BizBillInfo bizBill = request.getBizBill();
        init(bizBill);//初始化公参
        // Captured before initDateByHTRule may move the end date back a day, so the bill's
        // business date keeps the original due date.
        Date payDate = bizBill.getEndDate();//应还日
        initDateByHTRule(bizBill);//初始化起息日和到息日，赋值带出息标志的起息日和到息日处理
        Date beginDate = bizBill.getBeginDate(); //初始化起息日和到息日后重新赋值
        Date endDate = bizBill.getEndDate();//初始化起息日和到息日后重新赋值
        // With noheadnotail and begin equal to end, begin moves forward a day and end moves back a
        // day, so end precedes begin and null is returned. An empty rate list also returns null.
        if (endDate.before(beginDate) || EmptyUtil.isEmpty(request.getRateList())) {
            logger.info("---endDate.before(beginDate)------");
            return null;
        }
        // 2. 分段处理－利率分段
        List<IntBillDetailInfo> detailList = getSubRate(request.getRateList(),beginDate, endDate);
        logger.info("利率分段：" + SerializationUtils.toJsonString(detailList));

        // 3. 分段处理 - 本金分段
        detailList = getSubPrinciple(request, detailList);
        logger.info("本金分段：" + SerializationUtils.toJsonString(detailList));

        // 4. 合并同段
        if (IntCalMethodEnum.compcallint != bizBill.getIntCalMethod()&&
                !bizBill.isCalCompInt()) {
            detailList = mergeDetail(detailList);
        }

        // 5. 分段处理 - 实际/实际
        detailList = getSubForActAct(detailList, bizBill);

        // 6. 计息
        BigDecimal totalInt = callInt(detailList,bizBill);
        // 7. 生成计息单据
        IntBillInfo intBill = genIntBill(detailList, payDate, totalInt);
        setCallIntDate(intBill, detailList, bizBill);
        logger.info("call int intBill: " + SerializationUtils.toJsonString(intBill) );
        return intBill;
    }

    /**
     * Mutates the bill: headnotail drops the last day, noheadnotail drops both ends, and
     * noheadtail drops the first day. Any other rule leaves both dates as given.
     */
    private void initDateByHTRule(BizBillInfo bizBill) {
        Date endDate = bizBill.getEndDate();
        Date beginDate = bizBill.getBeginDate();
        IntHTRuleEnum rule = bizBill.getHtRule();
        switch (rule) {
            case headnotail:
                bizBill.setEndDate(DateUtils.getLastDay(endDate, 1)); //到息日减1天
                break;
            case noheadnotail:
                bizBill.setBeginDate(DateUtils.getNextDay(beginDate, 1)); //起息日手工+1天
                bizBill.setEndDate(DateUtils.getLastDay(endDate, 1));    //到息日手工减1天
                break;
            case noheadtail:
                bizBill.setBeginDate(DateUtils.getNextDay(beginDate, 1)); //起息日手工+1天
                break;
        }
    }

    // 1. 利率分段
    protected List<IntBillDetailInfo> getSubRate(Set<RateInfo> rateList, Date beginDate,Date endDate) {
        // Subclasses can override how rate segments are built. The ordering step then receives the
        // adjusted end date.
        List<IntBillDetailInfo> detailList = IntSegmentHelper.getSubRate(rateList, beginDate, endDate);
        return IntSegmentHelper.orderAGenEndDateAndDays(detailList, endDate);
    }

    // 2. 本金分段
    protected List<IntBillDetailInfo> getSubPrinciple(IntCalRequest request, List<IntBillDetailInfo> detailList) {
        return IntSegmentHelper.getSubPrinciple(detailList, request.getBizBill(), request.getRepayList(),
                request.isPreInt());
    }

    // 3. 分段处理 - 实际/实际
    protected List<IntBillDetailInfo> getSubForActAct(List<IntBillDetailInfo> detailList, BizBillInfo bizBill) {
        return IntSegmentHelper.splitForActAct(detailList,
                bizBill.getStartIntDate(),
                bizBill.getBasis());
    }

    // 4. 合并同段
    protected List<IntBillDetailInfo> mergeDetail(List<IntBillDetailInfo> detailList) {
        return IntBillDetailHelper.mergeDetailByRateAndPrinciple(detailList);
    }

    // 5. 计息
    protected abstract BigDecimal callInt(List<IntBillDetailInfo> details, BizBillInfo bizBill);

    /**
     * Routes on the segment's calculation method. Any value other than the three listed falls
     * through to the total-interest formula.
     */
    protected BigDecimal callInt(CalcIntInfo calcIntInfo) {
        switch (calcIntInfo.getCalMethod()) {
            case onecallint:
                return callOneInt(calcIntInfo);
            case periodcallint:
                return callPeriodInt(calcIntInfo);
            case compcallint:
                return callCompInt(calcIntInfo);
            default:
                return callTotalInt(calcIntInfo);
        }
    }

    protected BigDecimal callOneInt(CalcIntInfo calcIntInfo) {
        return calcIntInfo.callOneInt(SCALE, ROUND);
    }

    protected BigDecimal callPeriodInt(CalcIntInfo calcIntInfo) {
        return calcIntInfo.callPeriodInt(SCALE, ROUND);
    }

    protected BigDecimal callTotalInt(CalcIntInfo calcIntInfo) {
        return calcIntInfo.callTotalInt(SCALE, ROUND);
    }

    protected BigDecimal callCompInt(CalcIntInfo calcIntInfo) {
        return calcIntInfo.callCompInt(SCALE, ROUND);

    }

    // 6. 生成计息单据
    protected IntBillInfo genIntBill(List<IntBillDetailInfo> detailList, Date payDate, BigDecimal totalInt) {
        IntBillInfo intBill = new IntBillInfo();
        intBill.setBizDate(payDate);
        // Only the bill total is rounded here. With SCALE 2, a total of 12.3456 becomes 12.35 or
        // 12.34 depending on ROUND.
        intBill.setAmount(totalInt.setScale(SCALE, ROUND));
        intBill.setDetails(detailList);
        return intBill;
    }

    private void setCallIntDate(IntBillInfo intBill, List<IntBillDetailInfo> detailList, BizBillInfo bizBill) {
        // An empty list leaves the bill's begin and end dates unset.
        if (EmptyUtil.isEmpty(detailList)) return;

        // Takes the earliest begin date and the latest end date over all segments, so the result
        // does not depend on list order.
        IntBillDetailInfo detail = detailList.stream()
                .min(Comparator.comparing(IntBillDetailInfo::getBeginDate)).orElse(null);
        if (detail != null) intBill.setBeginDate(detail.getBeginDate());
        detail = detailList.stream()
                .max(Comparator.comparing(IntBillDetailInfo::getEndDate)).orElse(null);
        if (detail != null) intBill.setEndDate(detail.getEndDate());
    }

    /**
     * Runs before any date is read. The bill's begin, end and optional start-interest dates, each
     * repayment date and each rate effective date are replaced in place with
     * DateUtils.truncateDate results.
     */
    private void truncateDate(IntCalRequest request) {
        BizBillInfo bizBill = request.getBizBill();
        bizBill.setBeginDate(DateUtils.truncateDate(bizBill.getBeginDate()));
        bizBill.setEndDate(DateUtils.truncateDate(bizBill.getEndDate()));
        if (bizBill.getStartIntDate() != null)
            bizBill.setStartIntDate(DateUtils.truncateDate(bizBill.getStartIntDate()));

        List<PlanCallResult> repayList = request.getRepayList();
        if (EmptyUtil.isNoEmpty(repayList)) {
            repayList.forEach(d -> d.setBizDate(DateUtils.truncateDate(d.getBizDate())));
        }
        Set<RateInfo> rateList = request.getRateList();
        if (EmptyUtil.isNoEmpty(rateList)) {
            rateList.forEach(d -> d.setEffectiveDate(DateUtils.truncateDate(d.getEffectiveDate())));
        }
    }

}
