package kd.bos.devportal.util;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.KDBizException;

/**
 * 宿主平台替身：开发平台工具（元数据导出、打包、路径检查）。
 */
public class DevportalUtil {

    /**
     * 把表单的设计元数据（t_meta_formdesign.fdata）导出为 localPath 下的 "编码.xml"；导出前清空该目录中的文件。
     */
    public static void expFormMetadata(String formId, String localPath, String type) {
        String number;
        String dataXml;
        try (DataSet rows = DB.queryDataSet(DevportalUtil.class.getName(), DBRoute.of("meta"),
                "select fnumber, fdata from t_meta_formdesign where fid = ?", new Object[]{formId})) {
            if (!rows.hasNext()) {
                throw new KDBizException("表单元数据不存在：" + formId);
            }
            Row row = rows.next();
            number = row.getString("fnumber");
            dataXml = row.getString("fdata");
        }
        try {
            Path dir = Files.createDirectories(Paths.get(localPath));
            File[] olds = dir.toFile().listFiles(File::isFile);
            if (olds != null) {
                for (File old : olds) {
                    Files.delete(old.toPath());
                }
            }
            Files.write(dir.resolve(number + ".xml"), dataXml.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new KDBizException("导出表单元数据失败：" + e.getMessage());
        }
    }

    /**
     * 把 localPath 下的文件（zip 除外）打包为 localPath 下的 "number.zip"，打包的文件加入 fileList。
     */
    public static void zipFiles(String number, String localPath, List<File> fileList) throws IOException {
        File[] files = new File(localPath).listFiles(f -> f.isFile() && !f.getName().endsWith(".zip"));
        if (files == null) {
            throw new IOException("目录不存在：" + localPath);
        }
        try (OutputStream out = Files.newOutputStream(Paths.get(localPath, number + ".zip"));
             ZipOutputStream zip = new ZipOutputStream(out)) {
            for (File file : files) {
                zip.putNextEntry(new ZipEntry(file.getName()));
                Files.copy(file.toPath(), zip);
                zip.closeEntry();
                fileList.add(file);
            }
        }
    }

    /**
     * 检查文件路径：不允许含 ".." 的上级目录跳转，通过时原样返回。
     */
    public static String checkFilePath(String path) {
        for (Path part : Paths.get(path)) {
            if ("..".equals(part.toString())) {
                throw new KDBizException("非法的文件路径：" + path);
            }
        }
        return path;
    }
}
