/*
 * Wraps the list of balance queries that getRunningBalanceBatch fills in place and returns.
 */
package kd.tmc.fbp.common.bean;

import java.util.List;

/**
 * 批量查询流水余额的请求，查询后各业务余额填上金额返回
 */
public class ModelRequestBean {

    private List<BizBalanceModelBean> bizBeans;

    public List<BizBalanceModelBean> getBizBeans() {
        return bizBeans;
    }

    public void setBizBeans(List<BizBalanceModelBean> bizBeans) {
        this.bizBeans = bizBeans;
    }
}
