/*
 * Mutable holder for the bill data the bank log needs. Each field has a plain getter and setter,
 * with no checks or defaults, so every field is null until it is set. Ids use boxed Long, so an
 * unset id reads as null, not 0. The detail list is stored by reference, so later changes to that
 * list show through the getter.
 */
package kd.tmc.fbp.service.ebservice.log;

import java.math.BigDecimal;
import java.util.List;

import kd.tmc.fbp.common.log.bean.BankLogDetail;

/**
 * 银企日志的单据信息，由调用方填写
 */
public class BankLogInfo {

    private Long sourceId;

    private String srcBizId;

    private String billNo;

    private String entityName;

    private Long orgid;

    private Long payCurrencyId;

    /**
     * Total payment amount, kept as an exact BigDecimal with whatever scale the caller gave.
     */
    private BigDecimal payTotalAmt;

    /**
     * The same list object the caller passed in; it is not copied.
     */
    private List<BankLogDetail> logDetailList;

    /**
     * Request identifier. Nothing in this class generates it.
     */
    private String requestId;

    public Long getSourceId() {
        return sourceId;
    }

    public void setSourceId(Long sourceId) {
        this.sourceId = sourceId;
    }

    public String getSrcBizId() {
        return srcBizId;
    }

    public void setSrcBizId(String srcBizId) {
        this.srcBizId = srcBizId;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public Long getOrgid() {
        return orgid;
    }

    public void setOrgid(Long orgid) {
        this.orgid = orgid;
    }

    public Long getPayCurrencyId() {
        return payCurrencyId;
    }

    public void setPayCurrencyId(Long payCurrencyId) {
        this.payCurrencyId = payCurrencyId;
    }

    public BigDecimal getPayTotalAmt() {
        return payTotalAmt;
    }

    public void setPayTotalAmt(BigDecimal payTotalAmt) {
        this.payTotalAmt = payTotalAmt;
    }

    public List<BankLogDetail> getLogDetailList() {
        return logDetailList;
    }

    public void setLogDetailList(List<BankLogDetail> logDetailList) {
        this.logDetailList = logDetailList;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }
}
