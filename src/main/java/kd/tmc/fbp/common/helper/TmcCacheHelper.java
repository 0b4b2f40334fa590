/*
 * Hands out the platform's shared distributed sessionless cache from the common CacheFactory.
 */
package kd.tmc.fbp.common.helper;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;

/**
 * 资金云缓存
 */
public class TmcCacheHelper {

    public static DistributeSessionlessCache getSessionlessCacheInstance() {
        return CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();
    }
}
