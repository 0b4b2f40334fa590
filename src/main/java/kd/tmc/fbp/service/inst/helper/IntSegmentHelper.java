/*
 * Builds the interest segments of a loan bill. It first cuts the period wherever the effective
 * rate changes, then cuts again on repayment dates and assigns each segment the principal still
 * outstanding under the bill's principal rule. Segments are IntBillDetailInfo objects that start
 * with only a begin date and a rate. orderAGenEndDateAndDays sorts them and fills in sequence, end
 * date and days, and the principal step calls it before assigning amounts. splitForActAct can then
 * split segments further for actual/actual and ISDA bases.
 */
package kd.tmc.fbp.service.inst.helper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tmc.fbp.common.enums.BasisEnum;
import kd.tmc.fbp.common.enums.IntHTRuleEnum;
import kd.tmc.fbp.common.enums.IntPrincipleRuleEnum;
import kd.tmc.fbp.common.helper.TermHelper;
import kd.tmc.fbp.common.model.interest.BizBillInfo;
import kd.tmc.fbp.common.model.interest.IntBillDetailInfo;
import kd.tmc.fbp.common.model.interest.PlanCallResult;
import kd.tmc.fbp.common.model.interest.RateInfo;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * <p>
 * 利息分段利率获取工具
 */
public class IntSegmentHelper {

    protected static final Log logger = LogFactory.getLog(IntSegmentHelper.class);

    /**
     * 按照等额本息的分段规则：只取计息开始日期生效的利率。
     * 分段影响的参数：利率
     *
     * @param rateList 利率集合
     * @param beginDate 计息开始日期
     * @return 计息开始日期生效的利率明细
     */
    public static List<IntBillDetailInfo> getSubRateByDebx(Set<RateInfo> rateList, Date beginDate) {
        List<IntBillDetailInfo> list = new ArrayList<>(10);
        // Rates are keyed by effective date. When two share a date, the merge keeps whichever the
        // set's stream yields first.
        TreeMap<Date, RateInfo> treeMap = new TreeMap<>(rateList.stream()
            .collect(Collectors.toMap(RateInfo::getEffectiveDate, r -> r, (r1, r2) -> r1)));
        // floorEntry picks the latest rate effective on or before beginDate. If none exists the
        // list stays empty.
        Map.Entry<Date, RateInfo> entry = treeMap.floorEntry(beginDate);
        // 取计息开始日期当天或之前最近生效的利率
        if (entry != null) {
            list.add(IntBillDetailInfo.build(1, beginDate, entry.getValue().getRate()));
        }
        return list;
    }

    /**
     * 利息分段利率获取
     *
     * @param rateList 利率集合
     * @param beginDate 计息开始日期
     * @param endDate 计算利息结束日期
     * @return 按生效日期排序的利率集合（使用的是有效利率）
     */
    public static List<IntBillDetailInfo> getSubRate(Set<RateInfo> rateList, Date beginDate,
        Date endDate) {
        List<IntBillDetailInfo> effectList = new ArrayList<>(8);
        // Rates effective after endDate are dropped, because they cannot affect the period.
        TreeMap<Date, RateInfo> rateMap = new TreeMap<>(
            rateList.stream().filter(r -> r.getEffectiveDate().compareTo(endDate) <= 0)
                .collect(Collectors.toMap(RateInfo::getEffectiveDate, r -> r, (r1, r2) -> r1)));
        if (rateMap.isEmpty()) {
            return effectList;
        }

        // 取计息开始日期当天或之前最近生效的利率
        Map.Entry<Date, RateInfo> floorEntry = rateMap.floorEntry(beginDate);
        if (floorEntry != null) {
            // The rate in force at beginDate opens the first segment, dated beginDate rather than
            // its own effective date.
            effectList.add(IntBillDetailInfo.build(1, beginDate, floorEntry.getValue().getRate()));
        }
        // Every later rate change, strictly after beginDate, starts its own segment at its
        // effective date. Example: rates from Jan 1, Mar 1 and Jun 1 with a period of Feb 10–May
        // 31 give Feb 10 (Jan 1 rate) and Mar 1. Jun 1 is filtered out.
        for (Map.Entry<Date, RateInfo> entry : rateMap.tailMap(beginDate, false).entrySet()) {
            RateInfo rateInfo = entry.getValue();
            // Sequence numbers continue from the list size, so if no rate is in force at beginDate
            // the first change gets seq 1. End dates are left for orderAGenEndDateAndDays.
            effectList.add(IntBillDetailInfo.build(effectList.size() + 1,
                rateInfo.getEffectiveDate(), rateInfo.getRate()));
        }
        return effectList;
    }

    /**
     * 按还款日期及本金检查规则拆分参与计息的本金
     *
     * @param detailList 起息日到计算利息结束日期之间的参与本金
     * @param bizBill    业务单据
     * @return 分段影响的参数：本金
     */
    public static List<IntBillDetailInfo> getSubPrinciple(List<IntBillDetailInfo> detailList,
        BizBillInfo bizBill, List<PlanCallResult> repayPlanList, boolean isPreInt) {
        List<IntBillDetailInfo> details = new ArrayList<>();
        if (EmptyUtil.isNoEmpty(repayPlanList)) {
            // The repayment plans passed in are changed in place: their dates are truncated to
            // whole days, sorted ascending, and possibly shifted by the tail rule.
            repayPlanList.forEach(r -> r.setBizDate(DateUtils.truncateDate(r.getBizDate())));
            repayPlanList.sort(Comparator.comparing(PlanCallResult::getBizDate));
            updateRepayBizDateByTailRule(bizBill, repayPlanList);
            for (IntBillDetailInfo detail : detailList) {
                // Each segment is split at the repayment dates that fall inside it, and all the
                // pieces are collected before principal is assigned.
                details.addAll(getSubPrinciple(detail, repayPlanList));
            }
            callSubPrinciple(details, bizBill, repayPlanList, isPreInt);
        } else {
            // Without repayment plans no split happens, and the input segments themselves are
            // sorted and given principal.
            callSubPrinciple(detailList, bizBill, repayPlanList, isPreInt);
            details.addAll(detailList);
        }
        return details;
    }

    /**
     * 按尾期规则修改还款日期：
     * 非不算尾时，将与到期日同一天的还款日期后移一天
     */
    private static void updateRepayBizDateByTailRule(BizBillInfo bizBill,
        List<PlanCallResult> repayPlanList) {
        if (IntHTRuleEnum.isNoTail(bizBill.getHtRule().getValue())) {
            return;
        }
        for (PlanCallResult repayPlan : repayPlanList) {
            // Only the first plan dated on the bill's end date is moved a day later. Once past a
            // segment's end, the split rule below no longer cuts on that repayment.
            if (repayPlan.getBizDate().compareTo(bizBill.getEndDate()) == 0) {
                repayPlan.setBizDate(DateUtils.getNextDay(repayPlan.getBizDate(), 1));
                break;
            }
        }
    }

    /**
     * 按还款日期拆分计息明细
     */
    private static List<IntBillDetailInfo> getSubPrinciple(IntBillDetailInfo detail,
        List<PlanCallResult> repayList) {
        Date beginDate = detail.getBeginDate();
        Date endDate = detail.getEndDate();
        Map<Date, IntBillDetailInfo> detailMap = new HashMap<>(10);
        // Plans are walked from latest to earliest. Each split shortens the segment's end, so each
        // earlier repayment is checked against the remaining range.
        for (int index = repayList.size() - 1; index >= 0; index--) {
            PlanCallResult repayPlan = repayList.get(index);
            Date bizDate = repayPlan.getBizDate();
            // A repayment on the segment's begin date does not split it, because the comparison is
            // strict.
            if (bizDate.compareTo(beginDate) > 0 && bizDate.compareTo(endDate) <= 0) {
                IntBillDetailInfo subDetail =
                    IntBillDetailInfo.build(0, bizDate, detail.getRate());
                if (!detailMap.containsKey(bizDate)) {
                    detailMap.put(bizDate, subDetail);
                }

                // 原来的往前挪一天作为结束日期
                detail.setEndDate(DateUtils.getLastDay(bizDate, 1));
                endDate = detail.getEndDate();
            }
        }

        if (!detailMap.containsKey(detail.getBeginDate())) {
            detailMap.put(detail.getBeginDate(), detail);
        }
        // HashMap values come back unordered. The later sort by begin date restores the order.
        return new ArrayList<>(detailMap.values());
    }

    private static void callSubPrinciple(List<IntBillDetailInfo> details, BizBillInfo bizBill,
        List<PlanCallResult> repayPlanList, boolean isPreInt) {
        Date endDate = bizBill.getEndDate();
        IntPrincipleRuleEnum principleRule = bizBill.getPrincipleRule();
        BigDecimal loanAmount = bizBill.getLoanAmount();

        // 1、将期末日期和计息天数按起息日期升序生成
        List<IntBillDetailInfo> detailList = orderAGenEndDateAndDays(details, endDate);
        // 2、按本金规则重新生成本金
        for (IntBillDetailInfo detail : detailList) {
            // Falls back to the bill's end date when a segment has no end.
            Date detailEndDate = detail.getEndDate() != null ? detail.getEndDate() : endDate;

            // Principal starts from the full loan amount. Under any rule other than loanbal, or
            // with no plans, every segment keeps it.
            BigDecimal currentPlanTotalAmt = loanAmount;

            if (EmptyUtil.isNoEmpty(repayPlanList)
                && IntPrincipleRuleEnum.loanbal == principleRule) {
                for (PlanCallResult repayInfo : repayPlanList) {
                    boolean afterBizDate = detailEndDate.compareTo(repayInfo.getBizDate()) >= 0;
                    // For pre-paid interest, a repayment reduces the principal of every segment
                    // ending on or after its date.
                    if (isPreInt) {
                        if (afterBizDate) {
                            currentPlanTotalAmt =
                                currentPlanTotalAmt.subtract(repayInfo.getPrinciple());
                        }
                        continue;
                    }
                    // Equivalent to payInt || afterBizDate. A plan flagged as paying interest
                    // reduces principal in every segment regardless of date, and other plans only
                    // once their date is reached. Example: loan 1000, repayment of 200 on Apr 1
                    // without payInt: segment Jan 1–Mar 31 keeps 1000, Apr 1–Dec 31 gets 800.
                    if (afterBizDate && !repayInfo.isPayInt() || repayInfo.isPayInt()) {
                        currentPlanTotalAmt =
                            currentPlanTotalAmt.subtract(repayInfo.getPrinciple());
                    }
                }
            }
            detail.setPrinciple(currentPlanTotalAmt);
        }
    }

    /**
     * 1、利率先按起息日期升序
     * 2、生成结束日期，如果已是最后一条数据的话，就取计算利息结束日期，其他数据则的结束日期是下一条数据的起息的前一天
     * 3、根据起息日期和结束日期生成期限天数
     * 完善字段： 序列、结束日期、天数
     */
    public static List<IntBillDetailInfo> orderAGenEndDateAndDays(List<IntBillDetailInfo> detailInfos,
            Date calIntEndDate) {
        // The list is sorted in place, so callers see the reordered list as well.
        detailInfos.sort(Comparator.comparing(IntBillDetailInfo::getBeginDate));
        for (int index = 0; index < detailInfos.size(); index++) {
            IntBillDetailInfo detail = detailInfos.get(index);
            detail.setSeq(index + 1);
            if (index < detailInfos.size() - 1) {
                // Each segment ends the day before the next one begins. Example: begins Jan 1 and
                // Apr 1 with an end of Dec 31 give Jan 1–Mar 31 and Apr 1–Dec 31.
                detail.setEndDate(DateUtils.getLastDay(detailInfos.get(index + 1).getBeginDate(), 1));
            } else {
                detail.setEndDate(calIntEndDate);
            }
            detail.setDays(DateUtils.getDiffDays(detail.getBeginDate(), detail.getEndDate()));
        }
        return detailInfos;
    }

    /**
     * act/act拆分计息期间
     * @param detailList 直接调用用于分段参数改变的计息明细数据集合
     * @param startIntDate 起息日
     * @param basisEnum 计息基准
     * @return 拆分后的计息明细
     */
    public static List<IntBillDetailInfo> splitForActAct(List<IntBillDetailInfo> detailList, Date startIntDate, BasisEnum basisEnum) {
        // Only Actual_actual and ISDA_Actual_365 split further. Any other basis returns the list
        // unchanged.
        switch (basisEnum) {
            case Actual_actual:
                // 按起息日期分段
                detailList = TermHelper.splitByStartIntDate(detailList, startIntDate, basisEnum);
                logger.info("按起息日期进行分段：" + SerializationUtils.toJsonString(detailList));
                break;
            case ISDA_Actual_365:
                // 按闰年进行分段
                detailList = TermHelper.splitByLeapYear(detailList, basisEnum);
                logger.info("按是否润年天数进行分段：" + SerializationUtils.toJsonString(detailList));
                break;
            default:
                break;
        }
        return detailList;
    }
}
