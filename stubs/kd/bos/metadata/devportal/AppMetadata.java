package kd.bos.metadata.devportal;

/**
 * 宿主平台替身：应用元数据（编码与应用元素）。
 */
public class AppMetadata {

    private final String number;
    private final AppElement appElement;

    public AppMetadata(String number, AppElement appElement) {
        this.number = number;
        this.appElement = appElement;
    }

    public String getNumber() {
        return number;
    }

    public AppElement getAppElement() {
        return appElement;
    }
}
