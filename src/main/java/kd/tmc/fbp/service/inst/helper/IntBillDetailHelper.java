/*
 * Helpers for lists of interest detail periods. The merge sorts the caller's list in place and
 * reuses its objects: it extends the kept entry's end date and day count and renumbers seq from 1,
 * so both the input list and its entries change. The nearest lookup scans the whole list and does
 * not depend on its order.
 */
package kd.tmc.fbp.service.inst.helper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import kd.tmc.fbp.common.model.interest.IntBillDetailInfo;

/**
 * 计息明细工具
 */
public class IntBillDetailHelper {

    /**
     * 按开始日期排序后，合并利率及本金相同的相邻明细（取首段开始日期、末段结束日期，天数累加），并重排序号
     */
    public static List<IntBillDetailInfo> mergeDetailByRateAndPrinciple(List<IntBillDetailInfo> details) {
        // A null begin date makes the comparator throw NullPointerException.
        details.sort(Comparator.comparing(IntBillDetailInfo::getBeginDate));
        List<IntBillDetailInfo> mergeList = new ArrayList<>(details.size());
        IntBillDetailInfo last = null;
        for (IntBillDetailInfo detail : details) {
            // Example: 3% on 1000 for 10 days followed by 3% on 1000 for 5 days merge into one
            // 15-day period. Values compare by value, so a rate of 3.0 equals 3.00.
            if (last != null && isEqual(last.getRate(), detail.getRate())
                    && isEqual(last.getPrinciple(), detail.getPrinciple())) {
                last.setEndDate(detail.getEndDate());
                last.setDays(last.getDays() + detail.getDays());
                continue;
            }
            mergeList.add(detail);
            last = detail;
        }
        for (int i = 0; i < mergeList.size(); i++) {
            mergeList.get(i).setSeq(i + 1);
        }
        return mergeList;
    }

    /**
     * 开始日期在指定日期当天或之前的最近一段明细，没有则为null
     */
    public static IntBillDetailInfo getNearestRateInfo(List<IntBillDetailInfo> details, Date date) {
        IntBillDetailInfo nearest = null;
        for (IntBillDetailInfo detail : details) {
            // On equal begin dates the entry that comes first in list order is kept, because
            // after() is strict.
            if (detail.getBeginDate().compareTo(date) <= 0
                    && (nearest == null || detail.getBeginDate().after(nearest.getBeginDate()))) {
                nearest = detail;
            }
        }
        return nearest;
    }

    private static boolean isEqual(BigDecimal a, BigDecimal b) {
        // Two nulls count as equal; a single null counts as different.
        return a == null ? b == null : b != null && a.compareTo(b) == 0;
    }
}
