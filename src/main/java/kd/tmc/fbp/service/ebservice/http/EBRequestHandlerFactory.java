/*
 * Chooses the request handler for a call to the connection service from the cached
 * bei_serviceconfig record that has isenable or isenable2 set. The public entry point takes a
 * class-wide lock and delegates to the private selector. The selector reads both enable flags, the
 * application-scope bank categories and isopenapi. On the new path, isopenapi picks
 * NewEBRequestHandler when true and RPCRequestHandler when false, while the old path yields
 * OldEBRequestHandler.
 */
package kd.tmc.fbp.service.ebservice.http;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.service.ebservice.errorcode.BeErrorCode;
import kd.tmc.fbp.service.ebservice.exception.EBConnectException;
import kd.tmc.fbp.service.ebservice.http.impl.NewEBRequestHandler;
import kd.tmc.fbp.service.ebservice.http.impl.OldEBRequestHandler;
import kd.tmc.fbp.service.ebservice.http.impl.RPCRequestHandler;
import kd.tmc.fbp.service.ebservice.log.BankLogService;
import kd.tmc.fbp.service.ebservice.service.IEBService;

/**
 * @description：获取连接银企联服务实际处理器
 * 做法是：通过服务中心的配置限制范围
 */
public class EBRequestHandlerFactory {

    private static final Log logger = LogFactory.getLog(EBRequestHandlerFactory.class);

    /**
     * Entity names sent down the new path when isenable2 is on, even if their bank category is
     * outside the application scope.
     */
    private static final List<String> NEW_BIZ_ENTITY = Arrays.asList("bei_elecbalancestate", "bei_elecbalancestate_acc");

    public static <R> IEBRequestHandler getEBRequestHandler(BankLogService log, IEBService<R> service) {
        // Selections are serialized on the class object, so concurrent callers read the config and
        // build a handler one at a time.
        synchronized (EBRequestHandlerFactory.class) {
            return getOldOrNewEBRequestHandler(log, service);
        }
    }

    private static <R> IEBRequestHandler getOldOrNewEBRequestHandler(BankLogService log, IEBService<R> service) {
        // Matches a config where either enable flag is true; the flags are checked again below to
        // tell which one, or both, are set.
        QFilter qFilter = new QFilter("isenable", "=", true);
        qFilter.or(new QFilter("isenable2", "=", true));
        DynamicObject serviceConfig = TmcDataServiceHelper.loadSingleFromCache( "bei_serviceconfig", "id, customerid, cafile_tag, customerprivatekey, serveraddress," +
                "isenable,serveraddress2,isenable2,appscope_entity.e_bankcgno,isopenapi", new QFilter[]{qFilter});
        // With no matching config, the call fails with BE5000 before any flag is read.
        if (null == serviceConfig){
            throw new EBConnectException(new BeErrorCode().BE5000());
        }
        // Both versions enabled: an empty scope sends everything down the new path, otherwise only
        // scoped bank categories or listed entities go new and the rest get OldEBRequestHandler;
        // e.g. scope {101}, bank category 205 and an unlisted entity give OldEBRequestHandler.
        if (serviceConfig.getBoolean("isenable") &&  serviceConfig.getBoolean("isenable2")){
            DynamicObjectCollection dynamicObjectCollection = serviceConfig.getDynamicObjectCollection("appscope_entity");
            if (dynamicObjectCollection.size() > 0){
                // Collects the bank category id of each scope row so the service's category can be
                // tested with a set lookup.
                Set<Long> appScopes = dynamicObjectCollection.stream().map(o -> o.getDynamicObject("e_bankcgno").getLong("id")).collect(Collectors.toSet());
                Long bankCateId = service.getBankCateId();
                if (NEW_BIZ_ENTITY.contains(service.getEntityName()) || appScopes.contains(bankCateId)) {
                    if (!serviceConfig.getBoolean("isopenapi")){
                        return new RPCRequestHandler(log);
                    }
                    return new NewEBRequestHandler(log);
                } else {
                    return new OldEBRequestHandler(log);
                }
            } else {
                if (!serviceConfig.getBoolean("isopenapi")){
                    return new RPCRequestHandler(log);
                }
                return new NewEBRequestHandler(log);
            }
        }else if (serviceConfig.getBoolean("isenable2")){
            DynamicObjectCollection dynamicObjectCollection = serviceConfig.getDynamicObjectCollection("appscope_entity");
            if (dynamicObjectCollection.size() > 0){
                Set<Long> appScopes = dynamicObjectCollection.stream().map(o -> o.getDynamicObject("e_bankcgno").getLong("id")).collect(Collectors.toSet());
                Long bankCateId = service.getBankCateId();
                if (NEW_BIZ_ENTITY.contains(service.getEntityName()) || appScopes.contains(bankCateId)) {
                    if (!serviceConfig.getBoolean("isopenapi")){
                        return new RPCRequestHandler(log);
                    }
                    return new NewEBRequestHandler(log);
                } else {
                    //适用新版银企联的业务单据在老版未配置银行、适用老版银企联的业务单据在新版未配置银行都应该抛异常
                    throw new EBConnectException(new BeErrorCode().CONFIG_NOTFOUND_ERROR());
                }
            } else {
                if (!serviceConfig.getBoolean("isopenapi")){
                    return new RPCRequestHandler(log);
                }
                return new NewEBRequestHandler(log);
            }
        }else if (serviceConfig.getBoolean("isenable")){
            return new OldEBRequestHandler(log);
        }else {
            throw new EBConnectException(new BeErrorCode().CONFIG_NOTFOUND_ERROR());
        }
    }

}
