package kd.bos.service.upgrade;

/**
 * 宿主平台替身：升级服务的执行结果（调用方未读取任何成员）。
 */
public class UpgradeResult {
}
