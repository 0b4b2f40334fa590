package kd.bos.metadata.entity;

/**
 * 宿主平台替身：实体设计元数据（t_meta_entitydesign 中的一行），由 BusinessDataReader 读出。
 */
public class DesignEntityMeta {

    private final String dataXml;

    public DesignEntityMeta(String dataXml) {
        this.dataXml = dataXml;
    }

    /**
     * 设计元数据的 XML（fdata）。
     */
    public String getDataXml() {
        return dataXml;
    }
}
