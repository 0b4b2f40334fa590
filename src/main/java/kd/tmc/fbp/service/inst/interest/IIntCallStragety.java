package kd.tmc.fbp.service.inst.interest;

import kd.tmc.fbp.common.model.interest.IntBillInfo;
import kd.tmc.fbp.common.model.interest.IntCalRequest;

/**
 * 计息策略
 */
public interface IIntCallStragety {

    /**
     * 按计息申请计算利息，生成计息单
     */
    IntBillInfo callInt(IntCalRequest request);
}
