/*
 * Builds one bank log record per outgoing bank request and hands it to PayLogger. A constructor
 * sets a generated id, the time and the current user, and can also copy source bill, company,
 * amount and detail data from a BankLogInfo. setRequest, setResponse and the exception setters
 * then fill the same BankLog, and save or update writes it. Any exception setter, or a response
 * that carries a non-empty exception object, changes the isException flag from "0" to "1".
 */
package kd.tmc.fbp.service.ebservice.log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.ExceptionUtils;
import kd.tmc.fbp.common.log.PayLogger;
import kd.tmc.fbp.common.log.bean.BankLog;
import kd.tmc.fbp.common.log.bean.BankLogDetail;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.webapi.ebentity.EBRequest;

public class BankLogService {

    private BankLog bankLog = new BankLog();

    private static final PayLogger payLogger = PayLogger.create(BankLogService.class);
    private static final Log logger = LogFactory.getLog(BankLogService.class);

    public BankLogService () {

        // DB.genLongId generates the id from the alias of the bei_banklog entity. The id is fixed
        // for the life of the instance, so a save and later update calls carry the same id.
        long bankLogId = DB.genLongId(EntityMetadataCache.getDataEntityType("bei_banklog").getAlias());

        bankLog.setLogType("banklog");
        bankLog.setId(bankLogId);
        bankLog.setIsException("0");
        bankLog.setTime(new Date().getTime());
        bankLog.setExecutor(RequestContext.get().getCurrUserId());

    }

    public BankLogService (BankLogInfo logInfo) {
        // Runs the no-argument constructor first, so the id, time, executor and flag exist before
        // the source fields are copied.
        this();

        bankLog.setSourceId(logInfo.getSourceId());
        bankLog.setSrcBizId(logInfo.getSrcBizId());
        bankLog.setSourceBillNo(logInfo.getBillNo());
        bankLog.setSourceBillType(logInfo.getEntityName());

        bankLog.setCompanyId(logInfo.getOrgid());
        bankLog.setPayCurrencyId(logInfo.getPayCurrencyId());
        bankLog.setPayTotalAmt(logInfo.getPayTotalAmt());

        bankLog.setDetailList(logInfo.getLogDetailList());

        bankLog.setRequestId(logInfo.getRequestId());

    }

    public void setRequest(EBRequest request) {

        //网银存储时，同一个BizType需要再细分到SubBizType
        List<String> types = Arrays.asList("notePayable", "noteReceivable", "queryNoteDetail");

        String bizType = request.getHeader().getBizType();
        // For these three biz types the subtype is appended. For example, notePayable with subtype
        // X is logged as notePayable_X. Every other type is logged unchanged.
        if(types.contains(bizType)){
            String subBizType = request.getHeader().getSubBizType();
            bizType += "_" + subBizType;
        }
        logger.info("logRequest--request:" + JSON.toJSONString(request));
        bankLog.setBankLogType(bizType);
        bankLog.setTransType("send");
        bankLog.setSendInfo(JSON.toJSONString(request, true));

        bankLog.setAccountBankNo(request.getHeader().getAccNo());

    }

    public void save() {
        // An initSave of true marks the first write of this record; update passes the same record
        // with the flag false.
        bankLog.setInitSave(true);
        payLogger.log(bankLog);
    }

    public void update() {
        bankLog.setInitSave(false);
        payLogger.log(bankLog);
    }

    public void setResponse(String response) {
        // The raw text is stored even when it holds no exception. Only a non-empty exception
        // object marks the log as failed, and its message is shortened by getExceptionMsg.
        bankLog.setReceiveInfo(response);

        JSONObject resp = JSON.parseObject(response);
        if (resp != null && resp.containsKey("exception")) {
            JSONObject exception = (JSONObject) resp.get("exception");
            if (!EmptyUtil.isEmpty(exception)) {
                bankLog.setReceiveExceptionInfo(JSONObject.toJSONString(exception));
                bankLog.setIsException("1");

                if (exception.containsKey("message")) {
                    String exceptionMsg = getExceptionMsg((String)exception.get("message"));

                    bankLog.setExceptionMsg(exceptionMsg);
                }
            }
        }

    }

    public void setRequestException(Exception e) {

        bankLog.setSendExceptionInfo(ExceptionUtils.getExceptionStackTraceMessage(e));
        bankLog.setExceptionMsg(getExceptionMsg(e.getMessage()));
        bankLog.setIsException("1");

    }

    public void setResponseException(Exception e) {

        bankLog.setReceiveExceptionInfo(ExceptionUtils.getExceptionStackTraceMessage(e));
        bankLog.setIsException("1");

        bankLog.setExceptionMsg(getExceptionMsg(e.getMessage()));

    }

    public void setBizException(Exception e) {
        // Appends to any earlier business-exception text, so several calls build up one combined
        // trace.
        bankLog.setBizexceptioninfo(bankLog.getBizexceptioninfo() + ExceptionUtils.getExceptionStackTraceMessage(e));
        bankLog.setIsException("1");

        bankLog.setExceptionMsg(getExceptionMsg(e.getMessage()));

    }

    public void setComment(String comment) {
        bankLog.setComment(comment);
    }

    /**
     * Sets the bank-level state and copies payState onto every detail; a null details list leaves
     * only the bank state changed.
     */
    public void setBankayState(String bankPayState, String payState) {
        bankLog.setBankPayState(bankPayState);
        List<BankLogDetail> detailList = bankLog.getDetailList();
        if (detailList != null) {
            for (BankLogDetail detail : detailList) {
                detail.setPayState(payState);
            }
        }
    }

    /**
     * Compares detailBizId with the string form of each detail's pay bill id, so an id of 123
     * matches "123". Every matching detail changes; nothing changes when no id matches or the list
     * is null.
     */
    public void setBankLogDetailPayState(String detailBizId, String state) {
        List<BankLogDetail> detailList = bankLog.getDetailList();

        if (detailList != null) {
            for (BankLogDetail detail : detailList) {
                if (detailBizId.equals(String.valueOf(detail.getPayBillId()))) {
                    detail.setPayState(state);
                }
            }
        }
    }

    /**
     * A message longer than 50 characters keeps its first 45 plus "...", so a 60-character message
     * becomes 48 characters. A message of exactly 50 characters, or null, passes through
     * unchanged.
     */
    private String getExceptionMsg(String errMessage) {
        if (errMessage != null && errMessage.length() > 50) {
            errMessage = errMessage.substring(0, 45) + "...";
        }

        return errMessage;
    }
}
