/*
 * Turns a batch of raw key-value log records into RepeatCtrlLog beans marked with the "bizcheck"
 * log type, then passes the whole list to the class-wide PayLogger in a single logBatch call.
 */
package kd.tmc.fbp.service.log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.tmc.fbp.common.log.PayLogger;
import kd.tmc.fbp.common.log.bean.RepeatCtrlLog;
import kd.tmc.fbp.common.util.DateUtils;

import org.apache.commons.lang.ObjectUtils;

public class RepeatLogService {
    private static final PayLogger payLogger = PayLogger.create(RepeatLogService.class);

    public void creatAndSaveRepeatLogs(List<Map<String, Object>> logDatas){
        List<RepeatCtrlLog> logs = new ArrayList<>(10);
        for (Map<String, Object> logData : logDatas){
            RepeatCtrlLog ctrlLog = new RepeatCtrlLog();
            ctrlLog.setLogType("bizcheck");
            ctrlLog.setSourceBillType((String) logData.get("sourcebilltype"));
            // Only the source bill id goes through ObjectUtils.toString, so any value type is
            // accepted; the other fields are cast and throw ClassCastException on a mismatched
            // type.
            ctrlLog.setSourceBillId(ObjectUtils.toString(logData.get("sourcebillid")));
            ctrlLog.setDestBillType((String) logData.get("destbilltype"));
            ctrlLog.setDestBillId((Long) logData.get("destbillid"));
            ctrlLog.setException((String) logData.get("exception"));
            ctrlLog.setTraceId((String) logData.get("traceid"));
            // A missing createtime falls back to the current time; a present value must be a boxed
            // Long, or the unboxing cast fails.
            ctrlLog.setTime(logData.get("createtime")!=null ? (long) logData.get("createtime") : DateUtils.getCurrentTime().getTime());
            logs.add(ctrlLog);
        }
        payLogger.logBatch(logs);
    }
}
