/*
 * Record for duplicate-submission control, linking a source bill to a destination bill, with any
 * exception text and a trace id. Records are written through PayLogger.logBatch, and every field
 * is private and settable only.
 */
package kd.tmc.fbp.common.log.bean;

/**
 * 防重复控制日志
 */
public class RepeatCtrlLog {

    private String logType;

    private String sourceBillType;

    /**
     * A String, while destBillId is a Long.
     */
    private String sourceBillId;

    private String destBillType;

    private Long destBillId;

    private String exception;

    private String traceId;

    /**
     * A primitive long, so an unset time is written as 0.
     */
    private long time;

    public void setLogType(String logType) {
        this.logType = logType;
    }

    public void setSourceBillType(String sourceBillType) {
        this.sourceBillType = sourceBillType;
    }

    public void setSourceBillId(String sourceBillId) {
        this.sourceBillId = sourceBillId;
    }

    public void setDestBillType(String destBillType) {
        this.destBillType = destBillType;
    }

    public void setDestBillId(Long destBillId) {
        this.destBillId = destBillId;
    }

    public void setException(String exception) {
        this.exception = exception;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
