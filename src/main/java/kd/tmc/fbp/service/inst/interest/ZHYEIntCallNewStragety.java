/*
 * Splits a bill's period into interest segments on a combined daily balance basis, then accrues
 * interest over those segments. getSubPrinciple first expands the repayment balances into one
 * record per calendar day of the bill, carrying earlier balances forward over days with no entry,
 * and tags each day with a rate and an overdue markup. It then groups the daily records by
 * calculated rate and cuts them into segments wherever dates break, the balance changes sign, or
 * it switches between zero and non-zero. It fills uncovered stretches of the bill period with
 * zero-principal rows. callInt walks the resulting details in order, passing each one the running
 * interest total.
 */
package kd.tmc.fbp.service.inst.interest;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.InterTypeEnum;
import kd.tmc.fbp.common.model.interest.BalanceRateInfo;
import kd.tmc.fbp.common.model.interest.BizBillInfo;
import kd.tmc.fbp.common.model.interest.IntBillDetailInfo;
import kd.tmc.fbp.common.model.interest.IntCalRequest;
import kd.tmc.fbp.common.model.interest.PlanCallResult;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.service.inst.bean.CalcIntInfo;
import kd.tmc.fbp.service.inst.helper.IntBillDetailHelper;

/**
 * 综合余额本金计息
 */
public class ZHYEIntCallNewStragety extends AbstractIntCallStragety {

    @Override
    protected BigDecimal callInt(List<IntBillDetailInfo> details, BizBillInfo bizBill) {
        // The running total starts at zero and each CalcIntInfo receives the total accrued before
        // it, so details must arrive in accrual order.
        BigDecimal totalInt = BigDecimal.ZERO;
        int seq = 0;
        for (IntBillDetailInfo detail : details) {
            CalcIntInfo calcIntInfo = CalcIntInfo.build(detail.getBeginDate(), detail.getEndDate(), detail.getPrinciple(),
                            detail.getRate(), bizBill.getBasis(), bizBill.getIntCalMethod())
                    .setLastTotalInt(totalInt)
                    .setStartIntDate(bizBill.getStartIntDate());
            // Stores on the detail the total as it stood before this detail's own interest.
            detail.setLastTotalInt(totalInt);
            BigDecimal amount = this.callInt(calcIntInfo);
            detail.setAmount(amount);
            // 本金为负=逾期，此时需要减去该笔利息
            if (InterTypeEnum.overdue == detail.getIntType()) {
                // Overdue segments reduce the running total: a normal amount of 100 followed by an
                // overdue amount of 30 gives 70.
                totalInt = totalInt.subtract(amount);
            } else {
                totalInt = totalInt.add(amount);
            }
            calcIntInfo.setCurTotalInt(totalInt);
            // Sequence numbers are 1-based in iteration order and overwrite any seq set earlier.
            seq++;
            detail.setSeq(seq);
            detail.setBasisDay(calcIntInfo.getBasisDay());
        }
        return totalInt;
    }

    /**
     * 综合余额本金计息时不合并利息明细
     * @param detailList
     * @return
     */
    @Override
    protected List<IntBillDetailInfo> mergeDetail(List<IntBillDetailInfo> detailList) {
        // Returns the same list unchanged, so every segment built by getSubPrinciple stays a
        // separate detail.
        return detailList;
    }

    /**
     * 重新获取本金和利率明细（汇总不同的本金和利率明细）
     * @param request 计息申请
     * @param detailList 原始本金和利率明细
     * @return 按不同本金和利率生成的明细
     */
    @Override
    protected List<IntBillDetailInfo> getSubPrinciple(IntCalRequest request,  List<IntBillDetailInfo> detailList) {
        // 传入的还本明细和计息单
        List<PlanCallResult> balanceList = request.getRepayList();
        BizBillInfo bizBill = request.getBizBill();

        // Sorts the request's repayment list in place by business date.
        balanceList.sort(Comparator.comparing(PlanCallResult::getBizDate));

        // The rate details are sorted in place by begin date before rate lookups use them.
        detailList.sort(Comparator.comparing(IntBillDetailInfo::getBeginDate));
        // 存储每日余额、利率信息
        List<BalanceRateInfo> balanceRateInfoList = getBalanceRateList(detailList, balanceList, bizBill);
        // 重新计算分段后的本金和利率明细
        List<IntBillDetailInfo> detailInfos = calcIntBillDetailInfos(bizBill.isCalOverInt(), balanceRateInfoList);
        // 检查补全是否有空余期间
        detailInfos = addZeroIntBillDetailInfo(request, detailList, detailInfos);
        return detailInfos;
    }

    /**
     * 检查明细是否有空余期间，有则补全
     * @param request 计息申请
     * @param detailList 原始本金和利率明细
     * @param detailInfos 按本金和利率生成的明细
     * @return 返回补全计息明细
     */
    private List<IntBillDetailInfo> addZeroIntBillDetailInfo(IntCalRequest request, List<IntBillDetailInfo> detailList, List<IntBillDetailInfo> detailInfos) {
        // An empty segment list is returned as is, so a bill with no principal gets no filler
        // rows.
        if (detailInfos.isEmpty()) return detailInfos;
        Date reqBeginDate = request.getBizBill().getBeginDate();
        Date reqEndDate = request.getBizBill().getEndDate();

        // Grouping by begin date gives a slot for each filler row. The map does not keep the input
        // order, which is why the result is sorted again at the end.
        Map<Date, List<IntBillDetailInfo>> detailInfoMap = detailInfos.stream()
                .collect(Collectors.groupingBy(IntBillDetailInfo::getBeginDate));
        Date lastEndDate = null;
        int size = detailInfos.size();
        for (int i = 0; i < size; i++) {
            IntBillDetailInfo detailInfo = detailInfos.get(i);
            Date beginDate = detailInfo.getBeginDate();
            // 如果第一条明细的开始日期在计息单开始日期之后，则补全
            if (i == 0 && beginDate.after(reqBeginDate)) {
                IntBillDetailInfo detail = buildIntBillDetailInfo(detailList, reqBeginDate, DateUtils.getLastDay(beginDate, 1), detailInfo);
                List<IntBillDetailInfo> list = detailInfoMap.computeIfAbsent(detail.getBeginDate(), d -> new ArrayList<>(1));
                list.add(detail);
            }
            // 补全中间无余额的明细
            if (lastEndDate != null) {
                // Example: the latest covered end is Jan 10, so nextDay is Jan 11. If this detail
                // begins Jan 15, a zero row starts on Jan 11 and ends the day before Jan 15.
                Date nextDay = DateUtils.getNextDay(lastEndDate, 1);
                if (nextDay.before(beginDate)) {
                    // The filler copies its basis day and lastTotalInt from the previous list
                    // entry, not from the entry with the latest end.
                    IntBillDetailInfo lastDetailInfo = detailInfos.get(i - 1);
                    IntBillDetailInfo detail = buildIntBillDetailInfo(detailList, nextDay, DateUtils.getLastDay(beginDate, 1), lastDetailInfo);
                    List<IntBillDetailInfo> list = detailInfoMap.computeIfAbsent(detail.getBeginDate(), d -> new ArrayList<>(1));
                    list.add(detail);
                }
            }
            // 不同利率的明细可能重叠，取已覆盖的最晚结束日期
            if (lastEndDate == null || detailInfo.getEndDate().after(lastEndDate)) {
                lastEndDate = detailInfo.getEndDate();
            }
            // 如果已覆盖的最晚结束日期在计息单结束日期之前，则补全
            if (i == detailInfos.size() - 1 && lastEndDate.before(reqEndDate)) {
                IntBillDetailInfo detail = buildIntBillDetailInfo(detailList, DateUtils.getNextDay(lastEndDate, 1), reqEndDate, detailInfo);
                List<IntBillDetailInfo> list = detailInfoMap.computeIfAbsent(detail.getBeginDate(), d -> new ArrayList<>(1));
                list.add(detail);
            }
        }
        // Flattens all groups, originals and fillers. The capacity is only a size hint.
        ArrayList<IntBillDetailInfo> intBillDetailInfos = new ArrayList<>(detailInfoMap.size());
        for (List<IntBillDetailInfo> list : detailInfoMap.values()) {
            intBillDetailInfos.addAll(list);
        }
        // 按开始日期排序
        intBillDetailInfos.sort(Comparator.comparing(IntBillDetailInfo::getBeginDate));
        // 重新设置序号
        for (int i = 0; i < intBillDetailInfos.size(); i++) {
            // Numbers the rows 1..n. callInt renumbers them again when it accrues.
            intBillDetailInfos.get(i).setSeq(i + 1);
        }
        return intBillDetailInfos;
    }

    /**
     * 构建补全计息单明细
     * @param detailList 原始本金和利率明细
     * @param beginDate 开始日期
     * @param endDate 结束日期
     * @param lastDetailInfo 参考的计息单明细（用于获取上阶段信息）
     * @return 返回补全计息单明细
     */
    private IntBillDetailInfo buildIntBillDetailInfo(List<IntBillDetailInfo> detailList, Date beginDate, Date endDate, IntBillDetailInfo lastDetailInfo) {
        IntBillDetailInfo detail = new IntBillDetailInfo();
        detail.setBeginDate(beginDate);
        detail.setEndDate(endDate);
        // Filler rows carry zero principal and zero amount. Their rate is taken from the nearest
        // rate detail, or zero when none is found.
        detail.setPrinciple(BigDecimal.ZERO);
        IntBillDetailInfo rateInfo = IntBillDetailHelper.getNearestRateInfo(detailList, beginDate);
        detail.setRate(rateInfo != null ? rateInfo.getRate() : BigDecimal.ZERO);
        detail.setBasisDay(lastDetailInfo.getBasisDay());
        // Days are computed from the two dates here, whereas calcIntBillDetailInfos counts days
        // one at a time.
        detail.setDays(DateUtils.getDiffDays(detail.getBeginDate(), detail.getEndDate()));
        detail.setAmount(BigDecimal.ZERO);
        detail.setLastTotalInt(lastDetailInfo.getLastTotalInt());
        return detail;
    }

    protected List<IntBillDetailInfo> calcIntBillDetailInfos(boolean isCalOverInt, List<BalanceRateInfo> balanceRateInfoList) {
        List<IntBillDetailInfo> billDetailList = new ArrayList<>(16);
        // 按利率分组
        Map<BigDecimal, List<BalanceRateInfo>> rateListMap = balanceRateInfoList.stream()
                .collect(Collectors.groupingBy(BalanceRateInfo::calcRate));
        for (Map.Entry<BigDecimal, List<BalanceRateInfo>> rateEntry : rateListMap.entrySet()) {
            BigDecimal rate = rateEntry.getKey();
            // 按日期合并本金，日期相同时，汇总本金
            List<BalanceRateInfo> balanceRateList = mergeBalanceByBizDate(rateEntry.getValue());
            // 按日期升序
            balanceRateList.sort(Comparator.comparing(BalanceRateInfo::getBizDate));
            Date nextBizDate = null;
            BigDecimal lastPrinciple = BigDecimal.ZERO;
            IntBillDetailInfo detailInfo = null;
            // size holds the last index, so the loop condition is inclusive.
            int size = balanceRateList.size() - 1;
            for (int i = 0; i <= size; i++) {
                BalanceRateInfo floatRateInfo = balanceRateList.get(i);
                Date bizDate = floatRateInfo.getBizDate();
                BigDecimal principle = floatRateInfo.getPrinciple();
                // 以下四种情况生成新的本金利率明细日
                // 1. 第一笔本金
                // 2. 日期不连续
                // 3. 正负本金转换（正常利率和逾期利率）
                // 4. 零本金与非零本金转换
                boolean isNotContinus = nextBizDate != null && nextBizDate.compareTo(bizDate) != 0;
                boolean isChangeNegativeAmt = this.isNegativeAmt(principle) != this.isNegativeAmt(lastPrinciple);
                // isZero(null) is false. The zero/non-zero split keeps zero-balance days in
                // segments of their own.
                boolean isChangeZero = isZero(principle) != isZero(lastPrinciple);
                // 生成新的计息明细
                if (i == 0 || isNotContinus || isChangeNegativeAmt || isChangeZero) {
                    detailInfo = new IntBillDetailInfo();
                    detailInfo.setRate(rate);
                    detailInfo.setPrinciple(BigDecimal.ZERO);
                    detailInfo.setBeginDate(bizDate);
                    detailInfo.setDays(0);
                    billDetailList.add(detailInfo);
                }
                // Remembers the day after this record so the next iteration can test contiguity.
                nextBizDate = DateUtils.getNextDay(bizDate, 1);
                // 更新本金、利率明细天数、结束日期
                updateIntBillDetailInfo(isCalOverInt, detailInfo, bizDate, principle);

                lastPrinciple = principle;
            }
        }
        // 去除无本金的元素
        billDetailList = billDetailList.stream().filter(b -> EmptyUtil.isNoEmpty(b.getPrinciple())).collect(Collectors.toList());
        // 按开始日期排序
        billDetailList.sort(Comparator.comparing(IntBillDetailInfo::getBeginDate));
        logger.info("计算本金利率明细: {}", SerializationUtils.toJsonString(billDetailList));
        return billDetailList;
    }

    private void updateIntBillDetailInfo(boolean isCalOverInt, IntBillDetailInfo detailInfo, Date bizDate, BigDecimal principle) {
        // Without a current segment nothing is updated.
        if (detailInfo == null) return;
        boolean negativeAmt = this.isNegativeAmt(principle);
        // 负本金仅在计算逾期利息时计入
        if (!negativeAmt || isCalOverInt) {
            if (detailInfo.getPrinciple() != null)
                detailInfo.setPrinciple(detailInfo.getPrinciple().add(principle != null ? principle.abs() : BigDecimal.ZERO));
        }
        // The type is rewritten every day. The sign split keeps it constant within a segment.
        InterTypeEnum interTypeEnum = negativeAmt ? InterTypeEnum.overdue : InterTypeEnum.normal;
        detailInfo.setIntType(interTypeEnum);
        detailInfo.setDays(detailInfo.getDays() + 1);
        detailInfo.setEndDate(bizDate);
    }

    /**
     * 按日期合并本金，日期相同时，汇总本金
     *
     * @param balanceRateList 待合并的本金
     * @return 返回不重复的本金列表
     */
    private List<BalanceRateInfo> mergeBalanceByBizDate(List<BalanceRateInfo> balanceRateList) {
        // 是否有合并过，false时无需重新构建
        boolean isMerge = false;
        Map<String, List<BalanceRateInfo>> mergeBizDateMap = balanceRateList.stream()
                .collect(Collectors.groupingBy(BalanceRateInfo::groupByBizDate));
        for (Map.Entry<String, List<BalanceRateInfo>> entry : mergeBizDateMap.entrySet()) {
            List<BalanceRateInfo> mergeList = entry.getValue();
            if (mergeList.size() > 1) {
                // 本金相加
                BalanceRateInfo balanceRateInfo = mergeList.get(0);
                // Walks backwards so that each removal leaves the indexes still to be visited
                // unchanged. The surviving first record is modified in place.
                for (int i = mergeList.size() - 1; i >= 1; i--) {
                    balanceRateInfo.setPrinciple(balanceRateInfo.getPrinciple().add(mergeList.get(i).getPrinciple()));
                    mergeList.remove(i);
                }
                isMerge = true;
            }
        }
        // 需要合并则重新生成列表
        if (isMerge) {
            List<BalanceRateInfo> balanceRateInfos = new ArrayList<>(16);
            for (List<BalanceRateInfo> list : mergeBizDateMap.values()) {
                balanceRateInfos.addAll(list);
            }
            return balanceRateInfos;
        }
        return balanceRateList;
    }

    protected List<BalanceRateInfo> getBalanceRateList(List<IntBillDetailInfo> detailList, List<PlanCallResult> balanceList, BizBillInfo bizBill) {
        // 传入本金为空，无需计息
        if (EmptyUtil.isEmpty(balanceList)) {
            return Collections.emptyList();
        }
        // 开始结束日
        Date beginDate = bizBill.getBeginDate();
        Date endDate = bizBill.getEndDate();
        // 逾期加点
        BigDecimal overBp = BigDecimal.ZERO;
        if (bizBill.isCalOverInt() && bizBill.getOverPoint() != null) {
            // Points are converted to a fraction at scale 10, rounding half up: 1.5 becomes
            // 0.0150000000.
            overBp = bizBill.getOverPoint().divide(Constants.ONE_HUNDRED, 10, BigDecimal.ROUND_HALF_UP);
        }
        List<BalanceRateInfo> balanceRateFloatList = new ArrayList<>(16);
        // 按交易日期分组
        TreeMap<Date, List<PlanCallResult>> dateListMap = new TreeMap<>(balanceList.stream()
                .collect(Collectors.groupingBy(PlanCallResult::getBizDate)));
        // 补全日期明细
        addNotContinusBalance(beginDate, endDate, dateListMap);
        for (Map.Entry<Date, List<PlanCallResult>> entry : dateListMap.entrySet()) {
            Date bizDate = entry.getKey();
            List<PlanCallResult> balances = entry.getValue();
            for (PlanCallResult balance : balances) {
                // 过滤掉开始日期前与结束日期后的本金
                if (bizDate.before(beginDate) || bizDate.after(endDate)) {
                    continue;
                }
                BalanceRateInfo balanceRateInfo = new BalanceRateInfo();
                BigDecimal principle = balance.getPrinciple();
                balanceRateInfo.setPrinciple(principle);
                // 执行利率
                balanceRateInfo.setFloatRate(balance.getFloatRate()).setBizDate(bizDate);
                // 匹配本金日期
                IntBillDetailInfo rateInfo = IntBillDetailHelper.getNearestRateInfo(detailList, bizDate);
                balanceRateInfo.setRate(rateInfo != null ? rateInfo.getRate() : BigDecimal.ZERO);
                // 透支状态
                boolean isOverAmt = this.isNegativeAmt(principle);
                balanceRateInfo.setInterType(isOverAmt ? InterTypeEnum.overdue : InterTypeEnum.normal);
                // 如果为逾期本金，并且有计算逾期加点，则设置逾期利率，逾期本金、逾期加点都不为0才计算
                boolean isOverBp = overBp != null && overBp.abs().compareTo(BigDecimal.ZERO) > 0;
                if (isOverAmt && isOverBp) {
                    BigDecimal floatRate = balanceRateInfo.getFloatRate();
                    balanceRateInfo.setFloatRate(floatRate != null ? floatRate.add(overBp) : overBp);
                }
                balanceRateFloatList.add(balanceRateInfo);
            }
        }
        logger.info("本金和利率合并信息列表: {}", SerializationUtils.toJsonString(balanceRateFloatList));
        return balanceRateFloatList;
    }

    /**
     * 补全本金变化明细
     * @param beginDate 开始时间
     * @param endDate 结束时间
     * @param dateListMap 本金变化的时间及对应明细
     */
    private void addNotContinusBalance(Date beginDate, Date endDate, TreeMap<Date, List<PlanCallResult>> dateListMap) {
        Date lastDate = null;
        Date tempDate = beginDate;
        // 1. 如果最大的本金日期小于开始日期，则补充开始日期
        Date lastKeyDate = dateListMap.lastKey();
        if (lastKeyDate.before(beginDate)) {
            // When every balance predates the bill, the latest one is copied onto the begin date.
            dateListMap.put(beginDate, dateListMap.get(lastKeyDate));
        }
        // 2. 如果开始日期不是本金的key，则往前找最近的余额，放进去
        Map.Entry<Date, List<PlanCallResult>> beforeEntry = dateListMap.floorEntry(beginDate);
        if (beforeEntry != null && !dateListMap.containsKey(beginDate)) {
            dateListMap.put(beginDate, beforeEntry.getValue());
        }
        // 3. 补全中间没有的日期，用上一个日期的本金
        while (tempDate.compareTo(endDate) <= 0) {
            // lastDate is null on the first pass, so the begin date itself is never filled here.
            // Example: with keys Jan 1 and Jan 4, Jan 2 and Jan 3 receive Jan 1's list. If Jan 1
            // were missing, Jan 2 would get an empty list and so would each following day up to
            // the first real key.
            if (lastDate != null && !dateListMap.containsKey(tempDate)) {
                List<PlanCallResult> balances = dateListMap.get(lastDate);
                dateListMap.put(tempDate, balances != null ? balances : Collections.emptyList());
            }
            lastDate = tempDate;
            tempDate = DateUtils.getNextDay(tempDate, 1);
        }
    }

    /**
     * A null amount counts as non-negative.
     */
    private boolean isNegativeAmt(BigDecimal amount) {
        return amount != null && amount.compareTo(Constants.ZERO) < 0;
    }
    /**
     * A null amount does not count as zero.
     */
    private boolean isZero(BigDecimal amount) {
        return amount != null && amount.compareTo(Constants.ZERO) == 0;
    }

    @Override
    protected BigDecimal callTotalInt(CalcIntInfo calcIntInfo) {
        // Delegates total interest to the combined-balance variant on CalcIntInfo, using the
        // inherited scale and rounding mode.
        return calcIntInfo.callTotalIntForZhye(SCALE, ROUND);
    }

    @Override
    protected BigDecimal callCompInt(CalcIntInfo calcIntInfo) {
        // Compound interest uses the matching combined-balance variant with the same scale and
        // rounding.
        return calcIntInfo.callCompIntForZhye(SCALE, ROUND);
    }
}
