package kd.bos.cache;

/**
 * 宿主平台替身：临时文件缓存。
 */
public interface TempFileCache {

    /**
     * 把流的内容存为临时文件，返回其相对下载地址；timeoutSeconds 秒后过期。
     */
    String saveAsUrl(String name, java.io.InputStream in, int timeoutSeconds);
}
