package kd.bos.dataentity.resource;

/**
 * 宿主平台替身：多语言资源。返回默认文本，给了参数时按参数格式化。
 */
public class ResManager {

    /**
     * resourceId and systemType are ignored here, so the result is always built from description,
     * unlike the platform, which uses them to look up the text for the current language.
     */
    public static String loadKDString(String description, String resourceId, String systemType, Object... args) {
        return args == null || args.length == 0 ? description : String.format(description, args);
    }
}
