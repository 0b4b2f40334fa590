/*
 * Maps each known bank-enterprise error case to an ordered checklist of localized troubleshooting
 * lines, and renders that checklist as one text block. Each constant holds a list of
 * multi-language entries built when the enum class is initialized. Every entry pairs default
 * Chinese text with a resource key and a module name. getSolution loads each entry's text in list
 * order and joins the pieces with CRLF line breaks.
 */
package kd.tmc.fbp.service.ebservice.enums;

import com.google.common.collect.Lists;

import java.util.List;

import kd.tmc.fbp.common.enums.MultiLangEnumBridge;

public enum EBExceptionSolutionEnum {
    /**
     * Every constant starts with the same header entry under key EBExceptionSolutionEnum_0,
     * followed by check items. The "1.", "2." numbering is written into each text, not generated,
     * so new items must carry their own number.
     */
    EBGCLOUD_KD_000001_SOLUTION(
            Lists.newArrayList(
                    new MultiLangEnumBridge("需检查如下信息：", "EBExceptionSolutionEnum_0", "tmc-fbp-mservice"),
                    new MultiLangEnumBridge("1.请检查【查询与支付-业务端连接证书配置】中的“CA公钥证书”是否存在；", "EBExceptionSolutionEnum_1", "tmc-fbp-mservice"))
    ),

    EBGCLOUD_KD_000002_SOLUTION(
            Lists.newArrayList(
                    new MultiLangEnumBridge("需检查如下信息：", "EBExceptionSolutionEnum_0", "tmc-fbp-mservice"),
                    new MultiLangEnumBridge("1.请检查【查询与支付-业务端连接证书配置】中的“CA公钥证书”是否已过期；", "EBExceptionSolutionEnum_2", "tmc-fbp-mservice"))
    ),

    EBGCLOUD_KD_000003_SOLUTION(
            Lists.newArrayList(
                    new MultiLangEnumBridge("需检查如下信息：", "EBExceptionSolutionEnum_0", "tmc-fbp-mservice"),
                    new MultiLangEnumBridge("1.请检查银企网关服务是否启动，及配置文件是否正确；", "EBExceptionSolutionEnum_3", "tmc-fbp-mservice"),
                    new MultiLangEnumBridge("2.请检查【银企互联-银企服务配置】与【查询与支付-业务端连接证书配置】的配置是否保存成功；", "EBExceptionSolutionEnum_4", "tmc-fbp-mservice"),
                    new MultiLangEnumBridge("3.请检查【银企服务配置】中的“CA私钥证书”与【业务端连接证书配置】中的“CA公钥证书”是否是一对公私钥；", "EBExceptionSolutionEnum_5", "tmc-fbp-mservice"),
                    new MultiLangEnumBridge("4.请检查【银企服务配置】中的“AES加密算法密钥长度”与【查询与支付-银企全局参数配置】中的“AES加密算法密钥长度”是否一致，如长度一致但仍存在此问题，则都设置为128位；", "EBExceptionSolutionEnum_13", "tmc-fbp-mservice"))
    ),

    /**
     * Shares its first three numbered checks with EBGCLOUD_KD_000003_SOLUTION. Only the fourth
     * item differs, and it uses key EBExceptionSolutionEnum_9.
     */
    EBGCLOUD_KD_000003_API_SOLUTION(
            Lists.newArrayList(
                    new MultiLangEnumBridge("需检查如下信息：", "EBExceptionSolutionEnum_0", "tmc-fbp-mservice"),
                    new MultiLangEnumBridge("1.请检查银企网关服务是否启动，及配置文件是否正确；", "EBExceptionSolutionEnum_3", "tmc-fbp-mservice"),
                    new MultiLangEnumBridge("2.请检查【银企互联-银企服务配置】与【查询与支付-业务端连接证书配置】的配置是否保存成功；", "EBExceptionSolutionEnum_4", "tmc-fbp-mservice"),
                    new MultiLangEnumBridge("3.请检查【银企服务配置】中的“CA私钥证书”与【业务端连接证书配置】中的“CA公钥证书”是否是一对公私钥；", "EBExceptionSolutionEnum_5", "tmc-fbp-mservice"),
                    new MultiLangEnumBridge("4.请检查【银企服务配置】中的“客户ID号”是否正确；", "EBExceptionSolutionEnum_9", "tmc-fbp-mservice"))
    ),

    EBGCLOUD_KD_000004_SOLUTION(
            Lists.newArrayList(
                    new MultiLangEnumBridge("需检查如下信息：", "EBExceptionSolutionEnum_0", "tmc-fbp-mservice"),
                    new MultiLangEnumBridge("1.请检查【银企服务配置】中的“客户ID号”是否正确；", "EBExceptionSolutionEnum_12", "tmc-fbp-mservice"))
    ),

    //CA私钥密码错误
    PASSWORD_ERROR_SOLUTION(
            Lists.newArrayList(
                    new MultiLangEnumBridge("需检查如下信息：", "EBExceptionSolutionEnum_0", "tmc-fbp-mservice"),
                    new MultiLangEnumBridge("1.请检查【银企互联-银企服务配置】中的“CA私钥密码”是否正确；", "EBExceptionSolutionEnum_6", "tmc-fbp-mservice"))
    ),

    //CA公钥证书与CA私钥证书不是一对公私钥
    DER_ERROR_SOLUTION(
            Lists.newArrayList(
                    new MultiLangEnumBridge("需检查如下信息：", "EBExceptionSolutionEnum_0", "tmc-fbp-mservice"),
                    new MultiLangEnumBridge("1.请检查【银企服务配置】中的“CA私钥证书”与【业务端连接证书配置】中的“CA公钥证书”是否是一对公私钥；", "EBExceptionSolutionEnum_7", "tmc-fbp-mservice"))
    ),

    /**
     * Like the other single-check constants, this yields exactly two output lines: the header and
     * one item.
     */
    URL_ERROR_SOLUTION(
            Lists.newArrayList(
                    new MultiLangEnumBridge("需检查如下信息：", "EBExceptionSolutionEnum_0", "tmc-fbp-mservice"),
                    new MultiLangEnumBridge("1.请检查【银企服务配置】中的“服务器地址”是否可以连通；", "EBExceptionSolutionEnum_8", "tmc-fbp-mservice"))
    ),

    ACCTOKEN_ERROR_SOLUTION(
            Lists.newArrayList(
                    new MultiLangEnumBridge("需检查如下信息：", "EBExceptionSolutionEnum_0", "tmc-fbp-mservice"),
                    new MultiLangEnumBridge("1.请检查【银企服务配置】中的“开放平台认证系统编码 ”、“ Access Token加密认证秘钥”、“数据中心ID”是否正确；", "EBExceptionSolutionEnum_10", "tmc-fbp-mservice"))
    ),

    USER_ERROR_SOLUTION(
            Lists.newArrayList(
                    new MultiLangEnumBridge("需检查如下信息：", "EBExceptionSolutionEnum_0", "tmc-fbp-mservice"),
                    new MultiLangEnumBridge("1.请检查【银企服务配置】中的“用户类型”、“用户名”是否正确；", "EBExceptionSolutionEnum_11", "tmc-fbp-mservice"))
    );

    /**
     * Holds the checklist lines with the header first. The order here is the order getSolution
     * prints them.
     */
    private final List<MultiLangEnumBridge> solutions;


    /**
     * Keeps the given list reference as is, so the Guava ArrayList built in each constant is the
     * list read later.
     */
    EBExceptionSolutionEnum(List<MultiLangEnumBridge> solution) {
        this.solutions = solution;
    }

    /**
     * Loads every entry's text on each call rather than caching it once per constant.
     */
    public String getSolution() {
        StringBuilder sb = new StringBuilder();
        // Output always opens with one CRLF before the first entry. For example, two entries A and
        // B give "\r\nA\r\nB", and an empty list would give just "\r\n".
        sb.append("\r\n");
        for (int i = 0; i < this.solutions.size(); i++) {
            MultiLangEnumBridge solution = this.solutions.get(i);
            sb.append(solution.loadKDString());
            // Adds the separator only between entries, so the result never ends with a line break.
            if (i < this.solutions.size() - 1) {
                sb.append("\r\n");
            }
        }
        return sb.toString();
    }
}
