package kd.bos.metadata.devportal;

/**
 * 宿主平台替身：应用元数据的应用元素。
 */
public class AppElement {

    private final String version;

    public AppElement(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }
}
