package kd.bos.servicehelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.exception.KDBizException;

/**
 * 宿主平台替身：跨云/跨应用的微服务调用。服务提供方（如银企网关替身）按云编码登记处理器，
 * invokeBizService 在本进程内转交给它。
 */
public class DispatchServiceHelper {

    /**
     * 一个云的服务入口：按应用、服务名、方法名与参数执行调用并返回结果。
     */
    public interface BizServiceHandler {
        Object invoke(String appId, String serviceName, String methodName, Object[] params);
    }

    private static final Map<String, BizServiceHandler> HANDLERS = new ConcurrentHashMap<>();

    /**
     * 服务提供方登记（或替换）某云的处理器。
     */
    public static void register(String cloudId, BizServiceHandler handler) {
        HANDLERS.put(cloudId, handler);
    }

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... params) {
        BizServiceHandler handler = HANDLERS.get(cloudId);
        if (handler == null) {
            throw new KDBizException(String.format("service not found: %s/%s/%s.%s", cloudId, appId, serviceName, methodName));
        }
        return handler.invoke(appId, serviceName, methodName, params);
    }
}
