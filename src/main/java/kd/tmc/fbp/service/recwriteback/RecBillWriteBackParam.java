/*
 * Carries the input for writing back a receipt bill: an operation string plus a nested RecBillInfo
 * with the bill's id, number, amounts, dates, source-bill references, fee and settlement number.
 * All setters except setDescription return the object they were called on, so calls can be
 * chained. The recBill field starts as an empty RecBillInfo, so getRecBill returns a usable object
 * until setPayBill replaces it.
 */
package kd.tmc.fbp.service.recwriteback;

import java.math.BigDecimal;
import java.util.Date;

/**
 * @Description 参数对象
 */
public class RecBillWriteBackParam {

    /** 操作 */
    private String operate;

    /**
     * Created up front so callers can fill it through getRecBill() without creating and setting
     * one first.
     */
    private RecBillInfo recBill = new RecBillInfo();

    public String getOperate() {
        return operate;
    }

    public RecBillWriteBackParam setOperate(String operate) {
        this.operate = operate;
        return this;
    }

    public RecBillInfo getRecBill() {
        return recBill;
    }

    /**
     * Replaces the whole nested object read by getRecBill; passing null makes getRecBill return
     * null.
     */
    public RecBillWriteBackParam setPayBill(RecBillInfo recBill) {
        this.recBill = recBill;
        return this;
    }

    /**
     * Plain holder of receipt-bill values; nothing is validated, so each field stays null until
     * set.
     */
    public static class RecBillInfo {

        private Long recBillId;
        private String recBillNo;
        private BigDecimal amount;

        /** 业务日期 */
        private Date bizDate;

        /** 来源单据 */
        private Long sourceBillId;
        private String sourceBillType;
        private String sourceBillNumber;

        private Long currencyId;
        private BigDecimal localamt;

        // 手续费
        private BigDecimal fee;

        /** 结算号 */
        private String settletNumber;

        /** 收款日期 */
        private Date payeeDate;
        
        private String description;

        /**
         * 收款金额：金额加手续费（无手续费时为金额）
         */
        public BigDecimal getRecAmount() {
            // Adds fee only when it is set: amount 100 and fee 2.5 give 102.5, and amount 100 with
            // no fee gives 100. amount must be set first, because it is dereferenced in both
            // branches.
            return fee != null ? amount.add(fee) : amount;
        }

        public Long getRecBillId() {
            return recBillId;
        }

        public RecBillInfo setRecBillId(Long recBillId) {
            this.recBillId = recBillId;
            return this;
        }

        public String getRecBillNo() {
            return recBillNo;
        }

        public RecBillInfo setRecBillNo(String recBillNo) {
            this.recBillNo = recBillNo;
            return this;
        }

        public BigDecimal getAmount() {
            return amount;
        }

        public RecBillInfo setAmount(BigDecimal amount) {
            this.amount = amount;
            return this;
        }

        public Date getBizDate() {
            return bizDate;
        }

        public RecBillInfo setBizDate(Date bizDate) {
            this.bizDate = bizDate;
            return this;
        }

        public Long getSourceBillId() {
            return sourceBillId;
        }

        public RecBillInfo setSourceBillId(Long sourceBillId) {
            this.sourceBillId = sourceBillId;
            return this;
        }

        public String getSourceBillType() {
            return sourceBillType;
        }

        public RecBillInfo setSourceBillType(String sourceBillType) {
            this.sourceBillType = sourceBillType;
            return this;
        }

        public String getSourceBillNumber() {
            return sourceBillNumber;
        }

        public RecBillInfo setSourceBillNumber(String sourceBillNumber) {
            this.sourceBillNumber = sourceBillNumber;
            return this;
        }

        public Long getCurrencyId() {
            return currencyId;
        }

        public RecBillInfo setCurrencyId(Long currencyId) {
            this.currencyId = currencyId;
            return this;
        }

        public BigDecimal getLocalamt() {
            return localamt;
        }

        public RecBillInfo setLocalamt(BigDecimal localamt) {
            this.localamt = localamt;
            return this;
        }

        public BigDecimal getFee() {
            return fee;
        }

        public RecBillInfo setFee(BigDecimal fee) {
            this.fee = fee;
            return this;
        }

        public String getSettletNumber() {
            return settletNumber;
        }

        public RecBillInfo setSettletNumber(String settletNumber) {
            this.settletNumber = settletNumber;
            return this;
        }

        public Date getPayeeDate() {
            return payeeDate;
        }

        public RecBillInfo setPayeeDate(Date payeeDate) {
            this.payeeDate = payeeDate;
            return this;
        }

		public String getDescription() {
			return description;
		}

		/**
		 * Returns void, unlike the other setters, so it cannot sit in the middle of a chained
		 * call.
		 */
		public void setDescription(String description) {
			this.description = description;
		}
        
    }
}
