/*
 * Carries the operation and pay bill data for a write-back call. An outer object holds the
 * operation value string and a nested PayBillInfo. Every setter returns its own object, so a
 * parameter can be built in one chained expression and then read by getters.
 */
package kd.tmc.fbp.service.paywriteback;

import java.math.BigDecimal;
import java.util.Date;

public class PayBillWriteBackParam {
	
	/**
	 * Holds a raw value string such as those defined by PayBillWriteBackOperateEnum; nothing here
	 * checks it.
	 */
	private String operate;
	/**
	 * Created eagerly, so getPayBill returns a usable object unless setPayBill is given null.
	 */
	private PayBillInfo payBill = new PayBillInfo();

	public String getOperate() {
		return operate;
	}
	
	/**
	 * Returns this so the call can be chained with setPayBill.
	 */
	public PayBillWriteBackParam setOperate(String operate) {
		this.operate = operate;
		return this;
	}
	
	public PayBillInfo getPayBill() {
		return payBill;
	}
	
	public PayBillWriteBackParam setPayBill(PayBillInfo payBill) {
		this.payBill = payBill;
		return this;
	}

	/**
	 * Holds the pay bill fields as one mutable bean. Most getters return the stored value as is,
	 * so unset object fields read as null.
	 */
	public static class PayBillInfo {
		
		private Long payBillId;
		private String payBillNo;
		private BigDecimal amount;
		private Date bizDate;
		private Long sourceBillId;
		private Long sourceBillEntryId;
		private String sourceBillType;
		private String sourceBillNumber;
		/**
		 * Defaults to false. Its accessors are isDiffCur and setDiffCur, so bean tools see the
		 * property as diffCur.
		 */
		private boolean isDiffCur;
		private BigDecimal dpAmt;
		private Long currencypk;
		private Long dpcurrency;
		//结算号
		private String settletNumber;
		//付款日期
		private Date payDate;
		//协议汇率
		private BigDecimal agreedrate;
		//描述
		private String description;
		//已退款金额
		private BigDecimal refundamt;
		//退款未退金额
		private BigDecimal remainRefundAmt = BigDecimal.ZERO;
		//退款备注
		private String refundDesc;
		//支付标识
		private Long paymentidentify;
		//结算标识
		private String settleTag;
		/**
		 * Defaults to false. Its accessors are isCommitBe and setCommitBe.
		 */
		private boolean isCommitBe = false;

		//银行返回信息
		private String bankReturnMsg;
		
		public String getSettleTag() {
			return settleTag;
		}

		public PayBillInfo setSettleTag(String settleTag) {
			this.settleTag = settleTag;
			return this;
		}

		public Long getPaymentidentify() {
			return paymentidentify;
		}

		public PayBillInfo setPaymentidentify(Long paymentidentify) {
			this.paymentidentify = paymentidentify;
			return this;
		}

		public BigDecimal getRefundamt() {
			// A null field reads as zero, so callers can do arithmetic without checking: after
			// setRefundamt(null), getRefundamt().add(BigDecimal.TEN) gives 10.
			return refundamt != null ? refundamt : BigDecimal.ZERO;
		}

		public PayBillInfo setRefundamt(BigDecimal refundamt) {
			this.refundamt = refundamt;
			return this;
		}

		public BigDecimal getRemainRefundAmt() {
			// Guards against null, because the setter can overwrite the zero default with null.
			return remainRefundAmt != null ? remainRefundAmt : BigDecimal.ZERO;
		}

		public PayBillInfo setRemainRefundAmt(BigDecimal remainRefundAmt) {
			this.remainRefundAmt = remainRefundAmt;
			return this;
		}

		public String getRefundDesc() {
			return refundDesc;
		}

		public PayBillInfo setRefundDesc(String refundDesc) {
			this.refundDesc = refundDesc;
			return this;
		}

		public String getDescription() {
			return description;
		}

		public PayBillInfo setDescription(String description) {
			this.description = description;
			return this;
		}
		
		public BigDecimal getAgreedrate() {
			return agreedrate;
		}

		public PayBillInfo setAgreedrate(BigDecimal agreedrate) {
			this.agreedrate = agreedrate;
			return this;
		}

		public Date getPayDate() {
			return payDate;
		}
		
		public PayBillInfo setPayDate(Date payDate) {
			this.payDate = payDate;
			return this;
		}
		
		public String getSettletNumber() {
			return settletNumber;
		}

		public PayBillInfo setSettletNumber(String settletNumber) {
			this.settletNumber = settletNumber;
			return this;
		}

		public Long getPayBillId() {
			return payBillId;
		}
		
		public PayBillInfo setPayBillId(Long payBillId) {
			this.payBillId = payBillId;
			return this;
		}
		
		public String getPayBillNo() {
			return payBillNo;
		}
		
		public PayBillInfo setPayBillNo(String payBillNo) {
			this.payBillNo = payBillNo;
			return this;
		}
		
		public BigDecimal getAmount() {
			return amount;
		}
		
		public PayBillInfo setAmount(BigDecimal amount) {
			this.amount = amount;
			return this;
		}
		
		public Date getBizDate() {
			return bizDate;
		}
		
		public PayBillInfo setBizDate(Date bizDate) {
			this.bizDate = bizDate;
			return this;
		}
		
		public Long getSourceBillId() {
			return sourceBillId;
		}
		
		public PayBillInfo setSourceBillId(Long sourceBillId) {
			this.sourceBillId = sourceBillId;
			return this;
		}
		
		public Long getSourceBillEntryId() {
			return sourceBillEntryId;
		}
		
		public PayBillInfo setSourceBillEntryId(Long sourceBillEntryId) {
			this.sourceBillEntryId = sourceBillEntryId;
			return this;
		}
		
		public String getSourceBillType() {
			return sourceBillType;
		}
		
		public PayBillInfo setSourceBillType(String sourceBillType) {
			this.sourceBillType = sourceBillType;
			return this;
		}
		
		public String getSourceBillNumber() {
			return sourceBillNumber;
		}
		
		public PayBillInfo setSourceBillNumber(String sourceBillNumber) {
			this.sourceBillNumber = sourceBillNumber;
			return this;
		}
		
		public boolean isDiffCur() {
			return isDiffCur;
		}
		
		/**
		 * Assigns without this because the parameter name differs from the field name.
		 */
		public PayBillInfo setDiffCur(boolean diffCur) {
			isDiffCur = diffCur;
			return this;
		}
		
		public BigDecimal getDpAmt() {
			return dpAmt;
		}
		
		public PayBillInfo setDpAmt(BigDecimal dpAmt) {
			this.dpAmt = dpAmt;
			return this;
		}
		
		public Long getCurrencypk() {
			return currencypk;
		}
		
		public PayBillInfo setCurrencypk(Long currencypk) {
			this.currencypk = currencypk;
			return this;
		}
		
		public Long getDpcurrency() {
			return dpcurrency;
		}
		
		public PayBillInfo setDpcurrency(Long dpcurrency) {
			this.dpcurrency = dpcurrency;
			return this;
		}

		public boolean isCommitBe() {
			return isCommitBe;
		}

		public PayBillInfo setCommitBe(boolean commitBe) {
			isCommitBe = commitBe;
			return this;
		}

		public String getBankReturnMsg() {
			return bankReturnMsg;
		}

		public PayBillInfo setBankReturnMsg(String bankReturnMsg) {
			this.bankReturnMsg = bankReturnMsg;
			return this;
		}
	}

}
