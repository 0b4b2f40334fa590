package kd.bos.metadata.form;

/**
 * 宿主平台替身：表单设计元数据（t_meta_formdesign 中的一行），由 BusinessDataReader 读出。
 */
public class DesignFormMeta {

    private final String dataXml;

    public DesignFormMeta(String dataXml) {
        this.dataXml = dataXml;
    }

    /**
     * 设计元数据的 XML（fdata）。
     */
    public String getDataXml() {
        return dataXml;
    }
}
