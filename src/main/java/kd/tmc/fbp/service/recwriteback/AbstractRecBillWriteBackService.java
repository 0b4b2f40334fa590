/*
 * Turns write-back requests about receipt bills into RecBillWriteBackParam objects and runs each
 * one against its source bill. execute takes a list of maps. Each map carries an "operation"
 * string and either an "info" DynamicObject holding the receipt bill or flat field values. Params
 * are built, then merged by source bill id, then dispatched in list order to a hook chosen by
 * operation. Subclasses supply the source bill, its currency and its receivable amount. The
 * default validate hooks call checkRecBill, which limits the requested amount to what other
 * receipt bills have not yet taken.
 */
package kd.tmc.fbp.service.recwriteback;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @Description 收款单回写基础业务类
 */
public abstract class AbstractRecBillWriteBackService implements IRecBillWriteBackService {

    protected static final Log logger = LogFactory.getLog(AbstractRecBillWriteBackService.class);
    /**
     * Resource project name passed to ResManager when loading the localized message templates.
     */
    private static final String TMC_FBP_MSERVICE = "tmc-fbp-mservice";
    /**
     * Entry-level field holding the source bill id of each receipt bill entry.
     */
    private static final String E_SOURCEBILLID = "e_sourcebillid";

    @Override
    public void execute(Object params) {
        // Any other argument type is ignored without a log entry; the cast is unchecked, so list
        // elements that are not maps fail only when first read.
        if (params instanceof List) {
            doExecute((List<Map<String, Object>>) params);
        }
    }

    private void doExecute(List<Map<String, Object>> params) {
        // A null or empty list is logged as an error and nothing is written back.
        if (EmptyUtil.isEmpty(params)) {
            logger.error("writeback param is empty");
            return;
        }
        doRecBillWriteBack(params);
    }

    private void doRecBillWriteBack(List<Map<String, Object>> params) {
        long startTime = System.currentTimeMillis();
        try {
            // Every request is converted before any write-back runs, so a malformed request (for
            // example a map without "operation") stops the whole batch before any source bill is
            // touched.
            List<RecBillWriteBackParam> writeBackParams = getRecBillWriteBackParams(params);
            logger.info("recbillwriteback start, recbill:{}", SerializationUtils.toJsonString(writeBackParams));
            mergeBySourceBillId(writeBackParams);
            // Params run one at a time in list order; an exception from one skips the rest, and
            // the finally block still logs the elapsed time.
            writeBackParams.forEach(this::doExecute);
        } finally {
            logger.info("recbillwriteback end, total time :{}ms", (System.currentTimeMillis() - startTime));
        }
    }

    private List<RecBillWriteBackParam> getRecBillWriteBackParams(List<Map<String, Object>> params) {
        List<RecBillWriteBackParam> writeBackParams = new ArrayList<>(10);
        for (Map<String, Object> param : params) {
            String operate = param.get("operation").toString();
            DynamicObject info = (DynamicObject) param.get("info");
            // Without an "info" bill object, the map itself holds the field values (sourcepk,
            // targetpk, amount and so on) and gets the map-based builder.
            if (info == null) {
                writeBackParams.addAll(buildWriteBackParams(operate, param));
                continue;
            }
            writeBackParams.addAll(buildWriteBackParams(operate, info));
        }
        return writeBackParams;
    }

    /**
     * 根据来源单据id合并回写参数
     * @param writeBackParams 回写参数
     */
    protected void mergeBySourceBillId(List<RecBillWriteBackParam> writeBackParams) {
        Map<Long, RecBillWriteBackParam> writeBackParamMap = new HashMap<>(writeBackParams.size());
        // Walks backwards so the param kept for each source id is its last occurrence, and
        // remove(i) only shifts elements already visited. Example: A(source 5, amount 100, fee 2),
        // B(source 7), C(source 5, amount 30, fee 1) gives [B, C] with C at amount 130 and fee 3.
        for (int i = writeBackParams.size() - 1; i >= 0; i--) {
            RecBillWriteBackParam writeBackParam = writeBackParams.get(i);
            RecBillWriteBackParam.RecBillInfo recBill = writeBackParam.getRecBill();
            Long sourceBillId = recBill.getSourceBillId();
            // Params without a source bill id are never merged and stay in the list as they are.
            if (EmptyUtil.isEmpty(sourceBillId)) {
                continue;
            }
            if (!writeBackParamMap.containsKey(sourceBillId)) {
                writeBackParamMap.put(sourceBillId, writeBackParam);
                continue;
            } else {
                // Only amount and fee are summed; the kept param's other fields, including local
                // amount, operation and receipt bill id, stay as they were.
                RecBillWriteBackParam.RecBillInfo keptRecBill = writeBackParamMap.get(sourceBillId).getRecBill();
                // 同来源的合并金额
                keptRecBill.setAmount(keptRecBill.getAmount().add(recBill.getAmount()));
                keptRecBill.setFee(keptRecBill.getFee().add(recBill.getFee()));
                writeBackParams.remove(i);
            }
        }
    }

    private List<RecBillWriteBackParam> buildWriteBackParams(String operate, DynamicObject info) {
        List<RecBillWriteBackParam> writeBackParams = new ArrayList<>(10);
        DynamicObjectCollection entrys = info.getDynamicObjectCollection("entry");
        // The grouping is used only to count distinct source bill ids among the entries.
        Map<Long, List<DynamicObject>> entryMap = entrys.stream().collect(Collectors.groupingBy(e -> e.getLong(E_SOURCEBILLID)));
        // 收款单分录存在多个来源单据id时
        // 拆分收款单，保证一个明细行对应一条回写参数
        if (entryMap.size() > 1) {
            // Each split param takes its amount and local amount from its own entry. The other
            // fields come from the header, and the source bill number is cleared. The header fee
            // goes to the first split param only, the others carry zero.
            for (DynamicObject entry : entrys) {
                // The loop runs over entries, not groups, so two entries sharing a source id yield
                // two params; mergeBySourceBillId later adds them together.
                RecBillWriteBackParam writeBackParam = buildWriteBackParam(operate, info);
                writeBackParam.getRecBill()
                        .setSourceBillId(entry.getLong(E_SOURCEBILLID))
                        .setSourceBillNumber(null)
                        .setAmount(entry.getBigDecimal("e_actamt"))
                        .setLocalamt(entry.getBigDecimal("e_localamt"))
                        .setFee(writeBackParams.isEmpty() ? info.getBigDecimal("fee") : BigDecimal.ZERO);
                writeBackParams.add(writeBackParam);
            }
        } else {
            // Zero or one distinct source id among the entries: a single param carrying the header
            // amount actrecamt and the header source bill number.
            RecBillWriteBackParam writeBackParam = buildWriteBackParam(operate, info);
            // The header source id is the default; a positive id on the first entry replaces it.
            // Example: header 11 with first entry 22 gives 22; with first entry 0 it stays 11.
            long sourcebillid = info.getLong("sourcebillid");
            if (!entrys.isEmpty()) {
                DynamicObject entry = entrys.get(0);
                if (entry.getLong(E_SOURCEBILLID) > 0) {
                    sourcebillid = entry.getLong(E_SOURCEBILLID);
                }
            }
            writeBackParam.getRecBill()
                    .setSourceBillId(sourcebillid)
                    .setSourceBillNumber(info.getString("sourcebillnumber"))
                    .setAmount(info.getBigDecimal("actrecamt"))
                    .setLocalamt(info.getBigDecimal("localamt"));
            writeBackParams.add(writeBackParam);
        }
        return writeBackParams;
    }

    private List<RecBillWriteBackParam> buildWriteBackParams(String operate, Map<String, Object> applyMap) {
        RecBillWriteBackParam writeBackParam = new RecBillWriteBackParam();
        writeBackParam.setOperate(operate);
        RecBillWriteBackParam.RecBillInfo recBill = writeBackParam.getRecBill();
        // "sourcepk" takes precedence over "sourcebillid". Both are cast to Long, so a value
        // stored as another numeric type throws ClassCastException.
        Long sourceBillId = (Long) applyMap.get("sourcepk");
        if (EmptyUtil.isEmpty(sourceBillId)) {
            sourceBillId = (Long) applyMap.get("sourcebillid");
        }
        recBill
                .setRecBillId((Long) applyMap.get("targetpk"))
                .setRecBillNo((String) applyMap.get("targetbillno"))
                .setSourceBillId(sourceBillId)
                .setSourceBillType((String) applyMap.get("sourceentity"))
                .setSourceBillNumber(null)
                .setAmount((BigDecimal) applyMap.get("amount"))
                .setBizDate((Date) applyMap.get("bizdate"))
                .setCurrencyId((Long) applyMap.get("currencypk"))
                .setFee((BigDecimal) applyMap.get("fee"))
                .setSettletNumber((String) applyMap.get("settletnumber"))
                .setPayeeDate((Date) applyMap.get("payeedate"))
                .setDescription((String) applyMap.get("txt_description"));
        // When the map names no source bill, the stored cas_recbill record with id "targetpk"
        // supplies the source id, type and number.
        if (EmptyUtil.isEmpty(recBill.getSourceBillId())) {
            DynamicObject receiveBill = QueryServiceHelper.queryOne("cas_recbill", "sourcebillid,sourcebilltype,sourcebillnumber",
                    new QFilter("id", "=", recBill.getRecBillId()).toArray());
            recBill.setSourceBillId(receiveBill.getLong("sourcebillid"));
            recBill.setSourceBillType(receiveBill.getString("sourcebilltype"));
            recBill.setSourceBillNumber(receiveBill.getString("sourcebillnumber"));
        }
        // The map form always yields exactly one param; the caller copies it into its own list
        // with addAll.
        return Collections.singletonList(writeBackParam);
    }

    /**
     * Fills the header fields that split and unsplit params share. Source bill id, source number
     * and amount are set by the callers afterwards.
     */
    private RecBillWriteBackParam buildWriteBackParam(String operate, DynamicObject info) {
        RecBillWriteBackParam param = new RecBillWriteBackParam();
        param.setOperate(operate);
        RecBillWriteBackParam.RecBillInfo recBill = param.getRecBill();
        recBill
                .setRecBillId(info.getLong("id"))
                .setRecBillNo(info.getString("billno"))
                .setSourceBillType(info.getString("sourcebilltype"))
                .setBizDate(info.getDate("bizdate"))
                .setCurrencyId(info.getLong("currency.id"))
                .setSettletNumber(info.getString("settletnumber"))
                .setPayeeDate(info.getDate("payeedate"))
                .setLocalamt(info.getBigDecimal("localamt"))
                .setFee(info.getBigDecimal("fee"))
                .setDescription(info.getString("txt_description"));
        return param;
    }

    /**
     * 根据回写参数对来源单据进行回写
     * @param param 回写参数
     */
    protected void doExecute(RecBillWriteBackParam param) {
        // The source bill is fetched before dispatch for every operation, including those whose
        // default hook does nothing.
        DynamicObject sourceBill = getSourceBill(param);
        // An operation string that matches no constant returns null here and goes to
        // doOtherExecute.
        RecBillWriteBackOperateEnum operateEnum = RecBillWriteBackOperateEnum.getByValue(param.getOperate());
        if(operateEnum == null){
            doOtherExecute(param, sourceBill);
            return;
        }
        switch (operateEnum) {
            case SAVE:
                doSaveExecute(param, sourceBill);
                break;
            case SUBMIT:
                doSubmitExecute(param, sourceBill);
                break;
            case AUDIT:
                doAuditExecute(param, sourceBill);
                break;
            case RECEIVE:
                doReceiveExecute(param, sourceBill);
                break;
            case CANCELRECEIVE:
                doCancelReceiveExecute(param, sourceBill);
                break;
            case DELETE:
                doDeleteExecute(param, sourceBill);
                break;
            case SAVEVALIDATE:
                doSaveValidateExecute(param, sourceBill);
                break;
            case SUBMITVALIDATE:
                doSubmitValidateExecute(param, sourceBill);
                break;
            case AUDITVALIDATE:
                doAuditValidateExecute(param, sourceBill);
                break;
            case RECSUREVALIDATE:
                doRecSureValidateExecute(param, sourceBill);
                break;
            case CANCELRECEIVEVALIDATE:
                doCancelReceiveValidateExecute(param, sourceBill);
                break;
            default:
                doOtherExecute(param, sourceBill);
                break;
        }
    }

    /**
     * Save and submit delegate to their validate hooks, so overriding only a validate hook also
     * changes what save or submit does.
     */
    protected void doSaveExecute(RecBillWriteBackParam param, DynamicObject sourceBill){
        doSaveValidateExecute(param, sourceBill);
    }

    protected void doSubmitExecute(RecBillWriteBackParam param, DynamicObject sourceBill){
        doSubmitValidateExecute(param, sourceBill);
    }

    /**
     * The audit, cancel-receive, delete, other and cancel-receive-validate hooks do nothing by
     * default and are left for subclasses to fill in.
     */
    protected void doAuditExecute(RecBillWriteBackParam param, DynamicObject sourceBill){
    }

    /**
     * Receive runs the same amount and currency check as the validate hooks.
     */
    protected void doReceiveExecute(RecBillWriteBackParam param, DynamicObject sourceBill){
        checkRecBill(param, sourceBill);
    }

    protected void doCancelReceiveExecute(RecBillWriteBackParam param, DynamicObject sourceBill){
    }

    protected void doDeleteExecute(RecBillWriteBackParam param, DynamicObject sourceBill){
    }

    protected void doOtherExecute(RecBillWriteBackParam param, DynamicObject sourceBill){
    }

    protected void doSaveValidateExecute(RecBillWriteBackParam param, DynamicObject sourceBill){
        checkRecBill(param, sourceBill);
    }

    protected void doSubmitValidateExecute(RecBillWriteBackParam param, DynamicObject sourceBill){
        checkRecBill(param, sourceBill);
    }

    protected void doAuditValidateExecute(RecBillWriteBackParam param, DynamicObject sourceBill){
        checkRecBill(param, sourceBill);
    }

    protected void doRecSureValidateExecute(RecBillWriteBackParam param, DynamicObject sourceBill){
        checkRecBill(param, sourceBill);
    }

    protected void doCancelReceiveValidateExecute(RecBillWriteBackParam param, DynamicObject sourceBill){
    }

    /**
     * 获取来源单据
     * @param param 回写参数
     * @return 来源单据动态对象
     */
    protected abstract DynamicObject getSourceBill(RecBillWriteBackParam param);

    /**
     * 获取来源单据币别id
     * @param sourceBill 来源单据
     * @return 币别id
     */
    protected abstract Long getSourceBillCurrencyId(RecBillWriteBackParam param, DynamicObject sourceBill);

    /**
     * 获取来源单据的收款金额
     * @param sourceBill 来源单据
     * @return 收款金额
     */
    protected abstract BigDecimal getSourceBillRecAmount(RecBillWriteBackParam param, DynamicObject sourceBill);

    /**
     * 获取来源单的收款单
     * @param sourceBill 来源单据
     * @param excludeRecbillId 排除的收款单id
     */
    protected DynamicObjectCollection getRecBillBySourceBill(DynamicObject sourceBill, String selectProps, Long excludeRecbillId) {
        // Finds receipt bills whose sourcebillid equals the source bill's id, leaving out those
        // with billstatus "G".
        QFilter filter = new QFilter("sourcebillid", "=", sourceBill.get("id")).and("billstatus", "!=", "G");
        // A null or empty exclude id leaves every matching receipt bill in the result.
        if (EmptyUtil.isNoEmpty(excludeRecbillId)) {
            filter = filter.and("id", "!=", excludeRecbillId);
        }
        return QueryServiceHelper.query("cas_recbill", selectProps, filter.toArray(), "createtime desc");
    }

    /**
     * 获取来源单的收款单
     * @param sourceBill 来源单据
     * @param excludeRecbillId 排除的收款单id
     */
    protected DynamicObjectCollection getRecBillBySourceBill(DynamicObject sourceBill, Long excludeRecbillId) {
        // Selects the fields getSourceBillLockRecAmount reads (actrecamt and fee) plus id and
        // billno.
        return getRecBillBySourceBill(sourceBill, "id,billno,actrecamt,fee", excludeRecbillId);
    }

    /**
     * 获取来源单据的源单关联的某个收款单外的收款单的收款锁定金额
     * @param sourceBill 来源单据
     * @param recbillId 收款单id
     * @return 已锁定的收款金额
     */
    protected BigDecimal getSourceBillLockRecAmount(DynamicObject sourceBill, Long recbillId) {
        DynamicObjectCollection recBills = getRecBillBySourceBill(sourceBill, recbillId);
        // Sums actrecamt plus fee over the other receipt bills; none gives zero. Example: (100 +
        // 2) and (50 + 0) lock 152.
        return recBills.stream().map(p -> p.getBigDecimal("actrecamt").add(p.getBigDecimal("fee"))).reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    /**
     * 获取来源单据单据编号
     * @param sourceBill 来源单据
     * @return 单据编号
     */
    protected String getSourceBillNo(DynamicObject sourceBill) {
        return sourceBill.getString("billno");
    }

    /**
     * 检查收款单
     * @param param 操作参数
     * @param sourceBill 来源单据
     */
    protected void checkRecBill(RecBillWriteBackParam param, DynamicObject sourceBill) {
        String operate = RecBillWriteBackOperateEnum.getName(param.getOperate());
        // Resolved before the null check so the "does not exist" message can name the type; for a
        // null source bill it comes from the param's source bill type.
        String entityName = getEntityName(param, sourceBill);
        if (sourceBill == null) {
            throw new KDBizException(loadKDString("%1$s失败: %2$s单据不存在。", "AbstractRecBillWriteBackService_01", operate, entityName));
        }

        RecBillWriteBackParam.RecBillInfo recBillInfo = param.getRecBill();
        BigDecimal recAmount = recBillInfo.getRecAmount();
        // 收款金额必须大于0
        if (recAmount.compareTo(BigDecimal.ZERO) <= 0) {
            throw new KDBizException(loadKDString("%s失败: 不允许收款单分录行金额小于等于0。", "AbstractRecBillWriteBackService_02", operate));
        }

        Long currencyId = getSourceBillCurrencyId(param, sourceBill);
        BigDecimal billRecAmount = getSourceBillRecAmount(param, sourceBill);
        // 获取除收款单本身其他收款单已锁定的收款金额
        BigDecimal lockRecAmount = getSourceBillLockRecAmount(sourceBill, recBillInfo.getRecBillId());
        // 可收款金额
        BigDecimal canRecAmount = billRecAmount.subtract(lockRecAmount);
        canRecAmount = canRecAmount.compareTo(BigDecimal.ZERO) < 0 ? BigDecimal.ZERO : canRecAmount;
        String sourceBillNo = getSourceBillNo(sourceBill);
        // Messages accumulate so an amount failure and a currency mismatch are reported together
        // in one exception, separated by a newline.
        StringBuilder sb = new StringBuilder();
        //实收金额大于可收款金额
        if (recAmount.compareTo(canRecAmount) > 0) {
            // Precision is read only on the failure path and is used to format both amounts with
            // HALF_UP. Example: precision 2 shows 80.005 as 80.01.
            int curPrecision = getCurPrecision(currencyId);
            sb.append(loadKDString("%1$s失败: 应收金额[%2$s]超过%3$s单据的源单[%4$s]可收款金额[%5$s]。", "AbstractRecBillWriteBackService_03",
                    operate, recAmount.setScale(curPrecision, RoundingMode.HALF_UP).toPlainString(), entityName, sourceBillNo,
                    canRecAmount.setScale(curPrecision, RoundingMode.HALF_UP).toPlainString()));
        }
        // A receipt bill in a different currency from the source bill fails even when the amount
        // fits.
        if (recBillInfo.getCurrencyId().compareTo(currencyId) != 0) {
            if (sb.length() > 0) {
                sb.append("\n");
            }
            sb.append(loadKDString("%1$s失败: 收款单的收款币种不等于%2$s单据的源单[%3$s]的币种。", "AbstractRecBillWriteBackService_04", operate,
                    entityName, sourceBillNo));
        }
        if (sb.length() > 0) {
            throw new KDBizException(sb.toString());
        }
    }

    private String loadKDString(String description, String resourceID, Object... args) {
        // The localized template is loaded first, then filled with String.format; the templates
        // use positional placeholders such as %1$s.
        return String.format(ResManager.loadKDString(description, resourceID, TMC_FBP_MSERVICE), args);
    }

    private String getEntityName(RecBillWriteBackParam param, DynamicObject sourceBill) {
        IDataEntityType dataEntityType;
        // If the source bill is null or its runtime type is named "PlainObject", the display name
        // is looked up from the metadata of the param's source bill type.
        if (sourceBill == null || sourceBill.getDataEntityType().getName().equals("PlainObject")) {
            dataEntityType = MetadataServiceHelper.getDataEntityType(param.getRecBill().getSourceBillType());
        } else {
            dataEntityType = sourceBill.getDataEntityType();
        }
        return dataEntityType.getDisplayName().toString();
    }

    protected void DBTxBizUpdate(DynamicObject sourceBill) {
        // requiresNew runs the update in its own transaction, apart from the caller's. On failure
        // it logs, marks rollback and rethrows, and try-with-resources closes the handle.
        try (TXHandle handle = TX.requiresNew()) {
            try {
                SaveServiceHelper.update(sourceBill);
            } catch (Exception e) {
                logger.error(e);
                handle.markRollback();
                throw e;
            }
        }
    }

    protected void DBTxBizSave(DynamicObject sourceBill) {
        try (TXHandle handle = TX.requiresNew()) {
            try {
                // Same pattern as DBTxBizUpdate but with save; it catches any Throwable and
                // rethrows without logging.
                SaveServiceHelper.save(new DynamicObject[]{sourceBill});
            } catch (Throwable e) {
                handle.markRollback();
                throw e;
            }
        }
    }

    /**
     * 币别金额精度
     * @param currencyId 币别id
     * @return 金额精度
     */
    private int getCurPrecision(Long currencyId) {
        // Reads the currency's amtprecision through TmcDataServiceHelper's cache lookup on
        // bd_currency.
        DynamicObject currency = TmcDataServiceHelper.loadSingleFromCache(currencyId, "bd_currency", "amtprecision");
        return currency.getInt("amtprecision");
    }
}
