/*
 * Carries one balance query (balance type, account and currency) plus the summed amount that
 * BizBalanceModelHelper sets on it.
 */
package kd.tmc.fbp.common.bean;

import java.math.BigDecimal;

/**
 * 业务余额：余额类型、账户、币种及其金额
 */
public class BizBalanceModelBean {

    private String balanceType;

    private long accountId;

    private long currencyId;

    /**
     * Stays null until a BizBalanceModelHelper call fills it.
     */
    private BigDecimal amount;

    public String getBalanceType() {
        return balanceType;
    }

    public void setBalanceType(String balanceType) {
        this.balanceType = balanceType;
    }

    public long getAccountId() {
        return accountId;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    public long getCurrencyId() {
        return currencyId;
    }

    public void setCurrencyId(long currencyId) {
        this.currencyId = currencyId;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }
}
