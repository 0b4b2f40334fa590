package kd.bos.servicehelper;

import kd.bos.db.DB;

/**
 * 宿主平台替身：全局 id 生成。
 */
public class DBServiceHelper {

    public static long genGlobalLongId() {
        return DB.genLongId("global");
    }

    public static String genStringId() {
        return Long.toString(DB.genLongId("global"), 36).toUpperCase();
    }
}
