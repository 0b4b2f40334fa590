// 替身：代替出纳应用（kd.fi.cas）的源单信息 bean，只含付款回写用到的成员。
package kd.fi.cas.refund;

/**
 * 退款、退票明细对应的源单
 */
public class SourceBillInfo {

    private Long sourcePk;
    private String sourceEntity;

    public Long getSourcePk() {
        return sourcePk;
    }

    public void setSourcePk(Long sourcePk) {
        this.sourcePk = sourcePk;
    }

    public String getSourceEntity() {
        return sourceEntity;
    }

    public void setSourceEntity(String sourceEntity) {
        this.sourceEntity = sourceEntity;
    }
}
