package kd.tmc.fbp.common.constant;

import kd.bos.db.DBRoute;

/**
 * 平台数据库路由
 */
public class DBRouteConst {

    /** 资金云业务库 */
    public static final DBRoute TMC = DBRoute.of("tmc");

    /** 平台元数据库 */
    public static final DBRoute META = DBRoute.of("meta");
}
