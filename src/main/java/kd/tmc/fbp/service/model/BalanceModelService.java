/*
 * Thin service facade over BizBalanceModelHelper for balance queries by account and currency.
 * Every method passes its arguments straight to the helper method of the same name and returns
 * that result unchanged. The one exception is the batch query, which first turns its JSON argument
 * into a ModelRequestBean. The class holds no state, so calls can be made in any order.
 */
package kd.tmc.fbp.service.model;

import java.math.BigDecimal;
import java.util.Set;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.tmc.fbp.common.bean.BizBalanceModelBean;
import kd.tmc.fbp.common.bean.ModelRequestBean;
import kd.tmc.fbp.common.helper.BizBalanceModelHelper;

import org.apache.commons.lang3.tuple.Pair;

public class BalanceModelService {
	
	/**
	 * 查询流水余额
	 * @param balanceType 业务余额类型
	 * @param accountId					账户主键
	 * @param currencyId					币种主键
	 */
	public BizBalanceModelBean getRunningBalance(String balanceType, long accountId, long currencyId){
		return BizBalanceModelHelper.getRunningBalance(balanceType, accountId, currencyId);
	}

	/**
	 * 批量查询流水余额
	 *
	 * @param params 业务管控参数(JSON)
	 */
	public ModelRequestBean getRunningBalanceBatch(String params) throws Exception {
		// The JSON text must map onto ModelRequestBean. Any deserialization failure reaches the
		// caller through the declared throws Exception, before the helper is called.
		ModelRequestBean bizBeans = SerializationUtils.fromJsonString(params, ModelRequestBean.class);
		return BizBalanceModelHelper.getRunningBalanceBatch(bizBeans);
	}

	/**
	 * 查询余额别金额
	 * @param modelType 余额别编码 String
	 * @param accountId 银行账号主键 long
	 * @param currencyId 币种主键 long
	 */
	public BigDecimal getBalanceModelAmount(String modelType, String bizBill, String accountBankProp,
			String balanceType, long accountId, long currencyId){
		// Identifies the balance model by codes (model type, bill, bank property, balance type),
		// while the overload below identifies it by primary key.
		return BizBalanceModelHelper.getBalanceModelAmount(modelType, bizBill, accountBankProp, balanceType, accountId, currencyId);
	}

	/**
	 * 按余额别主键查询余额别金额
	 */
	public BigDecimal getBalanceModelAmount(Long modelId, long accountId, long currencyId, Long billId){
		// modelId and billId are boxed, so callers may pass null; how null is handled is left to
		// the helper.
		return BizBalanceModelHelper.getBalanceModelAmount(modelId, accountId, currencyId, billId);
	}

	/**
	 * 查询余额别条数
	 */
	public int getCountModelNum(Long countId, long accountId, long currencyId, Long billId){
		return BizBalanceModelHelper.getCountModelNum(countId, accountId, currencyId, billId);
	}

	/**
	 * 查询余额别主键集合及金额
	 */
	public Pair<Set<Long>, BigDecimal> getBalanceModelIdsAndAmount(Long modelId, long accountId, long currencyId){
		// Returns both the matched ids and the total amount in one Pair, so callers need not query
		// twice.
		return BizBalanceModelHelper.getBalanceModelIdsAndAmount(modelId, accountId, currencyId);
	}
	
}
