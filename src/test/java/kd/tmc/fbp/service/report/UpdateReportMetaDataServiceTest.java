/*
 * Runs the report metadata upgrade through UpgradeExample.upgrade on a freshly reset host. Forms
 * descending from 2S5UUWIT1Z3L and 2QGCPS=BJSS= get a new inherit path, both in the finheritpath
 * column and in the InheritPath text of the XML. The old XML of each rewritten form is zipped and
 * attached to a single upgrade record. Every other row stays exactly as it was. Once a record
 * exists, later runs change nothing, even if the first run stopped part way through.
 */
package kd.tmc.fbp.service.report;

import static example.UpgradeExample.ROOT;
import static example.UpgradeExample.storeForm;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import example.ExampleMain;
import example.UpgradeExample;
import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.KDBizException;
import kd.bos.orm.DataStore;
import kd.bos.servicehelper.AttachmentServiceHelper;

/**
 * 资金报表元数据升级：宿主的升级程序执行升级脚本后调用服务，清单中父级报表的各级子级改为新的继承路径，
 * 改前的页面元数据打包为升级记录上的附件；已有升级记录时不再执行。
 */
class UpdateReportMetaDataServiceTest {

    private static final DBRoute META = DBRoute.of("meta");
    private static final DBRoute TMC = DBRoute.of("tmc");

    @BeforeEach
    void freshHost() {
        // The context is set and the DataStore cleared for every test, so no state from an earlier
        // test remains.
        ExampleMain.setContext();
        DataStore.clear();
        DB.execute(META, "delete from t_meta_formdesign");
        DB.execute(META, "delete from t_meta_entitydesign");
        // Runs the upgrade script, then empties the record table, since an existing record would
        // make upgrade skip all work.
        DB.executeScript(TMC, UpgradeExample.UPGRADE_SQL);
        DB.execute(TMC, "delete from T_TMC_METADATACOPY");
        UpgradeExample.storeApp("APP=TMC", "tmcrpt", "1.0");
        UpgradeExample.storeApp("APP=CUS", "cusrpt", "2.0");
        storeForm(ROOT, "bos_report", null, "APP=TMC", false);
        storeForm("2S5TV=DV+NXV", "rpt_oldbase", ROOT, "APP=TMC", false);
        storeForm("2S5UUWIT1Z3L", "rpt_flow", "2S5TV=DV+NXV", "APP=TMC", true);
    }

    @Test
    void rewritesEveryDescendantOnceAndAttachesItsOldPage() {
        storeForm("2E=B6OLOEXM/", "rpt_oldquery", ROOT, "APP=TMC", false);
        storeForm("2QGCPS=BJSS=", "rpt_balance", "2E=B6OLOEXM/", "APP=TMC", true);
        // 清单中的父级，没有子级：什么也不加
        storeForm("2RIZ6CPXS9JD", "rpt_summary", ROOT, "APP=TMC", true);
        storeForm("CUS=FLOW+1", "cus_flow", "2S5UUWIT1Z3L", "APP=CUS", true);
        storeForm("CUS=FLOW+2", "cus_flow2", "CUS=FLOW+1", "APP=CUS", false);
        storeForm("CUS=BAL/1", "cus_balance", "2QGCPS=BJSS=", "APP=CUS", false);
        // 不在清单父级之下，继承路径里也有旧的基类
        storeForm("CUS=OTHER", "cus_other", "2S5TV=DV+NXV", "APP=CUS", true);
        // A snapshot taken before the upgrade, used to check both unchanged rows and the XML that
        // is attached.
        Map<String, String[]> before = designRows();

        UpgradeExample.upgrade();

        Map<String, String> newPaths = new HashMap<>();
        // The expected new paths. The grandchild's path adds its parent CUS=FLOW+1 to the end of
        // its parent's path.
        newPaths.put("CUS=FLOW+1", "1b760aa100003bac,2QKLQ0MM7W10,2S5UUWIT1Z3L");
        newPaths.put("CUS=FLOW+2", "1b760aa100003bac,2QKLQ0MM7W10,2S5UUWIT1Z3L,CUS=FLOW+1");
        newPaths.put("CUS=BAL/1", "1b760aa100003bac,2QKLQ0MM7W10,2QGCPS=BJSS=");
        Map<String, String[]> after = designRows();
        assertEquals(before.keySet(), after.keySet());
        for (Map.Entry<String, String[]> row : after.entrySet()) {
            String[] old = before.get(row.getKey());
            // Keys are "table|id", and split takes a regex, so "|" is escaped. The id is looked up
            // regardless of table, so entity design rows are checked as well.
            String newPath = newPaths.get(row.getKey().split("\\|")[1]);
            if (newPath == null) {
                // Rows with no new path, including cus_other under the old base, must match in
                // path, version and XML.
                assertEquals(String.join("|", old), String.join("|", row.getValue()), row.getKey());
            } else {
                assertEquals(newPath, row.getValue()[0], row.getKey());
                // Only the InheritPath text in the XML may change. The version column is not
                // checked for rewritten rows.
                assertEquals(old[2].replace("<InheritPath>" + old[0] + "<", "<InheritPath>" + newPath + "<"),
                        row.getValue()[2], row.getKey());
            }
        }
        // Proves that the loop above also checked the entity design row of CUS=FLOW+1.
        assertTrue(after.containsKey("t_meta_entitydesign|CUS=FLOW+1"));

        List<Map<String, Object>> records = records();
        assertEquals(1, records.size());
        assertEquals("A", records.get(0).get("fbillstatus"));
        // The bill number must be a "yyyy-MM-dd HH:mm:ss" timestamp.
        assertTrue(((String) records.get(0).get("fbillno")).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        Map<String, String> zips = new HashMap<>();
        for (Map<String, Object> attachment : AttachmentServiceHelper.getAttachments("tmc_metadatacopy",
                records.get(0).get("fid"), "attachmentpanel")) {
            // Each attachment url is a path to a local zip file, which is read into "name=content"
            // text.
            zips.put((String) attachment.get("name"), unzip((String) attachment.get("url")));
        }
        Map<String, String> expected = new HashMap<>();
        // There is one zip per rewritten form, named after its number. Each holds only the old
        // form design XML.
        expected.put("cus_flow.zip", "cus_flow.xml=" + before.get("t_meta_formdesign|CUS=FLOW+1")[2]);
        expected.put("cus_flow2.zip", "cus_flow2.xml=" + before.get("t_meta_formdesign|CUS=FLOW+2")[2]);
        expected.put("cus_balance.zip", "cus_balance.xml=" + before.get("t_meta_formdesign|CUS=BAL/1")[2]);
        assertEquals(expected, zips);

        // 再次升级：已有升级记录，什么也不改
        UpgradeExample.upgrade();
        assertEqualRows(after, designRows());
        assertEquals(records, records());
        // The second run adds no attachments.
        assertEquals(3, AttachmentServiceHelper.getAttachments("tmc_metadatacopy", records.get(0).get("fid"),
                "attachmentpanel").size());
    }

    @Test
    void recordIsWrittenFirstSoARunStoppedByAMissingDesignIsNotRepeated() {
        storeForm("CUS=FLOW+1", "cus_flow", "2S5UUWIT1Z3L", "APP=CUS", true);
        // Deletes only the form design row, so upgrade fails on the missing design.
        DB.execute(META, "delete from t_meta_formdesign where fid = ?", new Object[]{"CUS=FLOW+1"});

        assertThrows(KDBizException.class, UpgradeExample::upgrade);
        // The record is written before the failure, so it remains after the exception.
        assertEquals(1, records().size());

        storeForm("CUS=FLOW+1", "cus_flow", "2S5UUWIT1Z3L", "APP=CUS", true);
        Map<String, String[]> before = designRows();
        // Even with the design restored, the existing record stops this run, so nothing is
        // rewritten.
        UpgradeExample.upgrade();
        assertEqualRows(before, designRows());
        assertEquals(1, records().size());
    }

    /**
     * 两张设计表的各行：表|ID → 继承路径、版本、XML。
     */
    private static Map<String, String[]> designRows() {
        // The table name in the key keeps ids from the two tables apart.
        Map<String, String[]> rows = new LinkedHashMap<>();
        for (String table : new String[]{"t_meta_formdesign", "t_meta_entitydesign"}) {
            try (DataSet dataSet = DB.queryDataSet("test", META, "select fid, finheritpath, fversion, fdata from " + table)) {
                for (Row row : dataSet) {
                    rows.put(table + "|" + row.getString("fid"), new String[]{row.getString("finheritpath"),
                            row.getString("fversion"), row.getString("fdata")});
                }
            }
        }
        return rows;
    }

    private static void assertEqualRows(Map<String, String[]> expected, Map<String, String[]> actual) {
        assertEquals(expected.keySet(), actual.keySet());
        // Arrays are joined into strings because assertEquals on arrays compares references. The
        // key serves as the failure message.
        expected.forEach((key, row) -> assertEquals(String.join("|", row), String.join("|", actual.get(key)), key));
    }

    private static List<Map<String, Object>> records() {
        List<Map<String, Object>> records = new ArrayList<>();
        try (DataSet dataSet = DB.queryDataSet("test", TMC, "select fid, fbillstatus, fbillno from T_TMC_METADATACOPY")) {
            for (Row row : dataSet) {
                Map<String, Object> record = new HashMap<>();
                // fid is read as a long so it can be passed to the attachment lookup.
                record.put("fid", row.getLong("fid"));
                record.put("fbillstatus", row.getString("fbillstatus"));
                record.put("fbillno", row.getString("fbillno"));
                records.add(record);
            }
        }
        return records;
    }

    /**
     * zip 中各文件："文件名=内容"，以换行分隔。
     */
    private static String unzip(String path) {
        StringBuilder files = new StringBuilder();
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(Paths.get(path)))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                ByteArrayOutputStream content = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // read returns -1 at the end of each entry, which ends the loop for that file.
                for (int n; (n = zip.read(buffer)) > 0; ) {
                    content.write(buffer, 0, n);
                }
                // Files are joined with a newline before each one except the first, and content is
                // decoded as UTF-8.
                files.append(files.length() == 0 ? "" : "\n").append(entry.getName()).append('=')
                        .append(new String(content.toByteArray(), StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            // IOException is wrapped in an unchecked exception, so callers need not declare it.
            throw new IllegalStateException(e);
        }
        return files.toString();
    }
}
