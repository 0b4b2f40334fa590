package kd.bos.util;

/**
 * 宿主平台替身：文件工具。
 */
public class FileUtils {

    /**
     * 去掉路径串中的控制字符（换行、回车、空字符等）。
     */
    public static String cleanString(String path) {
        if (path == null) {
            return null;
        }
        StringBuilder cleaned = new StringBuilder(path.length());
        for (char c : path.toCharArray()) {
            if (!Character.isISOControl(c)) {
                cleaned.append(c);
            }
        }
        return cleaned.toString();
    }
}
