/*
 * Sums bill amounts for one account and currency as defined by fbd_balancemodel records, whose
 * entryentity rows each name a bill entity and the fields holding its account, currency and
 * amount. Every public method goes through queryBills, which loads the matching models and queries
 * each listed entity for bills with the given account and currency. queryBills returns id and
 * amount rows, which sumAmount adds up or which are counted. The public methods differ in how
 * models are selected (by balance type, by number and balance type, or by id). They also differ in
 * whether an entity, an account field or a single bill id narrows the query.
 */
package kd.tmc.fbp.common.helper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.bean.BizBalanceModelBean;
import kd.tmc.fbp.common.bean.ModelRequestBean;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 余额别：按余额别分录所列单据（单据实体及其账户、币种、金额字段）汇总某账户某币种的单据金额与条数
 */
public class BizBalanceModelHelper {

    private static final String BALANCE_MODEL = "fbd_balancemodel";

    /**
     * 流水余额：该余额类型下所有余额别的金额之和
     */
    public static BizBalanceModelBean getRunningBalance(String balanceType, long accountId, long currencyId) {
        // The returned bean repeats the query values and carries the sum over every model of that
        // balance type.
        BizBalanceModelBean bean = new BizBalanceModelBean();
        bean.setBalanceType(balanceType);
        bean.setAccountId(accountId);
        bean.setCurrencyId(currencyId);
        bean.setAmount(getRunningAmount(balanceType, accountId, currencyId));
        return bean;
    }

    /**
     * 批量流水余额：为请求中的每个业务余额填上金额
     */
    public static ModelRequestBean getRunningBalanceBatch(ModelRequestBean bizBeans) {
        // The request's beans are updated in place, and the same request object is returned.
        for (BizBalanceModelBean bean : bizBeans.getBizBeans()) {
            bean.setAmount(getRunningAmount(bean.getBalanceType(), bean.getAccountId(), bean.getCurrencyId()));
        }
        return bizBeans;
    }

    /**
     * 按余额别编码和余额类型取余额别，只汇总其中 bizBill 单据，账户取调用方指定的字段
     */
    public static BigDecimal getBalanceModelAmount(String modelType, String bizBill, String accountBankProp,
            String balanceType, long accountId, long currencyId) {
        // modelType is matched against the model number, and both conditions must hold.
        QFilter modelFilter = new QFilter("number", "=", modelType).and("balancetype", "=", balanceType);
        return sumAmount(queryBills(modelFilter, bizBill, accountBankProp, accountId, currencyId, null));
    }

    /**
     * 按余额别主键汇总金额，billId 不为空时不计该单据
     */
    public static BigDecimal getBalanceModelAmount(Long modelId, long accountId, long currencyId, Long billId) {
        return sumAmount(queryBills(new QFilter("id", "=", modelId), null, null, accountId, currencyId, billId));
    }

    /**
     * 按余额别主键统计单据条数，billId 不为空时不计该单据
     */
    public static int getCountModelNum(Long countId, long accountId, long currencyId, Long billId) {
        // Counts the returned rows across every entry row, so an entity listed in two entry rows
        // has its bills counted twice.
        return queryBills(new QFilter("id", "=", countId), null, null, accountId, currencyId, billId).size();
    }

    /**
     * 按余额别主键取单据主键集合及金额
     */
    public static Pair<Set<Long>, BigDecimal> getBalanceModelIdsAndAmount(Long modelId, long accountId, long currencyId) {
        List<DynamicObject> bills = queryBills(new QFilter("id", "=", modelId), null, null, accountId, currencyId, null);
        // The id set drops duplicate ids while the amount still adds every row, so the set can be
        // smaller than the number of rows summed.
        Set<Long> ids = new HashSet<>(bills.size());
        for (DynamicObject bill : bills) {
            ids.add(bill.getLong("id"));
        }
        return Pair.of(ids, sumAmount(bills));
    }

    private static BigDecimal getRunningAmount(String balanceType, long accountId, long currencyId) {
        return sumAmount(queryBills(new QFilter("balancetype", "=", balanceType), null, null, accountId, currencyId, null));
    }

    /**
     * 查出余额别所列、账户和币种相符的单据（id, amount），bizBill 不为空时只查该单据的分录行
     */
    private static List<DynamicObject> queryBills(QFilter modelFilter, String bizBill, String accountProp,
            long accountId, long currencyId, Long billId) {
        List<DynamicObject> bills = new ArrayList<>();
        DynamicObject[] models = TmcDataServiceHelper.load(BALANCE_MODEL, "id,entryentity", modelFilter.toArray());
        for (DynamicObject model : models) {
            for (DynamicObject row : model.getDynamicObjectCollection("entryentity")) {
                String entity = row.getString("bizbill");
                // With bizBill set, entry rows for other entities are skipped; with bizBill null,
                // every entry row is queried.
                if (bizBill != null && !bizBill.equals(entity)) {
                    continue;
                }
                // A caller-given account field replaces the entry row's account field; the
                // currency field always comes from the entry row.
                QFilter filter = new QFilter(accountProp != null ? accountProp : row.getString("accountprop"), "=", accountId)
                        .and(row.getString("currencyprop"), "=", currencyId);
                if (billId != null) {
                    // When billId is given, that one bill is left out of every entity's query.
                    filter.and("id", "!=", billId);
                }
                // The amount field is aliased to amount, so sumAmount reads the same column
                // whatever the entity's own field is called.
                bills.addAll(QueryServiceHelper.query(entity, "id," + row.getString("amountprop") + " as amount",
                        filter.toArray()));
            }
        }
        return bills;
    }

    private static BigDecimal sumAmount(List<DynamicObject> bills) {
        // No models or no matching bills give a sum of zero.
        BigDecimal amount = BigDecimal.ZERO;
        for (DynamicObject bill : bills) {
            amount = amount.add(bill.getBigDecimal("amount"));
        }
        return amount;
    }
}
