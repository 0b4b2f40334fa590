package kd.tmc.fbp.service.recwriteback;

/**
 * @Description 收款单回写接口
 */
public interface IRecBillWriteBackService {

    /**
     * 收款单回写
     * @param params 参数: 操作 + 收款单
     */
    void execute(Object params);
}
