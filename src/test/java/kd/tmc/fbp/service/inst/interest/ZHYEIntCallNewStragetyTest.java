/*
 * Tests ZHYEIntCallNewStragety on the daily-balance request from InterestExample. Segments carry
 * balance products as their principal. Overdrawn days are charged at the rate plus the overdue
 * margin and subtracted from the bill amount, and a zero-balance day becomes its own zero segment.
 * With overdue interest off, the overdrawn days drop to zero principal and merge into a single
 * zero segment.
 */
package kd.tmc.fbp.service.inst.interest;

import static example.InterestExample.format;
import static kd.tmc.fbp.service.inst.InterestAsserts.assertDetail;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.Test;

import example.InterestExample;
import kd.tmc.fbp.common.enums.InterTypeEnum;
import kd.tmc.fbp.common.model.interest.IntBillDetailInfo;
import kd.tmc.fbp.common.model.interest.IntBillInfo;
import kd.tmc.fbp.common.model.interest.IntCalRequest;

class ZHYEIntCallNewStragetyTest {

    /**
     * 03-01 ~ 03-10 每日余额：03-01沿用02-20的10000，03-03起20000，03-05起-5000（透支），03-08为0，
     * 03-09起36000；利率3.6，03-06起7.2；逾期加点150即1.5。本金为各段每日余额之和（积数），
     * 利息 = 积数×利率/360：
     * 03-01~04 积数60000@3.6 = 6.00；03-05 透支5000@5.1 = 0.708→0.71；03-06~07 透支10000@8.7 = 2.416→2.42；
     * 03-08 零余额补段 = 0；03-09~10 积数72000@7.2 = 14.40。透支利息从合计中减去：6.00-0.71-2.42+14.40 = 17.27。
     */
    @Test
    void dailyBalanceBill() {
        IntBillInfo bill = new ZHYEIntCallNewStragety().callInt(InterestExample.zhyeRequest());

        assertEquals("17.27", bill.getAmount().toPlainString());
        assertEquals("2024-03-10", format(bill.getBizDate()));
        assertEquals("2024-03-01", format(bill.getBeginDate()));
        assertEquals("2024-03-10", format(bill.getEndDate()));
        List<IntBillDetailInfo> details = bill.getDetails();
        assertEquals(5, details.size());
        // The product for 03-01~04 is 10000 × 2 + 20000 × 2 = 60000.
        assertDetail(details.get(0), 1, "2024-03-01", "2024-03-04", 4, "60000", "3.6", "6.00");
        assertDetail(details.get(1), 2, "2024-03-05", "2024-03-05", 1, "5000", "5.1", "0.71");
        // Two overdrawn days of 5000 give a product of 10000, charged at 7.2 + 1.5 = 8.7.
        assertDetail(details.get(2), 3, "2024-03-06", "2024-03-07", 2, "10000", "8.7", "2.42");
        assertDetail(details.get(3), 4, "2024-03-08", "2024-03-08", 1, "0", "7.2", "0.00");
        assertDetail(details.get(4), 5, "2024-03-09", "2024-03-10", 2, "72000", "7.2", "14.40");
        assertEquals(InterTypeEnum.normal, details.get(0).getIntType());
        assertEquals(InterTypeEnum.overdue, details.get(1).getIntType());
        assertEquals(InterTypeEnum.overdue, details.get(2).getIntType());
        // The zero-fill segment has no interest type, unlike the normal and overdue segments.
        assertNull(details.get(3).getIntType());
        assertEquals(360, details.get(4).getBasisDay());
    }

    /**
     * 不计逾期利息时透支日本金为0被去掉，03-05 ~ 03-08 由一段零本金补全（利率取03-05时的3.6）：
     * 6.00 + 14.40 = 20.40。
     */
    @Test
    void overdueInterestOff() {
        IntCalRequest request = InterestExample.zhyeRequest();
        // Turns off overdue interest on the same request.
        request.getBizBill().setCalOverInt(false);
        IntBillInfo bill = new ZHYEIntCallNewStragety().callInt(request);

        assertEquals("20.40", bill.getAmount().toPlainString());
        List<IntBillDetailInfo> details = bill.getDetails();
        assertEquals(3, details.size());
        assertDetail(details.get(0), 1, "2024-03-01", "2024-03-04", 4, "60000", "3.6", "6.00");
        // One zero-principal segment spans 03-05 to 03-08 and keeps the 3.6 rate in force on
        // 03-05, although 7.2 starts on 03-06.
        assertDetail(details.get(1), 2, "2024-03-05", "2024-03-08", 4, "0", "3.6", "0.00");
        assertDetail(details.get(2), 3, "2024-03-09", "2024-03-10", 2, "72000", "7.2", "14.40");
    }
}
