package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 宿主平台替身：附件服务。附件按单据（实体、主键）和附件面板存放在内存中，每个附件是一个属性 Map。
 */
public class AttachmentServiceHelper {

    /** 实体|主键|面板 → 该面板上的附件 */
    static final Map<String, List<Map<String, Object>>> ATTACHMENTS = new ConcurrentHashMap<>();

    static String key(String entity, Object pk, String panel) {
        return entity + "|" + pk + "|" + panel;
    }

    /**
     * 单据附件面板上的附件（副本），没有时为空列表。
     */
    public static List<Map<String, Object>> getAttachments(String entity, Object pk, String panel) {
        List<Map<String, Object>> attachments = new ArrayList<>();
        for (Map<String, Object> attachment : ATTACHMENTS.getOrDefault(key(entity, pk, panel), new ArrayList<>())) {
            attachments.add(new HashMap<>(attachment));
        }
        return attachments;
    }

    /**
     * 把附件加到单据的附件面板上。
     */
    public static void upload(String entity, Object pk, String panel, List<Map<String, Object>> attachments) {
        List<Map<String, Object>> stored = ATTACHMENTS.computeIfAbsent(key(entity, pk, panel), k -> new ArrayList<>());
        synchronized (stored) {
            for (Map<String, Object> attachment : attachments) {
                stored.add(new HashMap<>(attachment));
            }
        }
    }

    /**
     * 把临时文件缓存中的文件（url 为 saveAsUrl 所给地址，可带前缀）存入文件服务，返回其存储路径。
     * 文件服务即本机目录 java.io.tmpdir/kd-fileservice，路径为 应用/实体/主键/文件名。
     */
    public static String saveTempToFileService(String url, String appId, String entity, Object pk, String name) {
        String id = url.substring(url.lastIndexOf("id=") + "id=".length());
        String content = kd.bos.cache.CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache().get(id);
        if (content == null) {
            throw new kd.bos.exception.KDBizException("临时文件不存在或已过期：" + url);
        }
        java.nio.file.Path path = java.nio.file.Paths.get(System.getProperty("java.io.tmpdir"), "kd-fileservice", appId,
                entity, String.valueOf(pk), name);
        try {
            java.nio.file.Files.createDirectories(path.getParent());
            java.nio.file.Files.write(path, java.util.Base64.getDecoder().decode(content));
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        return path.toString();
    }
}
