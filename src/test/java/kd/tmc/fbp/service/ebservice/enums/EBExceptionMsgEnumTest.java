/*
 * Checks how bank gateway errors are mapped to error codes that carry solution text. The first
 * test covers lookup by reply code, where the boolean selects the openapi rules. A signature
 * failure maps to the same code either way, a coded openapi reply gets an _api suffix, and some
 * codes are known only to the RPC rules. The second test covers lookup by error code, or by
 * certificate exception message when the code is null, and expects null for unknown input.
 */
package kd.tmc.fbp.service.ebservice.enums;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import kd.bos.exception.ErrorCode;
import org.junit.jupiter.api.Test;

/**
 * 银企错误的清洗：按返回的错误码或异常消息给出错误码与解决方案。
 */
class EBExceptionMsgEnumTest {

    @Test
    void securityErrorOfTheGatewayReply() {
        ErrorCode signFailed = EBExceptionMsgEnum.getErrorCode("ebgcloud_kd_000003");
        // RPC：没有冒号或 000003 前缀时是验签失败，处理器据此换签名算法重试
        assertEquals(signFailed, EBExceptionMsgEnum.getErrorCodeByCode(false, "signature mismatch"));
        assertEquals(signFailed, EBExceptionMsgEnum.getErrorCodeByCode(false, "ebgcloud_kd_000003:bad sign"));
        assertEquals(signFailed, EBExceptionMsgEnum.getErrorCodeByCode(true, "signature mismatch"));
        // openapi：带冒号的错误码加 _api 后缀
        ErrorCode tenant = EBExceptionMsgEnum.getErrorCodeByCode(true, "ebgcloud_kd_000004:tenant");
        assertEquals("ebgcloud_kd_000004_api", tenant.getCode());
        assertTrue(tenant.getMessage().contains("客户ID号"), tenant.getMessage());
        // ebgcloud_kd_000001 is recognized on the RPC path but gives null on the openapi path, so
        // callers must handle a null result.
        assertEquals("ebgcloud_kd_000001", EBExceptionMsgEnum.getErrorCodeByCode(false, "ebgcloud_kd_000001:no ca").getCode());
        assertNull(EBExceptionMsgEnum.getErrorCodeByCode(true, "ebgcloud_kd_000001:no ca"));
        // An unknown code gives null rather than a generic error code.
        assertNull(EBExceptionMsgEnum.getErrorCode("unknown"));
    }

    @Test
    void tokenAndCertificateFailures() {
        // 按错误码：提示加解决方案
        ErrorCode user = EBExceptionMsgEnum.getErrorCodeWithMessage("user_error", null);
        assertEquals("user_error", user.getCode());
        // The expected prefix includes a closing quote and a CRLF, so any change to the message
        // template breaks this check.
        assertTrue(user.getMessage().startsWith("登录配置中存在不正确的用户类型或用户名。”\r\n需检查如下信息："), user.getMessage());
        assertEquals("acctoken_error", EBExceptionMsgEnum.getErrorCodeWithMessage("acctoken_error", null).getCode());
        // 连接失败带上原消息
        ErrorCode url = EBExceptionMsgEnum.getErrorCodeWithMessage("url_error", "Connection refused");
        // For url_error the message starts with the original exception text, so the connection
        // cause comes first.
        assertTrue(url.getMessage().startsWith("Connection refused”"), url.getMessage());
        // 按证书读取的异常消息：密码错与证书不配对同一错误码、不同解决方案
        ErrorCode password = EBExceptionMsgEnum.getErrorCodeWithMessage(null, "keystore password was incorrect");
        ErrorCode der = EBExceptionMsgEnum.getErrorCodeWithMessage(null, "DER input, Integer tag error");
        assertEquals("password_error", password.getCode());
        assertEquals("password_error", der.getCode());
        assertTrue(password.getMessage().contains("CA私钥密码"), password.getMessage());
        assertTrue(der.getMessage().contains("是否是一对公私钥"), der.getMessage());
        // A message that matches no known certificate failure gives null.
        assertNull(EBExceptionMsgEnum.getErrorCodeWithMessage(null, "other failure"));
    }
}
