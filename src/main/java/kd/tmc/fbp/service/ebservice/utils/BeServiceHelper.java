/*
 * Assembles the fixed parts of a bank-enterprise exchange, which are the request header,
 * transaction serial numbers, and the mapping from bank return codes to bill statuses. It also
 * tells whether a payment detail's bank message marks a refund. All methods are static and
 * stateless, but parseHeader reads the current RequestContext, so it must run on a thread where
 * that context is set.
 */
package kd.tmc.fbp.service.ebservice.utils;

import java.util.Date;
import java.util.UUID;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.servicehelper.DBServiceHelper;
import kd.tmc.fbp.common.enums.BeBillStatusEnum;
import kd.tmc.fbp.common.helper.TmcBusinessBaseHelper;
import kd.tmc.fbp.service.ebservice.enums.BankReturnStatusEnum;
import kd.tmc.fbp.webapi.ebentity.EBHeader;
import kd.tmc.fbp.webapi.ebentity.biz.pay.PayDetail;

public class BeServiceHelper {

    /**
     * 构建银企报文头
     */
    public static EBHeader parseHeader() {
        EBHeader header = new EBHeader();
        header.setClientName(ResManager.loadKDString("示例下一代云ERP", "BeServiceHelper_0", "tmc-fbp-mservice"));
        header.setClientVersion("V1.0");
        header.setCurrency("CNY");
        // The identification code is the Base64 form of the tenant id joined directly to the
        // account id. The bytes use the platform default charset.
        String identificationCode = TmcBusinessBaseHelper.toBase64String((
                RequestContext.get().getTenantId() + RequestContext.get().getAccountId()).getBytes());
        header.setIdentificationCode(identificationCode);
        // The request time is epoch milliseconds taken at the moment the header is built.
        header.setRequestTime(new Date().getTime());
        return header;
    }

    /**
     * 本地生成
     */
    @Deprecated
    public static String[] getSerialNumber(int count) {
        // A count of 0 gives an empty array. Each entry is an independent random UUID string.
        String[] arr = new String[count];
        for (int i = 0; i < count; i++) {
            arr[i] = UUID.randomUUID().toString();
        }
        return arr;
    }

    /**
     * 生成交易流水号
     */
    public static String generateSerialNumber() {
        return DBServiceHelper.genStringId();
    }

    /**
     * 转换状态
     */
    public static BeBillStatusEnum transferState(String ebStatus){
        // ebStatus must be non-null because equals is called on it. Any value that matches none of
        // the five codes falls back to NC, the same result as BANK_UNKNOWN.
        if (ebStatus.equals(BankReturnStatusEnum.EB_PROCESSING.getValue())) {
            return BeBillStatusEnum.OS;
        } else if (ebStatus.equals(BankReturnStatusEnum.BANK_PROCESSING.getValue())) {
            return BeBillStatusEnum.BP;
        } else if (ebStatus.equals(BankReturnStatusEnum.BANK_SUCCESS.getValue())) {
            return BeBillStatusEnum.TS;
        } else if (ebStatus.equals(BankReturnStatusEnum.BANK_FAIL.getValue())) {
            return BeBillStatusEnum.TF;
        } else if (ebStatus.equals(BankReturnStatusEnum.BANK_UNKNOWN.getValue())) {
            return BeBillStatusEnum.NC;
        }
        return BeBillStatusEnum.NC;
    }

    /**
     * 是否是退票
     */
    public static boolean isTradeRefund(PayDetail detail){
        // Compares the detail's bank message with the localized resource text under key
        // BeServiceHelper_1. A null bank message yields false.
        return ResManager.loadKDString("退票", "BeServiceHelper_1", "tmc-fbp-mservice").equals(detail.getBankMsg());
    }
}
