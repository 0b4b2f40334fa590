/*
 * Sends one bank-enterprise service request and turns every outcome into the service's own result.
 * execute runs in three guarded phases: it validates and builds the request, sends it and checks
 * the response, then hands the response body to the service. Each phase has its own catch block,
 * which records the error on the BankLogService created for the call and sends it to the service's
 * rollback or handleEBException. After any failure, execute still returns service.getEBResult()
 * instead of throwing. checkException turns error payloads into typed exceptions, and execute uses
 * those types to choose between rolling back and plain error handling.
 */
package kd.tmc.fbp.service.ebservice.service.executor;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.ExceptionUtils;
import kd.tmc.fbp.common.enums.BeBillStatusEnum;
import kd.tmc.fbp.common.helper.BeiServiceConfigHelper;
import kd.tmc.fbp.service.ebservice.enums.EBErrorCodeEnum;
import kd.tmc.fbp.service.ebservice.errorcode.EBBizErrorCode;
import kd.tmc.fbp.service.ebservice.exception.EBBizException;
import kd.tmc.fbp.service.ebservice.exception.EBBizNCException;
import kd.tmc.fbp.service.ebservice.exception.EBRollBackableException;
import kd.tmc.fbp.service.ebservice.exception.EBSQLException;
import kd.tmc.fbp.service.ebservice.http.EBRequestHandlerFactory;
import kd.tmc.fbp.service.ebservice.http.IEBRequestHandler;
import kd.tmc.fbp.service.ebservice.log.BankLogService;
import kd.tmc.fbp.service.ebservice.service.IEBService;
import kd.tmc.fbp.service.ebservice.service.IEBServiceExecutor;
import kd.tmc.fbp.webapi.ebentity.EBRequest;
import kd.tmc.fbp.webapi.ebentity.biz.pay.PayBody;
import kd.tmc.fbp.webapi.ebentity.biz.pay.PayDetail;

/**
 * 网银服务-接口调用处理器
 *
 */
public class EBServiceExecutor implements IEBServiceExecutor {

    private static final Log logger = LogFactory.getLog(EBServiceExecutor.class);

    /**
     * Replaced at the start of every execute call, so updateBankayState and the catch blocks
     * always write to the log of the current call.
     */
    private BankLogService logService;

    @Override
    public <R> R execute(IEBService<R> service) {
        // 初始化log记录
        logService = new BankLogService(service.getBankLogInfo());

        // 获取EBRequest请求头
        EBRequest request;
        // 请求超时时间
        int timeout;
        // 处理器，集成Http请求 - 可扩展其他方式的处理器
        IEBRequestHandler requestHandler;

        try {
            // 前置校验，校验不通过直接返回
            boolean isValid = service.validate();
            // A failed validation returns at once, so no request is built, no handler is fetched
            // and the log is never saved.
            if (!isValid) {
                return service.getEBResult();
            }

            // 请求构建前回调，可在此处做清理工作，或者不符合参数要求等
            service.beforeRequest();

            // 构建请求
            request = service.getRequestBuilder().buildRequest();

            // 应用设置，获取超时时间
            DynamicObject serviceConfig = BeiServiceConfigHelper.getServiceConfig();
            // The configured timeout is in minutes and is converted to milliseconds: a setting of
            // 5 gives 5*60*1000 = 300000. A missing config or a value of 0 falls back to 600000,
            // which is ten minutes.
            timeout = (serviceConfig != null && serviceConfig.getInt("timeout") != 0)
                    ? (serviceConfig.getInt("timeout") * 60 * 1000)
                    : (10 * 60 * 1000);

            // 获取处理器
            requestHandler = EBRequestHandlerFactory.getEBRequestHandler(logService, service);

            // 添加商户号&添加日志
            request.getHeader().setCustomId(requestHandler.getCustomerId());
            // The request has to carry the customer id from the handler before it is attached to
            // the log, so the saved record matches what is sent.
            logService.setRequest(request);

            // This first save creates the log record, and the later phases only call update on it.
            logService.save();
        } catch (Exception e) {
            // Any failure before sending lands here, whether it comes from validation, the
            // builder, the config lookup or the handler factory.
            logService.setBizException(e);
            try {
                // An EBSQLException goes to handleEBException with a null body, and every other
                // exception triggers a rollback.
                if (e instanceof EBSQLException) {
                    service.handleEBException(null, e.getMessage(), e);
                } else {
                    service.rollback(e.getMessage(), e); // 回滚
                }
                // Records the BeBillStatusEnum SF/TF state pair on the log, which the response
                // path also sets when it rolls back.
                logService.setBankayState(BeBillStatusEnum.SF.getValue(), BeBillStatusEnum.TF.getValue());
            } catch (Exception e2) {
                // A failure inside the error handling is only logged, so the log is still saved
                // and a result still returned.
                logger.info(ExceptionUtils.getExceptionStackTraceMessage(e2));
            }

            // The save at the end of the try was never reached, so the record is created here
            // rather than updated.
            logService.save();
            return service.getEBResult();
        }

        String resultBody;
        try {
            // 执行请求
            String respStr = requestHandler.executeEBRequest(request, service.getServiceUrl(), timeout);
            // The raw response is logged before it is checked, so error payloads also end up in
            // the log.
            logService.setResponse(respStr);
            // 检查错误
            checkException(respStr);
            JSONObject response = JSON.parseObject(respStr);
            // Only the "body" member is re-serialised to a JSON string and passed on, so the
            // envelope and header never reach the service.
            resultBody = JSONObject.toJSONString(response.get("body"));
        } catch (Exception e) {
            // 响应异常
            logService.setResponseException(e);
            try {
                // The exception type decides the path: an EBRollBackableException rolls the
                // business data back and sets the SF/TF states, while any other exception goes to
                // handleEBException with a null body.
                if(e instanceof EBRollBackableException){
                    service.rollback(e.getMessage(), e);
                    logService.setBankayState(BeBillStatusEnum.SF.getValue(), BeBillStatusEnum.TF.getValue());
                } else{
                    service.handleEBException(null, e.getMessage(), e);
                }

            } catch (Exception e2) {
                logService.setBizException(e2);
                logger.info(ExceptionUtils.getExceptionStackTraceMessage(e2));
            }

            // The record already exists from the first phase, so it is updated here.
            logService.update();
            return service.getEBResult();
        }

        try {
            // 解析处理响应数据
            service.handleResultBody(resultBody);
            //如果是付款失败，更新银企网logDetail状态为失败
            if(service.getClass().getName().equals("kd.tmc.bei.business.ebservice.service.pay.BankPayService")){
                // This runs inside the try, so a parse failure here is routed to handleEBException
                // like any other body error.
                updateBankayState(resultBody);
            }
        } catch (Exception e) {
            // 业务异常
            logService.setBizException(e);
            try {
                // Unlike the earlier phases, this call passes the parsed body, so the service can
                // use the bank's reply when it handles the error.
                service.handleEBException(resultBody, e.getMessage(), e);
            } catch (Exception e2) {
                logService.setBizException(e2);
                logger.info(ExceptionUtils.getExceptionStackTraceMessage(e2));
            }
        }

        // 记录接口返回结果
        logService.update();
        // Reached on success and after a handled body error alike, so callers learn the outcome
        // from the result object, not from an exception.
        return service.getEBResult();
    }

    /**
     * 如果是付款失败，更新银企网logDetail状态为失败
     * @param resultBody
     */
    private void updateBankayState(String resultBody) {
        //将返回响应（json-string）转换成实体
        PayBody payBody = JSON.parseObject(resultBody,PayBody.class);
        //获取服务接口body对象中的实体列表
        List<PayDetail> details = payBody.getDetails();
        // Every detail is scanned: those with status EB_ROLL_BACK have their log detail set to the
        // TF state by detailBizNo, and the rest are left unchanged.
        for(PayDetail detail : details){
            //实体列表中的"EB_ROLL_BACK",记录银企软件状态
            String ebStatus = detail.getEbStatus();
            if ("EB_ROLL_BACK".equals(ebStatus)) {
                String detailBizNo =  detail.getDetailBizNo();
                logService.setBankLogDetailPayState(detailBizNo,BeBillStatusEnum.TF.getValue());
            }
        }

    }

    /**
     * 检查异常response
     *
     * @param responseStr
     */
    protected void checkException(String responseStr) {
        logger.info("responseStr = " + responseStr);
        // An empty response string is treated as an error before any JSON parsing.
        if (StringUtils.isEmpty(responseStr)) {
            throw new EBBizNCException(new EBBizErrorCode().RESPONSE_ISNULL());
        }
        JSONObject response = JSON.parseObject(responseStr);
        logger.info("responseStr -> Json response == " + response);

        JSONObject exception = null;

        // A response without an "exception" member, or with a null one, passes without a throw.
        if (response.containsKey("exception")) {
            exception = (JSONObject) response.get("exception");
        }
        if (exception != null) {
            String errorCode = (String) exception.get("errorCode");
            String message = (String) exception.get("message");
            logger.info("-------execute EBG request response error : errorCode=" + errorCode + "；message=" + message + "------");
            // When errorCode is empty, the message decides which null-code error is raised, so a
            // non-empty message still reaches the caller.
            if (StringUtils.isEmpty(errorCode)) {
                if (StringUtils.isEmpty(message)) {
                    throw new EBBizNCException(new EBBizErrorCode().EC_ISNULL());

                } else {
                    throw new EBBizNCException(new EBBizErrorCode().EC_ISNULL_P(), message);
                }

            } else {
                // Only preException produces EBBizException. Every other code, known or not,
                // produces EBBizNCException, and execute later sorts them by whether the thrown
                // type is an EBRollBackableException.
                if (EBErrorCodeEnum.preException.name().equals(errorCode)) {
                    // 前置异常 日志记录后回滚请求
                    throw new EBBizException(new EBBizErrorCode().PRE_PROCESS(), message);
                } else if (EBErrorCodeEnum.serviceException.name().equals(errorCode)) {
                    // 服务异常  等定时器补偿
                    throw new EBBizNCException(new EBBizErrorCode().PROCESSING(), message);
                } else if (EBErrorCodeEnum.afterException.name().equals(errorCode)) {
                    // 后置异常  日志记录，提示用户网银处理，并定时查询
                    throw new EBBizNCException(new EBBizErrorCode().AFTER_PROCESS(), message);
                } else if (EBErrorCodeEnum.unknown_batch.name().equals(errorCode)) {
                    // 历史批次 日志记录
                    throw new EBBizNCException(new EBBizErrorCode().UNKNOWN_BATCH(), message);
                } else {
                    throw new EBBizNCException(new EBBizErrorCode().EC_UNKNOW(), message);
                }
            }
        }
    }

}
