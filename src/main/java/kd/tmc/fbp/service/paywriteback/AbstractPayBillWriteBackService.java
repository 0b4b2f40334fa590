/*
 * Feeds pay-bill write-back requests into a source-bill service: a list of maps, a refund or
 * renote parameter object, or a single map becomes a list of maps, then PayBillWriteBackParam
 * items, which are merged by source bill id, checked for empty source ids and dispatched by
 * operate to overridable hooks. Subclasses say how to load a source bill and read its currency and
 * payable amount. Default hooks do nothing, refuse refund and cancel operations, or check amount
 * and currency against the payable amount less what other cas_paybill records hold. Default renote
 * and delete hooks keep pay bill ids in a shared cache per source bill type.
 */
package kd.tmc.fbp.service.paywriteback;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.cache.DistributeSessionlessCache;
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
import kd.fi.cas.refund.RefundEntryInfo;
import kd.fi.cas.refund.RefundPayBillInfo;
import kd.fi.cas.refund.RefundRenoteOrCancelParam;
import kd.fi.cas.refund.SourceBillInfo;
import kd.tmc.fbp.common.helper.TmcCacheHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 付款单回写抽象类
 */
public abstract class AbstractPayBillWriteBackService implements IPayBillWriteBackService {

    private static final Log logger = LogFactory.getLog(AbstractPayBillWriteBackService.class);
    // 资源项标识
    private static final String TMC_FBP_MSERVICE = "tmc-fbp-mservice";
    // 加载字段
    private static final String SELECT_FIELDS = "id,billno,actpayamt,entry.e_sourcebillid,entry.e_actamt";
    // 明细源单ID字段
    private static final String ENTRY_E_SOURCEBILLID = "entry.e_sourcebillid";
    // 明细源单ID字段
    private static final String E_SOURCEBILLID = "e_sourcebillid";
    // 头表源单ID的部分单据实体
    private static final Set<String> HEAD_SOURCEBILLID_ENTITYS = new HashSet<>(Arrays.asList(
            "fbd_suretybill",
            "fbd_suretyreleasebill",
            "fbd_surety_append",
            "lc_buyerint",
            "tm_rateswap",
            "tm_structdeposit",
            "tm_bond",
            "tm_bond_float",
            "tm_forex_options",
            "tm_bond_fix",
            "tm_businessbill"
    ));

    /**
     * 方法入口
     * @param params 参数
     */
    @Override
    public void execute(Object params){
        // The List check comes before the Map check. Any other argument type, including null,
        // falls through all three branches and is ignored without logging.
        if(params instanceof List){
            // 付款单主动更新给源单接口
            doExecute((List<Map<String,Object>>)params);
        }else if(params instanceof RefundRenoteOrCancelParam){
            // 直接提交给源单接口
            doExecute((RefundRenoteOrCancelParam)params);
        }else if(params instanceof Map){
            // 直接提交给源单接口
            doExecute((Map<String,Object>)params);
        }
    }

    /**
     * 参数集合方式，付款单主动更新给源单接口
     * @param params 参数
     */
    private void doExecute(List<Map<String,Object>> params){
        // A null or empty list is logged and dropped here, so neither the entry check nor any
        // write-back runs.
        if(EmptyUtil.isEmpty(params)){
            logger.error("paybillwriteback in param empty");
            return;
        }
        // The entry check runs before the maps are converted. A save or submit validation that
        // alters source ids is therefore rejected before any hook loads the source bill.
        checkEntryChange(params);
        // 调用回写接口执行具体的方法
        doPayBillWriteBack(params);
    }

    /**
     * 保存、提交校验不允许删除明细分录行，不允许修改源单ID
     * @param params 参数
     */
    protected void checkEntryChange(List<Map<String, Object>> params){
        // Only the first map's operate and info are inspected, and the operates of the other maps
        // are not checked. For save or submit validation, this map must hold the pay bill
        // DynamicObject under info.
        Map<String,Object> param = params.get(0);
        String operate = (String)param.get("operate");
        if(PayBillWriteBackOperateEnum.isSaveOrSubmitValidate(operate)){
            Long mainPkid = ((DynamicObject)param.get("info")).getLong("id");
            // Loads the source ids stored for this pay bill from the database. The comparison is
            // against these persisted rows, not against any earlier in-memory state.
            DynamicObjectCollection entrys = QueryServiceHelper.query("cas_paybill",
                    ENTRY_E_SOURCEBILLID, new QFilter("id", "=", mainPkid).toArray());
            // No stored entries means the pay bill has not yet been saved with entries, so any
            // incoming source ids are accepted.
            if(entrys.isEmpty()){
                return;
            }
            Set<Long> oldSourcebillIds = entrys.stream().map(s->s.getLong(ENTRY_E_SOURCEBILLID))
                    .collect(Collectors.toSet());
            // A copy is taken because the stored set must stay intact for the second comparison
            // below.
            Set<Long> sourcebillIds = new HashSet<>(oldSourcebillIds);
            Set<Long> newSourcebillIds = ((DynamicObject)param.get("info"))
                    .getDynamicObjectCollection("entry")
                    .stream().map(e-> e.getLong(E_SOURCEBILLID))
                    .collect(Collectors.toSet());
            // 删除明细的源单ID
            sourcebillIds.removeAll(newSourcebillIds);
            // Example: stored {1, 2} and incoming {1} leave {2}, so dropping the entry for source
            // 2 fails. Duplicate ids collapse in the sets, so dropping one of two rows with the
            // same source id passes.
            if(!sourcebillIds.isEmpty()){
                throw new KDBizException(loadKDString(
                        "%s失败: 不允许删除付款明细分录。",
                        "AbstractPayBillWriteBackService_09",
                        PayBillWriteBackOperateEnum.getName(operate)));
            }
            // 新增的源单ID
            newSourcebillIds.removeAll(oldSourcebillIds);
            // Example: stored {1} and incoming {1, 3} leave {3}. An entry pointed at a source bill
            // not stored before is rejected even when no entry was removed.
            if(!newSourcebillIds.isEmpty()){
                throw new KDBizException(loadKDString(
                        "%s失败: 付款单的源单id被篡改。",
                        "AbstractPayBillWriteBackService_08",
                        PayBillWriteBackOperateEnum.getName(operate)));
            }
        }
    }

    /**
     * 退款、续期参数
     * @param param 参数
     */
    private void doExecute(Map<String,Object> param){
        // The map is serialized first so the same JSON can be logged and, for refund or renote,
        // deserialized into the typed parameter object.
        String paramJson = SerializationUtils.toJsonString(param);
        logger.info("refund or renote param:{}",paramJson);
        String operate = (String)param.get("operate");
        // A single map with any other operate does nothing and raises no error.
        if(PayBillWriteBackOperateEnum.isRefundOrRenote(operate)){
            // The map's keys must match the property names of RefundRenoteOrCancelParam for this
            // JSON round trip to fill it.
            RefundRenoteOrCancelParam params = SerializationUtils.fromJsonString(paramJson, RefundRenoteOrCancelParam.class);
            doExecute(params);
        }
    }

    /**
     * 参数对象方式，退款、续期接口
     * @param param 参数
     */
    private void doExecute(RefundRenoteOrCancelParam param){
        logger.info("RefundRenoteOrCancelParam:{}",SerializationUtils.toJsonString(param));
        String operate = param.getOperate();
        List<RefundPayBillInfo> refundPayInfos = param.getRefundPayInfos();
        // Builds one map per distinct source bill inside each refund pay info. The same source
        // under two pay infos still gives two maps, which mergeBySourceBillId later folds
        // together.
        List<Map<String,Object>> params = new ArrayList<>(refundPayInfos.size());
        for(RefundPayBillInfo refundPayInfo : refundPayInfos){
            List<RefundEntryInfo> entryInfos = refundPayInfo.getEntryInfos();
            // Keyed by source bill id and recreated for each pay info, so the refund accumulation
            // below never crosses pay infos.
            Map<Long, Map<String,Object>> entryInfoMap = new HashMap<>(entryInfos.size());
            for(RefundEntryInfo entryInfo : entryInfos){
                Map<String, Object> map = new HashMap<>(20);
                map.put("operate",operate);
                List<SourceBillInfo> sourceInfos = entryInfo.getSourceInfos();
                // Each entry must name at least one source bill. A null or empty list aborts the
                // whole call before any write-back runs.
                if(EmptyUtil.isEmpty(sourceInfos)){
                    throw new KDBizException(
                            loadKDString("%s失败: 传入源单信息参数为空。",
                            "AbstractPayBillWriteBackService_10",
                            PayBillWriteBackOperateEnum.getName(operate)));
                }
                // Only the first source bill of an entry is used; any further SourceBillInfo items
                // are ignored.
                SourceBillInfo sourceBillInfo = sourceInfos.get(0);
                Long sourceBillId = sourceBillInfo.getSourcePk();
                Map<String,Object> entryMap = entryInfoMap.get(sourceBillId);
                // Example: two entries for source 7 with refund amounts 30 and 20 give one map
                // with refundamt 50. Amount, dates and the other fields keep the values of the
                // first entry.
                if(entryMap != null){
                    // 同一源单的退款金额累计
                    entryMap.put("refundamt", entryInfo.getRefundAmt().add((BigDecimal)entryMap.get("refundamt")));
                    continue;
                }
                // 每个源单对应一条回写参数
                map.put("sourcebillid", sourceBillId);
                // The source id was stored under sourcebillid rather than sourcepk, and the
                // map-based builder falls back to that key when sourcepk is absent.
                map.put("targetpk",refundPayInfo.getTargetPk());
                map.put("targetbillno",entryInfo.getTargetBillNo());
                map.put("sourceentity",sourceBillInfo.getSourceEntity());
                map.put("amount",entryInfo.getAmount());
                map.put("bizdate",entryInfo.getBizdate());
                map.put("currencypk",entryInfo.getCurrencyPk());
                map.put("isdiffcur",entryInfo.getDiffCur());
                map.put("dpamt",entryInfo.getDpAmt());
                map.put("dpcurrency",entryInfo.getDpCurrency());
                map.put("refundamt",entryInfo.getRefundAmt());
                // This is the pay info's total, so every map built from the same pay info carries
                // the same value; doRenoteValidateExecute compares it with zero.
                map.put("remainRefundAmt",refundPayInfo.getTotalRemainRefundAmt());
                map.put("refunddes",entryInfo.getReason());
                map.put("settletnumber",refundPayInfo.getSettletnumber());
                map.put("paydate", entryInfo.getPaydate());
                map.put("agreedrate",entryInfo.getAgreedRate());
                // description and paymentidentify are set to null explicitly, so the builder reads
                // them as null fields.
                map.put("description",null);
                map.put("paymentidentify", null);
                params.add(map);
                entryInfoMap.put(sourceBillId, map);
            }
        }
        // These maps carry no info key, so they take the map-based builder. They still pass
        // through checkEntryChange on the list path.
        doExecute(params);
    }

    /**
     * 调用回写接口执行具体的方法
     * @param params 参数
     */
    private void doPayBillWriteBack(List<Map<String,Object>> params) {
        // The finally block logs the elapsed milliseconds whether the batch completes or a check
        // throws midway.
        long startTime = System.currentTimeMillis();
        try {
            // 参数集合转回写参数实体
            List<PayBillWriteBackParam> writeBackParams = getPayBillWriteBackParams(params);
            // Logged before merging, so the log shows one item per entry or map rather than per
            // merged source bill. Merging must come before validation and dispatch so that each
            // source bill is checked once against its combined amount. Items without a source id
            // are skipped by the merge and rejected by the check that follows it.
            logger.info("paybillwriteback start, paybill:{}", SerializationUtils.toJsonString(writeBackParams));
            // 根据源单id合并金额
            mergeBySourceBillId(writeBackParams);
            // 回写前校验
            beforePayBillWriteBack(writeBackParams);
            // 循环调用
            writeBackParams.forEach(this::doExecute);
        } finally {
            logger.info("paybillwriteback end, total time :{}ms",
                    (System.currentTimeMillis() - startTime));
        }
    }

    /**
     * 回写前校验
     * @param writeBackParams 参数
     */
    protected boolean beforePayBillWriteBack(List<PayBillWriteBackParam> writeBackParams){
        // 源单id为空则抛异常
        List<PayBillWriteBackParam> emptySourceBillParams = writeBackParams.stream()
                .filter(p-> EmptyUtil.isEmpty(p.getPayBill().getSourceBillId()))
                .collect(Collectors.toList());
        // Any item without a source id fails the whole batch before a single hook runs. The
        // message uses the operate of the first item.
        if(!emptySourceBillParams.isEmpty()){
            String operate = writeBackParams.get(0).getOperate();
            throw new KDBizException(loadKDString(
                    "%s失败: 生成付款单存在源单id为空，请检查botp是否有配置单据头和付款明细的源单ID字段映射。",
                    "AbstractPayBillWriteBackService_07",
                    PayBillWriteBackOperateEnum.getName(operate)));
        }
        // Rejection happens only by exception, because doPayBillWriteBack does not read the
        // returned value.
        return true;
    }

    /**
     * 参数集合转回写参数实体
     * @param params 参数
     * @return List
     */
    private List<PayBillWriteBackParam> getPayBillWriteBackParams(List<Map<String,Object>> params){
        // Each input map may add several items, one per entry when a pay bill's entries point at
        // different source bills.
        List<PayBillWriteBackParam> writeBackParams = new ArrayList<>(10);
        for (Map<String, Object> param : params) {
            String operate = param.get("operate").toString();
            // 获取付款单信息
            DynamicObject info = (DynamicObject) param.get("info");
            // Maps without info describe the pay bill through flat keys, as built for refund and
            // renote. Maps with info are read from the pay bill object itself.
            if(info == null){
                writeBackParams.addAll(buildWriteBackParams(operate, param));
                continue;
            }
            writeBackParams.addAll(buildWriteBackParams(operate, info));
        }
        return writeBackParams;
    }

    /**
     * 根据源单id合并金额，合并后移除重复项
     * @param writeBackParams 参数, 会调整金额
     */
    protected void mergeBySourceBillId(List<PayBillWriteBackParam> writeBackParams){
        // Holds the item kept for each source id. The list is walked from the end so that removing
        // index i never shifts an item not yet visited.
        Map<Long,PayBillWriteBackParam> writeBackParamMap = new HashMap<>(writeBackParams.size());
        for(int i = writeBackParams.size() - 1; i >= 0; i--){
            PayBillWriteBackParam writeBackParam = writeBackParams.get(i);
            PayBillWriteBackParam.PayBillInfo payBill = writeBackParam.getPayBill();
            Long sourceBillId = payBill.getSourceBillId();
            // Items with an empty source id are neither merged nor removed, so
            // beforePayBillWriteBack can still see them and reject them.
            if(!EmptyUtil.isEmpty(sourceBillId)){
                // Example: [A(src 5, 100), B(src 6, 50), C(src 5, 40)] keeps C, adds A into it for
                // an amount of 140, removes A and leaves [B, C] in their original order. Only
                // amount, refundamt and dpAmt are combined; the kept item's other fields, such as
                // its pay bill id, stay as they are.
                if(writeBackParamMap.containsKey(sourceBillId)){
                    PayBillWriteBackParam.PayBillInfo keptPayBill = writeBackParamMap.get(sourceBillId).getPayBill();
                    keptPayBill.setAmount(keptPayBill.getAmount().add(payBill.getAmount()))
                            .setRefundamt(keptPayBill.getRefundamt().add(payBill.getRefundamt()));
                    // dpAmt is added only when both sides have one. Otherwise the kept item's
                    // value stays as it was, including null.
                    if(keptPayBill.getDpAmt() != null && payBill.getDpAmt() != null){
                        keptPayBill.setDpAmt(keptPayBill.getDpAmt().add(payBill.getDpAmt()));
                    }
                    // 移除当前元素
                    writeBackParams.remove(i);
                }else{
                    writeBackParamMap.put(sourceBillId, writeBackParam);
                }
            }
        }
    }

    /**
     * 根据参数集合构建回写参数，无付款单对象
     * @param applyMap 参数
     * @param operate 操作
     */
    private List<PayBillWriteBackParam> buildWriteBackParams(String operate, Map<String, Object> applyMap){
        PayBillWriteBackParam writeBackParam = new PayBillWriteBackParam();
        writeBackParam.setOperate(operate);
        PayBillWriteBackParam.PayBillInfo payBill = writeBackParam.getPayBill();
        // sourcepk wins when it is present and non-empty. Refund and renote maps set only
        // sourcebillid, so they use the fallback.
        Long sourceBillId = (Long) applyMap.get("sourcepk");
        // 无sourcepk时取sourcebillid
        if(EmptyUtil.isEmpty(sourceBillId)){
            sourceBillId = (Long) applyMap.get("sourcebillid");
        }
        // The source bill number is null on this path, and keys missing from the map become null
        // fields. Each present value must already have the cast type, or a ClassCastException is
        // thrown.
        payBill.setPayBillId((Long) applyMap.get("targetpk"))
                .setSourceBillEntryId((Long) applyMap.get("sourceentrypk"))
                .setPayBillNo((String) applyMap.get("targetbillno"))
                .setSourceBillId(sourceBillId)
                .setSourceBillType((String) applyMap.get("sourceentity"))
                .setSourceBillNumber(null)
                .setAmount((BigDecimal) applyMap.get("amount"))
                .setBizDate((Date) applyMap.get("bizdate"))
                .setCurrencypk((Long) applyMap.get("currencypk"))
                .setDiffCur((Boolean) applyMap.get("isdiffcur"))
                .setDpAmt((BigDecimal) applyMap.get("dpamt"))
                .setDpcurrency((Long) applyMap.get("dpcurrency"))
                .setRefundamt((BigDecimal) applyMap.get("refundamt"))
                .setRemainRefundAmt((BigDecimal) applyMap.get("remainRefundAmt"))
                .setRefundDesc((String) applyMap.get("refunddes"))
                .setSettletNumber((String) applyMap.get("settletnumber"))
                .setPayDate((Date) applyMap.get("paydate"))
                .setAgreedrate((BigDecimal)applyMap.get("agreedrate"))
                .setDescription((String) applyMap.get("description"))
                .setPaymentidentify((Long) applyMap.get("paymentidentify"))
                .setSettleTag((String) applyMap.get("settletag"));
        // 指令提交标识
        if(applyMap.containsKey("iscommitbe")){
            // Set only when the key exists, so a map without iscommitbe leaves the PayBillInfo
            // default in place instead of forcing null.
            payBill.setCommitBe((Boolean) applyMap.get("iscommitbe"));
        }
        // 银行返回信息
        if(applyMap.containsKey("bankreturnmsg")){
            payBill.setBankReturnMsg((String) applyMap.get("bankreturnmsg"));
        }
        // Returns a one-item immutable list. The caller copies it with addAll and never adds to
        // it.
        return Collections.singletonList(writeBackParam);
    }

    /**
     * 付款单更新源单，含付款单号
     * @param operate 操作
     * @param info 付款单
     */
    private List<PayBillWriteBackParam> buildWriteBackParams(String operate, DynamicObject info){
        List<PayBillWriteBackParam> writeBackParams = new ArrayList<>(10);
        DynamicObjectCollection entrys = info.getDynamicObjectCollection("entry");
        // Grouping by entry source id shows whether the entries point at one source bill or
        // several. Only the number of groups is used.
        Map<Long, List<DynamicObject>> entryMap = entrys.stream().collect(
                Collectors.groupingBy(e -> e.getLong(E_SOURCEBILLID)));
        // Example: entries for sources 1 (100), 1 (50) and 2 (30) form two groups, so three items
        // are built here, one per entry. The merge later turns them into source 1 with 150 and
        // source 2 with 30.
        if(entryMap.size() > 1){
            // 分录有多个不同的源单拆分数据
            for (DynamicObject entry : entrys) {
                PayBillWriteBackParam writeBackParam = buildWriteBackParam(operate, info);
                // Each split item takes its amount from the entry's e_actamt and uses the same
                // value as dpAmt. The source bill number is cleared because the header number
                // cannot apply to every entry.
                writeBackParam.getPayBill().setSourceBillId(entry.getLong(E_SOURCEBILLID))
                        .setSourceBillNumber(null)
                        .setAmount(entry.getBigDecimal("e_actamt"))
                        .setDpAmt(entry.getBigDecimal("e_actamt"))
                        .setSourceBillEntryId(entry.getLong("e_sourcebillentryid"));
                writeBackParams.add(writeBackParam);
            }
        }else{
            // With one source bill, or none when there are no entries, a single item is built from
            // the header amounts actpayamt and dpamt rather than from a sum of entries.
            PayBillWriteBackParam writeBackParam = buildWriteBackParam(operate, info);
            // The header source id is the fallback. The first entry's id replaces it only when
            // that id is positive.
            long sourcebillid = info.getLong("sourcebillid");
            // Stays 0 when the pay bill has no entries.
            long sourcebillEntryId = 0L;
            if(!entrys.isEmpty()){
                DynamicObject entry = entrys.get(0);
                if(entry.getLong(E_SOURCEBILLID) > 0L){
                    sourcebillid = entry.getLong(E_SOURCEBILLID);
                }
                sourcebillEntryId = entry.getLong("e_sourcebillentryid");
            }
            writeBackParam.getPayBill().setSourceBillId(sourcebillid)
                    .setSourceBillEntryId(sourcebillEntryId)
                    .setSourceBillNumber(info.getString("sourcebillnumber"))
                    .setAmount(info.getBigDecimal("actpayamt"))
                    .setDpAmt(info.getBigDecimal("dpamt"));
            writeBackParams.add(writeBackParam);
        }
        return writeBackParams;
    }

    /**
     * 构建PayBillWriteBackParam单个对象
     * @param operate 操作
     * @param info 付款单
     */
    private PayBillWriteBackParam buildWriteBackParam(String operate, DynamicObject info){
        PayBillWriteBackParam param = new PayBillWriteBackParam();
        param.setOperate(operate);
        PayBillWriteBackParam.PayBillInfo payBill = param.getPayBill();
        // Fills the header fields shared by every item built from one pay bill. currency is read
        // without a null check, while dpcurrency and paymentidentify become null when unset.
        payBill.setPayBillId(info.getLong("id"))
                .setPayBillNo(info.getString("billno"))
                .setSourceBillType(info.getString("sourcebilltype"))
                .setBizDate(info.getDate("bizdate"))
                .setCurrencypk(info.getDynamicObject("currency").getLong("id"))
                .setDiffCur(info.getBoolean("isdiffcur"))
                .setDpcurrency(info.getDynamicObject("dpcurrency") != null? info
                        .getDynamicObject("dpcurrency").getLong("id") : null)
                .setSettletNumber(info.getString("settletnumber"))
                .setPayDate(info.getDate("paydate"))
                .setDescription(info.getString("description"))
                .setPaymentidentify(info.getDynamicObject("paymentidentify") != null?info
                        .getDynamicObject("paymentidentify").getLong("id"): null)
                .setSettleTag(info.getString("settletag"));
        return param;
    }

    /**
     * 单个回写
     * @param param 参数
     */
    protected void doExecute(PayBillWriteBackParam param) {
        // The source bill is loaded through the subclass before the operate is resolved, so it is
        // fetched even for operates routed to doOtherExecute. If the subclass returns null,
        // checkPayBill reports a missing bill.
        DynamicObject sourceBill = getSourceBill(param);
        PayBillWriteBackOperateEnum operateEnum = PayBillWriteBackOperateEnum.getByValue(param.getOperate());
        // An operate string with no matching enum value is not an error. It goes to
        // doOtherExecute, which does nothing by default.
        if(operateEnum == null){
            // 操作枚举为空，按其他操作执行
            doOtherExecute(param, sourceBill);
            return;
        }
        PayBillWriteBackParam.PayBillInfo payBill = param.getPayBill();
        // Filling the source type from the loaded bill's entity name lets the cache key and error
        // messages use it later. This line needs a non-null source bill whenever the type is
        // empty.
        if(EmptyUtil.isEmpty(payBill.getSourceBillType())){
            payBill.setSourceBillType(sourceBill.getDataEntityType().getName());
        }
        // Each listed enum value maps to one hook, and any value not listed falls to
        // doOtherExecute through default.
        switch (operateEnum) {
            case SAVE:
                doSaveExecute(param, sourceBill);
                break;
            case SUBMIT:
                doSubmitExecute(param,sourceBill);
                break;
            case AUDIT:
                doAuditExecute(param,sourceBill);
                break;
            case PAY:
                doPayExecute(param,sourceBill);
                break;
            case CANCELPAY:
                doCancelPayExecute(param,sourceBill);
                break;
            case CHARGEBACK:
                doChargebackExecute(param,sourceBill);
                break;
            // By default refund throws through doRefundValidateExecute, so a subclass must
            // override that validation to allow refunds.
            case REFUND:
                doRefundExecute(param,sourceBill);
                break;
            case RENOTE:
                // By default renote passes only when remainRefundAmt is not above zero. It then
                // appends this pay bill id to the cache for its source bill type.
                doRenoteExecute(param,sourceBill);
                break;
            case RENOTEVALIDATE:
                doRenoteValidateExecute(param,sourceBill);
                break;
            case REFUNDVALIDATE:
                doRefundValidateExecute(param,sourceBill);
                break;
            case CANCELREFUND:
                doCancelRefundExecute(param,sourceBill);
                break;
            case CANCELRENOTE:
                doCancelRenoteExecute(param,sourceBill);
                break;
            // By default delete only records the pay bill id in the cache; the source bill is not
            // changed here.
            case DELETE:
                doDeleteExecute(param,sourceBill);
                break;
            // Save, submit, audit and pay validations default to checkPayBill, while cancel-pay
            // and chargeback validations default to doing nothing.
            case SAVEVALIDATE:
                doSaveValidateExecute(param,sourceBill);
                break;
            case SUBMITVALIDATE:
                doSubmitValidateExecute(param,sourceBill);
                break;
            case AUDITVALIDATE:
                doAuditValidateExecute(param,sourceBill);
                break;
            case PAYVALIDATE:
                doPayValidateExecute(param,sourceBill);
                break;
            case CANCELPAYVALIDATE:
                doCancelPayValidateExecute(param,sourceBill);
                break;
            case CANCELRENOTEVALIDATE:
                doCancelRenoteValidateExecute(param,sourceBill);
                break;
            case REBACK:
                doRebackExecute(param,sourceBill);
                break;
            case CHARGEBACKVALIDATE:
                doChargeBackValidateExecute(param,sourceBill);
                break;
            case CANCELREFUNDVALIDATE:
                doCancelRefundValidateExecute(param,sourceBill);
                break;
            case SYNCSTATUS:
                doSyncStatusExecute(param,sourceBill);
                break;
            default:
                doOtherExecute(param, sourceBill);
                break;
        }
    }

    /**
     * 保存
     * @param param 参数
     * @param sourceBill 源单
     */
    protected void doSaveExecute(PayBillWriteBackParam param, DynamicObject sourceBill) {
        // do nothing
    }

    /**
     * 提交
     * @param param 参数
     * @param sourceBill 源单
     */
    protected void doSubmitExecute(PayBillWriteBackParam param, DynamicObject sourceBill) {
        // do nothing
    }

    /**
     * 审核
     *
     * @param param 参数
     * @param sourceBill 源单
     */
    protected void doAuditExecute(PayBillWriteBackParam param, DynamicObject sourceBill) {
        // do nothing
    }

    /**
     * 支付
     * @param param 参数
     * @param sourceBill 源单
     */
    protected void doPayExecute(PayBillWriteBackParam param, DynamicObject sourceBill){
        // do nothing
    }

    /**
     * 付退票
     * @param param 参数
     * @param sourceBill 源单
     */
    protected void doChargebackExecute(PayBillWriteBackParam param, DynamicObject sourceBill){
        // do nothing
    }

    /**
     * 取消支付
     * @param param 参数
     * @param sourceBill 源单
     */
    protected void doCancelPayExecute(PayBillWriteBackParam param, DynamicObject sourceBill){
        // do nothing
    }

    /**
     * 退款
     *
     * @param param 参数
     * @param sourceBill 源单
     */
    protected void doRefundExecute(PayBillWriteBackParam param, DynamicObject sourceBill) {
        // 调用退款校验
        doRefundValidateExecute(param, sourceBill);
    }

    /**
     * 退票
     *
     * @param param 参数
     * @param sourceBill 源单
     */
    protected void doRenoteExecute(PayBillWriteBackParam param, DynamicObject sourceBill) {
        // 调用退票校验
        doRenoteValidateExecute(param, sourceBill);
        // 缓存已回写的付款单id
        cachePayBillIds(param);
    }

    /**
     * 获取实体名称
     * @param param 参数
     * @param sourceBill 源单
     * @return 实体中文名称
     */
    private String getEntityName(PayBillWriteBackParam param, DynamicObject sourceBill) {
        // Falls back to the metadata of the source bill type on the pay bill info when there is no
        // loaded bill or its type name is PlainObject. In that case that stored type decides the
        // name that is shown.
        IDataEntityType dataEntityType = (sourceBill == null
                || sourceBill.getDataEntityType().getName().equals("PlainObject"))?
                MetadataServiceHelper.getDataEntityType(param.getPayBill().getSourceBillType())
                : sourceBill.getDataEntityType();
        // Returns the localized display name, used here only to fill this class's error messages.
        return dataEntityType.getDisplayName().toString();
    }

    /**
     * 取消退款
     *
     * @param param 参数
     * @param sourceBill 源单
     */
    protected void doCancelRefundExecute(PayBillWriteBackParam param, DynamicObject sourceBill) {
        // Delegates to the validation, whose default throws, so cancel refund is refused unless a
        // subclass overrides one of the two methods.
        doCancelRefundValidateExecute(param, sourceBill);
    }

    /**
     * 取消退票
     *
     * @param param 参数
     * @param sourceBill 源单
     */
    protected void doCancelRenoteExecute(PayBillWriteBackParam param, DynamicObject sourceBill) {
        // Delegates to the validation, whose default throws, so cancel renote is refused unless a
        // subclass overrides one of the two methods.
        doCancelRenoteValidateExecute(param, sourceBill);
    }

    /**
     * 删除
     *
     * @param param 参数
     * @param sourceBill 源单
     */
    protected void doDeleteExecute(PayBillWriteBackParam param, DynamicObject sourceBill) {
        // 缓存已回写的付款单id
        cachePayBillIds(param);
    }

    /**
     * 缓存key
     * @param sourceBillType 源单类型
     * @return 字符串
     */
    private String getCacheKey(String sourceBillType){
        // One key per source bill type, so every pay bill written back for that type shares the
        // same cached list.
        return String.format("tmc_paybillwriteback_%s", sourceBillType);
    }

    /**
     * 缓存已回写的付款单id
     * @param param 参数
     */
    private void cachePayBillIds(PayBillWriteBackParam param){
        PayBillWriteBackParam.PayBillInfo payBill = param.getPayBill();
        // Without a source bill type there is no key, so nothing is cached.
        if(EmptyUtil.isNoEmpty(payBill.getSourceBillType())){
            DistributeSessionlessCache cache = TmcCacheHelper.getSessionlessCacheInstance();
            String cacheKey = getCacheKey(payBill.getSourceBillType());
            // 追加当前付款单id后写回缓存
            String payBillIds = cache.get(cacheKey);
            // The pay bill id must be non-null here, because toString is called on it.
            String payBillId = payBill.getPayBillId().toString();
            // Read, append, write back: for example, cached 11,12 plus pay bill 13 stores
            // 11,12,13. Each write passes a timeout of 60 for the whole list. The same id can
            // appear twice, and the reader collapses duplicates into a set.
            cache.put(cacheKey, EmptyUtil.isNoEmpty(payBillIds)? payBillIds + "," + payBillId : payBillId, 60);
        }
    }

    /**
     * 缓存的已回写的付款单id
     * @param param 参数
     * @return set
     */
    protected Set<Long> getCachePayBillIds(PayBillWriteBackParam param){
        String sourceBillType =  param.getPayBill().getSourceBillType();
        if(EmptyUtil.isNoEmpty(sourceBillType)){
            // Reads the ids cached by the renote and delete hooks for this source type, so they
            // can be passed as excluded ids to the pay bill queries below.
            String payBillIds = TmcCacheHelper.getSessionlessCacheInstance()
                    .get(getCacheKey(sourceBillType));
            // Each comma-separated part must parse as a long. An absent or empty value gives a new
            // empty set.
            return EmptyUtil.isNoEmpty(payBillIds)? Arrays
                    .stream(payBillIds.split(",")).map(Long::parseLong)
                    .collect(Collectors.toSet()) : new HashSet<>(1);
        }
        // A missing source type also gives an empty set, so callers never receive null.
        return new HashSet<>(1);
    }

    /**
     * 其他操作
     * @param param 参数
     * @param sourceBill 源单
     */
    protected void doOtherExecute(PayBillWriteBackParam param, DynamicObject sourceBill){}

    /**
     * 保存校验
     * @param param 参数
     * @param sourceBill 源单
     */
    protected void doSaveValidateExecute(PayBillWriteBackParam param, DynamicObject sourceBill) {
        // 校验付款单的本次支付金额 是否超过 源单的可支付金额
        checkPayBill(param, sourceBill);
    }

    /**
     * 提交前校验
     * @param param 参数
     * @param sourceBill 源单
     */
    protected void doSubmitValidateExecute(PayBillWriteBackParam param, DynamicObject sourceBill) {
        // 校验付款单的本次支付金额 是否超过 源单的可支付金额
        checkPayBill(param, sourceBill);
    }

    /**
     * 审核校验
     * @param param 参数
     * @param sourceBill 源单
     */
    protected void doAuditValidateExecute(PayBillWriteBackParam param, DynamicObject sourceBill) {
        // 校验付款单的本次支付金额 是否超过 源单的可支付金额
        checkPayBill(param, sourceBill);
    }

    /**
     * 取消退票校验
     * @param param 参数
     * @param sourceBill 源单
     */
    protected void doCancelRenoteValidateExecute(PayBillWriteBackParam param, DynamicObject sourceBill){
        // 默认不支持取消退票
        throw new KDBizException(String.format(ResManager.loadKDString(
                "%1$s失败: %2$s单据生成的付款单，不支持取消退票。",
                "AbstractPayBillWriteBackService_05",TMC_FBP_MSERVICE),
                PayBillWriteBackOperateEnum.CANCELRENOTE.getName(),
                getEntityName(param,sourceBill)));
    }

    /**
     * 取消退款校验
     * @param param 参数
     * @param sourceBill 源单
     */
    protected void doCancelRefundValidateExecute(PayBillWriteBackParam param, DynamicObject sourceBill){
        // 默认不支持取消退款
        throw new KDBizException(String.format(ResManager.loadKDString(
                "%1$s失败: %2$s单据生成的付款单，不支持取消退款。",
                "AbstractPayBillWriteBackService_14",TMC_FBP_MSERVICE),
                PayBillWriteBackOperateEnum.CANCELREFUND.getName(),
                getEntityName(param,sourceBill)));
    }

    /**
     * 支付校验
     *
     * @param param 参数
     * @param sourceBill 源单
     */
    protected void doPayValidateExecute(PayBillWriteBackParam param, DynamicObject sourceBill) {
        // 校验付款单的本次支付金额 是否超过 源单的可支付金额
        checkPayBill(param, sourceBill);
    }

    /**
     *
     * 取消支付校验
     *
     * @param param 参数
     * @param sourceBill 源单
     */
    protected void doCancelPayValidateExecute(PayBillWriteBackParam param, DynamicObject sourceBill) {
        // do nothing
    }

    /**
     * 付款退票校验
     *
     * @param param 参数
     * @param sourceBill 源单
     */
    protected void doChargeBackValidateExecute(PayBillWriteBackParam param, DynamicObject sourceBill) {
        // do nothing
    }

    /**
     *
     * 退回
     *
     * @param param 参数
     * @param sourceBill 源单
     */
    protected void doRebackExecute(PayBillWriteBackParam param, DynamicObject sourceBill) {
        // do nothing
    }

    /**
     *
     * 退票校验
     *
     * @param param 参数
     * @param sourceBill 源单
     */
    protected void doRenoteValidateExecute(PayBillWriteBackParam param, DynamicObject sourceBill) {
        // 剩余退款金额大于0时，不支持部分退票
        PayBillWriteBackParam.PayBillInfo payBill = param.getPayBill();
        if (payBill.getRemainRefundAmt().compareTo(BigDecimal.ZERO) > 0) {
            throw new KDBizException(loadKDString(
                    "%1$s失败: %2$s单据生成的付款单，不支持部分退票。",
                    "AbstractPayBillWriteBackService_11",
                    PayBillWriteBackOperateEnum.RENOTE.getName(),
                    getEntityName(param, sourceBill)));
        }
    }

    /**
     * 退款校验
     *
     * @param param 参数
     * @param sourceBill 源单
     */
    protected void doRefundValidateExecute(PayBillWriteBackParam param, DynamicObject sourceBill) {
        // 默认不能退款
        throw new KDBizException(String.format(ResManager.loadKDString(
                "%1$s失败: %2$s单据生成的付款单，不支持退款。",
                "AbstractPayBillWriteBackService_13",TMC_FBP_MSERVICE),
                PayBillWriteBackOperateEnum.REFUND.getName(),
                getEntityName(param,sourceBill)));
    }

    /**
     * 同步状态
     *
     * @param param 参数
     * @param sourceBill 源单
     */
    protected void doSyncStatusExecute(PayBillWriteBackParam param, DynamicObject sourceBill) {
        // do nothing
    }

    /**
     * 根据业务数据ID，返回对应的源单实体数据
     *
     * @param payBillInfo 参数
     * @return 源单-{@link DynamicObject}
     */
    protected abstract DynamicObject getSourceBill(PayBillWriteBackParam.PayBillInfo payBillInfo);

    /**
     * 根据业务数据ID，返回对应的源单实体数据
     *
     * @param param 参数
     * @return 源单-{@link DynamicObject}
     */
    protected DynamicObject getSourceBill(PayBillWriteBackParam param) {
        return getSourceBill(param.getPayBill());
    }

    /**
     * 源单币别
     * @param sourceBill 源单实体数据
     * @return 币别id
     */
    protected abstract Long getSourceBillCurrencyId(DynamicObject sourceBill);

    /**
     * 源单币别
     * @param sourceBill 源单实体数据
     * @return 币别id
     */
    protected Long getSourceBillCurrencyId(PayBillWriteBackParam param, DynamicObject sourceBill){
        return getSourceBillCurrencyId(sourceBill);
    }

    /**
     * 根据源单类型返回支付金额
     *
     * @param sourceBill 源单实体数据
     * @return 支付金额
     */
    protected abstract BigDecimal getSourceBillPayAmount(DynamicObject sourceBill);

    /**
     * 根据源单类型返回支付金额
     * @param sourceBill 源单实体数据
     * @return 支付金额
     */
    protected BigDecimal getSourceBillPayAmount(PayBillWriteBackParam param, DynamicObject sourceBill) {
        return getSourceBillPayAmount(sourceBill);
    }

    /**
     * 根据源单，查询关联付款单
     * @param sourceBill 源单
     * @param excludePayBillIds 排除的付款单id集合
     * @return col
     */
    protected DynamicObjectCollection batchGetRepayBillBySourceBill(DynamicObject sourceBill,
                                                                   Set<Long> excludePayBillIds){
        // Pay bills in status G or F never count, and a cfm_feebill source also ignores H and I.
        List<String> billStatus = new ArrayList<>(4);
        billStatus.addAll(Arrays.asList("G","F"));
        String entityNumber = sourceBill.getDataEntityType().getName();
        if("cfm_feebill".equals(entityNumber)){
            billStatus.addAll(Arrays.asList("H", "I"));
        }
        QFilter filter = new QFilter("billstatus", "not in", billStatus);
        QFilter sourceFilter;
        // Entities in HEAD_SOURCEBILLID_ENTITYS link pay bills through the header sourcebillid.
        // All others link through the entry source id.
        if(HEAD_SOURCEBILLID_ENTITYS.contains(entityNumber)){
            sourceFilter = new QFilter("sourcebillid", "=", sourceBill.get("id"));
        }else{
            sourceFilter = new QFilter(ENTRY_E_SOURCEBILLID, "=", sourceBill.get("id"));
        }
        filter = filter.and(sourceFilter);
        // A null or empty exclusion set adds no id filter.
        if(EmptyUtil.isNoEmpty(excludePayBillIds)){
            filter = filter.and("id", "not in", excludePayBillIds);
        }
        // Newest first. Each row carries an entry.e_actamt value that the lock-amount methods add
        // up.
        return QueryServiceHelper.query("cas_paybill", SELECT_FIELDS, filter.toArray(), "createtime desc");
    }

    /**
     * 批量返回源单锁定金额
     * @param sourceBill 源单
     * @return 锁定金额
     */
    protected BigDecimal batchGetSourceBillLockPayAmount(DynamicObject sourceBill, Set<Long> excludePayBillIds){
        DynamicObjectCollection paybills = batchGetRepayBillBySourceBill(sourceBill, excludePayBillIds);
        // Sums e_actamt over the matched rows; no matching pay bill gives zero.
        return paybills.stream().map(p->p.getBigDecimal("entry.e_actamt"))
                .reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    /**
     * 根据源单，排除当前付款单，查询关联付款单
     * @param sourceBill 源单
     * @param excludePayBillId 排除的付款单
     * @return col
     */
    protected DynamicObjectCollection getRepayBillBySourceBill(DynamicObject sourceBill, Long excludePayBillId){
        // A null or empty id means no pay bill is excluded.
        return batchGetRepayBillBySourceBill(sourceBill, EmptyUtil.isNoEmpty(excludePayBillId) ? Collections.singleton(excludePayBillId) : Collections.emptySet());
    }

    /**
     * 返回源单锁定金额
     *
     * @param param 参数
     * @param sourceBill 源单
     * @return 锁定金额
     */
    protected BigDecimal getSourceBillLockPayAmount(PayBillWriteBackParam param, DynamicObject sourceBill){
        // Excludes the pay bill being processed, so validating a saved pay bill again does not
        // count its own amount against itself.
        return getSourceBillLockPayAmount(sourceBill, param.getPayBill().getPayBillId());
    }

    /**
     * 返回源单锁定金额
     *
     * @param sourceBill 源单
     * @return 锁定金额
     */
    protected BigDecimal getSourceBillLockPayAmount(DynamicObject sourceBill, Long payBillId){
        DynamicObjectCollection paybills = getRepayBillBySourceBill(sourceBill, payBillId);
        // Same sum as the batch variant with a single excluded id. For example, rows of 300 and
        // 200 lock 500.
        return paybills.stream().map(p->p.getBigDecimal("entry.e_actamt"))
                .reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    /**
     * 获取源单最新关联付款单，排除指定付款单
     * @param sourceBill 源单
     * @param excludePayBillIds 排除的付款单集合
     * @return 最新一笔付款单
     */
    protected DynamicObject getLatestPayBill(DynamicObject sourceBill, Set<Long> excludePayBillIds){
        // Unlike batchGetRepayBillBySourceBill, this matches on the entry source id for every
        // entity and applies no status filter.
        QFilter filter = new QFilter(ENTRY_E_SOURCEBILLID, "=", sourceBill.get("id"));
        if(EmptyUtil.isNoEmpty(excludePayBillIds)){
            filter = filter.and("id", "not in", excludePayBillIds);
        }
        DynamicObjectCollection cols = QueryServiceHelper.query("cas_paybill", "id,billno,actpayamt", filter.toArray(),
                "createtime desc",1);
        // At most one row is requested, the newest by creation time. Returns null when no pay bill
        // matches.
        return EmptyUtil.isNoEmpty(cols) ? cols.get(0) : null;
    }

    /**
     * 获取源单编号
     *
     * @param sourceBill 源单
     * @return 源单编号
     */
    protected String getSourceBillNo(DynamicObject sourceBill){
        // The value appears only in the checkPayBill messages; subclasses can override this method
        // to read another field.
        return sourceBill.getString("billno");
    }

    /**
     * 操作前校验,校验付款单的本次支付金额是否超过源单的可支付金额
     *
     * @param param 参数
     * @param sourceBill 源单
     */
    protected void checkPayBill(PayBillWriteBackParam param, DynamicObject sourceBill) {
        String operate = PayBillWriteBackOperateEnum.getName(param.getOperate());
        // The entity name is resolved before the null check so the missing-bill message can still
        // name the source type through metadata.
        String entityName = getEntityName(param, sourceBill);
        // 1.源单是否存在
        if (sourceBill == null) {
            throw new KDBizException(loadKDString("%1$s失败: %2$s单据不存在。",
                    "AbstractPayBillWriteBackService_12",operate, entityName));
        }
        PayBillWriteBackParam.PayBillInfo payBillInfo = param.getPayBill();
        // 源单币别
        Long currencyId = getSourceBillCurrencyId(param, sourceBill);
        // 本次付款金额
        BigDecimal payAmount = payBillInfo.getAmount();
        // The amount must be positive even for different-currency payments, where the comparison
        // below uses dpAmt instead.
        if (payAmount.compareTo(BigDecimal.ZERO) <= 0) {
            throw new KDBizException(loadKDString(
                    "%s失败: 不允许付款单分录行金额小于等于0。",
                    "AbstractPayBillWriteBackService_06",operate));
        }
        // 2.判断本次付款金额是否大于源单的可支付金额
        // 源单支付金额
        BigDecimal billPayAmount = getSourceBillPayAmount(param, sourceBill);
        // 已锁定金额
        BigDecimal lockPayAmount = getSourceBillLockPayAmount(param, sourceBill);
        // 可付金额
        BigDecimal canPayAmount = billPayAmount.subtract(lockPayAmount);
        // Example: a payable 1000 with 700 locked by other pay bills gives 300, so a 400 payment
        // fails. If 1200 were locked, the result is clamped to 0 rather than -200, and any
        // positive payment fails.
        canPayAmount = canPayAmount.compareTo(BigDecimal.ZERO) < 0 ? BigDecimal.ZERO : canPayAmount;
        // 源单编号
        String sourceBillNo = getSourceBillNo(sourceBill);
        // Collects amount and currency failures so both can be reported in one exception.
        StringBuilder sb = new StringBuilder();
        // Both branches run the same two checks: on the pay amount and pay currency, or for a
        // different-currency payment on the receiving amount and receiving currency.
        if (!payBillInfo.isDiffCur()) {
            if (payAmount.compareTo(canPayAmount) > 0) {
                // Precision is looked up only when a message needs it. Both amounts are rounded
                // half up to the source currency's precision for display, while the comparison
                // above used unrounded values.
                int curPrecision = getCurPrecision(currencyId);
                sb.append(loadKDString(
                        "%1$s失败: 付款金额[%2$s]超过%3$s单据的源单[%4$s]可支付金额[%5$s]。",
                        "AbstractPayBillWriteBackService_01",
                        operate,
                        payAmount.setScale(curPrecision, RoundingMode.HALF_UP),
                        entityName,
                        sourceBillNo,
                        canPayAmount.setScale(curPrecision, RoundingMode.HALF_UP).toPlainString()
                ));
            }
            // 付款币别和源单币别校验
            if (payBillInfo.getCurrencypk().compareTo(currencyId) != 0) {
                // A newline separates this message from an amount message already appended.
                if (sb.length() > 0) {
                    sb.append("\n");
                }
                sb.append(loadKDString("%1$s失败: 付款单的付款币种不等于%2$s单据的源单[%3$s]的币种。",
                        "AbstractPayBillWriteBackService_02",operate,entityName,sourceBillNo));
            }
        } else {
            // 3.异币别支付
            if (payBillInfo.getDpAmt().compareTo(canPayAmount) > 0) {
                // In this branch the receiving amount dpAmt, not the pay amount, is compared with
                // the same available amount, and the precision is still that of the source
                // currency.
                int curPrecision = getCurPrecision(currencyId);
                sb.append(loadKDString(
                        "%1$s失败: 收款金额[%2$s]超过%3$s单据的源单[%4$s]可支付金额[%5$s]。",
                        "AbstractPayBillWriteBackService_03",
                        operate,
                        payBillInfo.getDpAmt().setScale(curPrecision, RoundingMode.HALF_UP),
                        entityName,
                        sourceBillNo,
                        canPayAmount.setScale(curPrecision, RoundingMode.HALF_UP)
                ));
            }
            // 收款币别和源单币别校验
            if (payBillInfo.getDpcurrency().compareTo(currencyId) != 0) {
                if (sb.length() > 0) {
                    sb.append("\n");
                }
                sb.append(loadKDString("%1$s失败: 付款单的收款币种不等于%2$s单据的源单[%3$s]的币种。",
                        "AbstractPayBillWriteBackService_04",operate,entityName,sourceBillNo));
            }
        }
        // Nothing is thrown when both checks pass, so the operation goes on.
        if(sb.length() > 0){
            // 4.把异常汇总在一起抛出
            throw new KDBizException(sb.toString());
        }
    }

    /**
     * 加载资源字符
     * @param description 字符描述
     * @param resourceID 资源ID
     * @param args 符号占位参数
     * @return 格式化后的字符串
     */
    private String loadKDString(String description, String resourceID, Object ... args){
        // Looks up the localized template by resource id in tmc-fbp-mservice, then fills its
        // placeholders with String.format.
        return String.format(ResManager.loadKDString(description, resourceID,
                TMC_FBP_MSERVICE), args);
    }

    /**
     * 新事务中更新源单
     */
    protected void DBTxBizUpdate(DynamicObject sourceBill) {
        // TX.requiresNew runs the update in its own transaction, apart from any caller's, so it
        // commits or rolls back independently.
        try(TXHandle handle = TX.requiresNew()) {
            try {
                SaveServiceHelper.update(sourceBill);
            } catch (Exception e) {
                logger.error(e);
                // Marking rollback before rethrowing makes closing the handle roll back instead of
                // commit, and the caller still sees the original exception.
                handle.markRollback();
                throw e;
            }
        }
    }

    /**
     * 根据币别获取币别精度
     */
    private int getCurPrecision(Long currencyId){
        // Reads amtprecision from the bd_currency record through the cache. The currency must
        // exist, since the result is used without a null check.
        DynamicObject currency = TmcDataServiceHelper.loadSingleFromCache(currencyId, "bd_currency", "amtprecision");
        return currency.getInt("amtprecision");
    }

}
