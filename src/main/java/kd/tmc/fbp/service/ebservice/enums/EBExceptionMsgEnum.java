/*
 * Turns error codes and messages from the bank-enterprise cloud into ErrorCode objects. Each
 * object's text is a localized tip or a supplied message, joined to a solution hint by a closing
 * quotation mark. getErrorCode looks constants up by their error code, and getErrorCodeWithMessage
 * looks them up by their message text. getErrorCodeByCode first trims an incoming code at its
 * first colon, adds an API suffix when needed, and then delegates to getErrorCode. Each lookup
 * returns the first match in declaration order, or null.
 */
package kd.tmc.fbp.service.ebservice.enums;

import kd.bos.exception.ErrorCode;
import kd.tmc.fbp.common.enums.MultiLangEnumBridge;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.service.ebservice.errorcode.ErrorCodeUtils;

public enum EBExceptionMsgEnum {

    /**
     * Each constant holds an error code used by getErrorCode, a message string matched by
     * getErrorCodeWithMessage, a localized tip, and a solution.
     */
    EBGCLOUD_KD_000001("ebgcloud_kd_000001", "ebgcloud_kd_000001",  new MultiLangEnumBridge("银企云客户认证信息（CA证书）不存在。", "EBErrorCodeStatusEnum_1", "tmc-fbp-mservice"), EBExceptionSolutionEnum.EBGCLOUD_KD_000001_SOLUTION),
    EBGCLOUD_KD_000002("ebgcloud_kd_000002", "ebgcloud_kd_000002",  new MultiLangEnumBridge("银企云客户认证信息（CA证书）已过期。", "EBErrorCodeStatusEnum_2", "tmc-fbp-mservice"), EBExceptionSolutionEnum.EBGCLOUD_KD_000002_SOLUTION),
    EBGCLOUD_KD_000003("ebgcloud_kd_000003", "ebgcloud_kd_000003", new MultiLangEnumBridge("银企响应报文解密，验证签名失败。", "EBErrorCodeStatusEnum_3", "tmc-fbp-mservice"), EBExceptionSolutionEnum.EBGCLOUD_KD_000003_SOLUTION),

    //api使用，路由请求，错误的证书信息，code一致，依赖errorMessage区分错误信息。
    EBGCLOUD_KD_000003_API("ebgcloud_kd_000003_api", "ebgcloud_kd_000003_api",  new MultiLangEnumBridge("银企响应报文解密，验证签名失败。", "EBErrorCodeStatusEnum_3", "tmc-fbp-mservice"), EBExceptionSolutionEnum.EBGCLOUD_KD_000003_API_SOLUTION),
    EBGCLOUD_KD_000004_API("ebgcloud_kd_000004_api", "ebgcloud_kd_000004_api",  new MultiLangEnumBridge("请求客户ID号与当前租户不匹配。", "EBErrorCodeStatusEnum_6", "tmc-fbp-mservice"), EBExceptionSolutionEnum.EBGCLOUD_KD_000004_SOLUTION),

    /**
     * Uses the no-argument bridge for its tip, and shares its error code with DER_ERROR. Because
     * lookups stop at the first match, getErrorCode("password_error") always resolves to this
     * constant, never to DER_ERROR.
     */
    PASSWORD_ERROR("password_error", "keystore password was incorrect",  new MultiLangEnumBridge(), EBExceptionSolutionEnum.PASSWORD_ERROR_SOLUTION),
    DER_ERROR("password_error", "DER input, Integer tag error",  new MultiLangEnumBridge(), EBExceptionSolutionEnum.DER_ERROR_SOLUTION),
    URL_ERROR("url_error", "url_error",  new MultiLangEnumBridge(), EBExceptionSolutionEnum.URL_ERROR_SOLUTION),
    ACCTOKEN_ERROR("acctoken_error", "acctoken_error",  new MultiLangEnumBridge("登录配置中存在不正确的开放平台认证系统编码 或 Access Token加密认证秘钥。", "EBErrorCodeStatusEnum_4", "tmc-fbp-mservice"), EBExceptionSolutionEnum.ACCTOKEN_ERROR_SOLUTION),
    USER_ERROR("user_error", "user_error",  new MultiLangEnumBridge("登录配置中存在不正确的用户类型或用户名。", "EBErrorCodeStatusEnum_5", "tmc-fbp-mservice"), EBExceptionSolutionEnum.USER_ERROR_SOLUTION),
    ;

    private final String errorCode;
    private final String message;
    private final MultiLangEnumBridge errorTip;
    private final EBExceptionSolutionEnum solution;

    EBExceptionMsgEnum(String errorCode, String message, MultiLangEnumBridge errorTip, EBExceptionSolutionEnum solution) {
        this.errorCode = errorCode;
        this.message = message;
        this.errorTip = errorTip;
        this.solution = solution;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    /**
     * A non-empty message replaces the localized tip, and the solution text is appended after it
     * in either case. Passing null selects the tip.
     */
    public String getErrorMsg(String message) {
        if(EmptyUtil.isNoEmpty(message)){
            return message + "”" + solution.getSolution();
        }
        return errorTip.loadKDString() + "”" + solution.getSolution();
    }

    /**
     * Builds the result from the tip, because it passes null to getErrorMsg. It returns null when
     * no constant has this exact error code.
     */
    public static ErrorCode getErrorCode(String errorCode) {
        ErrorCode code = null;
        for (EBExceptionMsgEnum ebError : EBExceptionMsgEnum.values()) {
            if (ebError.getErrorCode().equals(errorCode)) {
                code = ErrorCodeUtils.create(ebError.errorCode, ebError.getErrorMsg(null));
                break;
            }
        }
        return code;
    }

    /**
     * 根据银企上送请求的错误码、是否是请求路由等方式，返回不同的清洗动作
     * @param errorCode 错误码
     * @param isApi 是否是请求路由
     */
    public static ErrorCode getErrorCodeByCode(boolean isApi, String errorCode) {
        // errorCode must not be null, because contains would throw. Only the text before the first
        // colon is used. For example, "ebgcloud_kd_000004:x" with isApi true becomes
        // "ebgcloud_kd_000004_api" and resolves to EBGCLOUD_KD_000004_API. With isApi false it
        // becomes "ebgcloud_kd_000004", which no constant has, so the result is null.
        if (errorCode.contains(":")) {
            String codeKey = errorCode.split(":")[0];
            if (isApi){
                codeKey = codeKey + "_api";
            }
            return getErrorCode(codeKey);
        }
        // Any code without a colon falls back to EBGCLOUD_KD_000003, whatever isApi is.
        return getErrorCode(EBGCLOUD_KD_000003.getErrorCode());
    }


    /**
     * 根据上送请求的消息、错误码，返回不同的清洗动作（一个code返回对应不同的报错消息会抛出不同的解决方案，使用code+errorMessage确认解决方案）
     */
    public static ErrorCode getErrorCodeWithMessage(String code, String errorMessage) {
        // Each constant is tested first on the code and then on errorMessage, both against the
        // constant's message field, and the first constant that matches either way wins. For
        // example, code "url_error" matches URL_ERROR. A null code with errorMessage "keystore
        // password was incorrect" matches PASSWORD_ERROR. The result is null when nothing matches.
        ErrorCode returnCode = null;
        for (EBExceptionMsgEnum ebError : EBExceptionMsgEnum.values()) {
            //非api，使用code区分解决方案
            if(EmptyUtil.isNoEmpty(code) && ebError.getMessage().equals(code)){
                // errorMessage, when non-empty, becomes the displayed text in place of the tip,
                // even when the match was made on the code.
                returnCode = ErrorCodeUtils.create(ebError.errorCode, ebError.getErrorMsg(errorMessage));
                break;
            }
            //api，使用errorMessage区分解决方案
            if (ebError.getMessage().equals(errorMessage)) {
                returnCode = ErrorCodeUtils.create(ebError.errorCode, ebError.getErrorMsg(errorMessage));
                break;
            }
        }
        return returnCode;
    }

}
