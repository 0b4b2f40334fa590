/*
 * Checks BeServiceHelper.transferState, which turns a reply detail's ebStatus string into a
 * BeBillStatusEnum, and isTradeRefund, which decides whether a detail is a refund from its bank
 * message.
 */
package kd.tmc.fbp.service.ebservice.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import kd.tmc.fbp.common.enums.BeBillStatusEnum;
import kd.tmc.fbp.webapi.ebentity.biz.pay.PayDetail;
import org.junit.jupiter.api.Test;

/**
 * 银企返回的明细状态换成付款单的银企状态，退票按银行信息识别。
 */
class BeServiceHelperTest {

    @Test
    void bankReplyStatusToBillStatus() {
        assertEquals(BeBillStatusEnum.OS, BeServiceHelper.transferState("EB_PROCESSING"));
        assertEquals(BeBillStatusEnum.BP, BeServiceHelper.transferState("BANK_PROCESSING"));
        assertEquals(BeBillStatusEnum.TS, BeServiceHelper.transferState("BANK_SUCCESS"));
        assertEquals(BeBillStatusEnum.TF, BeServiceHelper.transferState("BANK_FAIL"));
        // BANK_UNKNOWN and the unlisted COMMIT_FAIL both end as NC.
        assertEquals(BeBillStatusEnum.NC, BeServiceHelper.transferState("BANK_UNKNOWN"));
        // 其他状态（含提交失败）都是未确认
        assertEquals(BeBillStatusEnum.NC, BeServiceHelper.transferState("COMMIT_FAIL"));

        // Only bankMsg is set, so the refund decision here rests on the bank message text alone.
        PayDetail detail = new PayDetail();
        detail.setBankMsg("退票");
        assertTrue(BeServiceHelper.isTradeRefund(detail));
        detail.setBankMsg("交易成功");
        assertFalse(BeServiceHelper.isTradeRefund(detail));
    }
}
