package kd.bos.service.upgrade;

/**
 * 宿主平台替身：升级服务接口。宿主的升级程序执行完模块的升级脚本后调用它。
 */
public interface IUpgradeService {

    /**
     * 升级脚本执行之后调用。
     *
     * @param ver         版本号
     * @param iteration   迭代号
     * @param dbKey       脚本所在的数据库路由
     * @param sqlFileName 已执行的脚本文件名
     */
    UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName);
}
