/*
 * Holds the result of one page of a paged query: a status code, an optional ErrorCode and message,
 * the batch sequence id for fetching details, and the paging markers. It is a Serializable bean
 * with plain accessors and no logic.
 */
package kd.tmc.fbp.service.ebservice.data;

import java.io.Serializable;

import kd.bos.exception.ErrorCode;

/**
 *
 * 分页查询返回对象实体
 */
public class PageQueryCreditResult implements Serializable {
    // 状态码
    private EBResultStatusCode statusCode;
    private ErrorCode errCode;// 错误码对象
    // 错误信息
    private String errMsg;
    // 获取明细银企联交易流水号
    private String batchSeqId;
    // 返回总页数
    private String pagesTotalCount;
    // 是否继续保持查询，1：保持；0不保持
    private String keepFlag;
    // 返回当前页数
    private String pageNum;

    public EBResultStatusCode getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(EBResultStatusCode statusCode) {
        this.statusCode = statusCode;
    }

    public ErrorCode getErrCode() {
        return errCode;
    }

    public void setErrCode(ErrorCode errCode) {
        this.errCode = errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public String getBatchSeqId() {
        return batchSeqId;
    }

    public void setBatchSeqId(String batchSeqId) {
        this.batchSeqId = batchSeqId;
    }

    public String getPagesTotalCount() {
        return pagesTotalCount;
    }

    public void setPagesTotalCount(String pagesTotalCount) {
        this.pagesTotalCount = pagesTotalCount;
    }

    public String getKeepFlag() {
        return keepFlag;
    }

    public void setKeepFlag(String keepFlag) {
        this.keepFlag = keepFlag;
    }

    public String getPageNum() {
        return pageNum;
    }

    public void setPageNum(String pageNum) {
        this.pageNum = pageNum;
    }

}
