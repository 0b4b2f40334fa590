/*
 * Builds a small tree of report forms in the platform's meta design tables and in bos_formmeta. It
 * then runs the tmc upgrade script and the report metadata upgrade service twice. After each run
 * it prints every design row whose stored inherit path or XML InheritPath differs from the
 * snapshot taken just before that run. storeForm derives each form's inherit path from its
 * parent's saved bos_formmeta record, so forms must be stored parents first. The closing loop
 * lists the T_TMC_METADATACOPY records with the zip entry names of their attachments.
 */
package example;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.service.report.UpdateReportMetaDataService;

/**
 * 示例：资金报表元数据升级。宿主像平台那样存入应用、表单设计行与 bos_formmeta 记录，
 * 再像宿主的升级程序那样执行模块的升级脚本并调用升级服务（两次），打印变化。
 */
public class UpgradeExample {

    /** 模块随主代码发布的升级脚本（路由 tmc） */
    public static final String UPGRADE_SQL = "sql/tmc/t_tmc_metadatacopy.sql";

    /**
     * Id of the bos_report form, which is stored without a parent and so gets an empty inherit
     * path; its direct children get an inherit path of exactly this id.
     */
    public static final String ROOT = "1b760aa100003bac";

    /**
     * The order of the storeForm calls matters: a form's parent must already be saved in
     * bos_formmeta, because storeForm reads the parent's inheritpath from there.
     */
    public static void run() {
        storeApp("APP=TMCRPT01", "tmcrpt", "1.0");
        storeApp("APP=CUSRPT01", "cusrpt", "2.0");
        // 平台预置：报表模板、旧的和新的报表基类、清单中的父级报表
        storeForm(ROOT, "bos_report", null, "APP=TMCRPT01", false);
        storeForm("2S5TV=DV+NXV", "tmc_rpt_oldbase", ROOT, "APP=TMCRPT01", false);
        storeForm("2QKLQ0MM7W10", "tmc_rpt_base", ROOT, "APP=TMCRPT01", false);
        // Traced through storeForm: the parent tmc_rpt_oldbase has path ROOT, so this form's path
        // becomes ROOT, a comma and the parent's id.
        storeForm("2S5UUWIT1Z3L", "tmc_rpt_fundflow", "2S5TV=DV+NXV", "APP=TMCRPT01", true);
        storeForm("2E=B6OLOEXM/", "tmc_rpt_oldquery", ROOT, "APP=TMCRPT01", false);
        storeForm("2QGCPS=BJSS=", "tmc_rpt_balance", "2E=B6OLOEXM/", "APP=TMCRPT01", true);
        storeForm("2RIZ6CPXS9JD", "tmc_rpt_summary", ROOT, "APP=TMCRPT01", true);
        // 客户扩展：子级、孙级，以及不在清单下的表单
        storeForm("CUS=FLOW+01", "cus_rpt_fundflow", "2S5UUWIT1Z3L", "APP=CUSRPT01", true);
        // A grandchild: its path repeats the whole chain, comma-separated: ROOT, the id of
        // tmc_rpt_oldbase, the id of tmc_rpt_fundflow and CUS=FLOW+01.
        storeForm("CUS=FLOW+02", "cus_rpt_fundflow2", "CUS=FLOW+01", "APP=CUSRPT01", false);
        storeForm("CUS=BAL+01", "cus_rpt_balance", "2QGCPS=BJSS=", "APP=CUSRPT01", false);
        storeForm("CUS=OTHER01", "cus_rpt_other", "2S5TV=DV+NXV", "APP=CUSRPT01", true);

        // A fresh snapshot is taken inside each pass, so the second pass prints only what the
        // second upgrade call changed, not the changes from the first.
        for (int i = 1; i <= 2; i++) {
            Map<String, String> before = designRows();
            upgrade();
            System.out.println("upgrade run " + i + ":");
            Map<String, String> after = designRows();
            // Only keys present after the upgrade are walked, so a row the upgrade removed is not
            // printed, and a newly added row shows null as its before value.
            after.forEach((key, value) -> {
                if (!value.equals(before.get(key))) {
                    System.out.println("  " + key + ": " + before.get(key) + " -> " + value);
                }
            });
        }
        // try-with-resources closes the DataSet once the records have been walked, including when
        // printing throws.
        try (DataSet records = DB.queryDataSet("example", DBRoute.of("tmc"), "select fid, fbillstatus, fbillno from T_TMC_METADATACOPY")) {
            for (Row record : records) {
                long billId = record.getLong("fid");
                System.out.println("record " + billId + " status " + record.getString("fbillstatus") + " no "
                        + record.getString("fbillno"));
                // Attachments are looked up on the tmc_metadatacopy form, under the record's fid,
                // in the attachmentpanel control.
                for (Map<String, Object> attachment : AttachmentServiceHelper.getAttachments("tmc_metadatacopy", billId,
                        "attachmentpanel")) {
                    System.out.println("  attachment " + attachment.get("name") + " (" + attachment.get("size")
                            + " bytes) holds " + zipEntries((String) attachment.get("url")));
                }
            }
        }
    }

    /**
     * 宿主的升级程序：在路由 tmc 上执行模块的升级脚本，再调用升级服务。
     */
    public static UpgradeResult upgrade() {
        // The script runs before the service on every call, so the second pass in run applies the
        // same script again before the service is invoked.
        DB.executeScript(DBRoute.of("tmc"), UPGRADE_SQL);
        return new UpdateReportMetaDataService().afterExecuteSqlWithResult("1.0", "1", "tmc", UPGRADE_SQL);
    }

    /**
     * 平台保存一个应用（bos_devportal_bizapp）。
     */
    public static void storeApp(String id, String number, String version) {
        DynamicObject app = BusinessDataServiceHelper.newDynamicObject("bos_devportal_bizapp");
        app.set("id", id);
        app.set("number", number);
        app.set("version", version);
        SaveServiceHelper.save(new DynamicObject[]{app});
    }

    /**
     * 平台保存一个表单：继承路径为父级的继承路径加父级ID；写入表单设计行（有实体时还有同ID的实体设计行），
     * 其 XML 带同样的继承路径；再存 bos_formmeta 记录。父级须先存入；同ID重复存入即覆盖。
     */
    public static void storeForm(String id, String number, String parentId, String bizAppId, boolean withEntity) {
        // Root forms keep this empty path and an empty ParentId.
        String inheritPath = "";
        if (parentId != null) {
            // Reads the parent's saved inheritpath, which is why the parent must have been stored
            // by an earlier call.
            DynamicObject parent = BusinessDataServiceHelper.loadSingle(parentId, "bos_formmeta", "inheritpath");
            String parentPath = parent.getString("inheritpath");
            // The empty check avoids a leading comma: a child of ROOT gets just ROOT's id, while a
            // child of a form whose path is ROOT gets ROOT,parentId.
            inheritPath = parentPath.isEmpty() ? parentId : parentPath + "," + parentId;
        }
        Date now = new Date();
        // Both design rows are deleted first so that storing the same id again replaces them; a
        // form re-stored without an entity also loses its old entity design row.
        DB.execute(DBRoute.of("meta"), "delete from t_meta_formdesign where fid = ?", new Object[]{id});
        DB.execute(DBRoute.of("meta"), "delete from t_meta_entitydesign where fid = ?", new Object[]{id});
        // fversion holds the same instant as fmodifydate, expressed in milliseconds.
        DB.execute(DBRoute.of("meta"), "insert into t_meta_formdesign (fid, fnumber, finheritpath, fversion, fdata, fmodifydate)"
                + " values (?, ?, ?, ?, ?, ?)", new Object[]{id, number, inheritPath, now.getTime(),
                designXml("FormMetadata", id, number, parentId, inheritPath), now});
        if (withEntity) {
            DB.execute(DBRoute.of("meta"), "insert into t_meta_entitydesign (fid, fnumber, finheritpath, fversion, fdata, fmodifydate)"
                    + " values (?, ?, ?, ?, ?, ?)", new Object[]{id, number, inheritPath, now.getTime(),
                    designXml("EntityMetadata", id, number, parentId, inheritPath), now});
        }
        DynamicObject form = BusinessDataServiceHelper.newDynamicObject("bos_formmeta");
        form.set("id", id);
        form.set("number", number);
        form.set("parentid", parentId == null ? "" : parentId);
        form.set("inheritpath", inheritPath);
        form.set("bizappid", bizAppId);
        SaveServiceHelper.save(new DynamicObject[]{form});
    }

    /**
     * The InheritPath element carries the same path as the finheritpath column, so designRows can
     * show both and a change to either one becomes visible.
     */
    private static String designXml(String root, String id, String number, String parentId, String inheritPath) {
        return "<" + root + "><Id>" + id + "</Id><Key>" + number + "</Key><ParentId>" + (parentId == null ? "" : parentId)
                + "</ParentId><InheritPath>" + inheritPath + "</InheritPath><Items/></" + root + ">";
    }

    /**
     * 两张设计表的各行：表.编码 → 继承路径与 XML。
     */
    private static Map<String, String> designRows() {
        Map<String, String> rows = new LinkedHashMap<>();
        for (String table : new String[]{"t_meta_formdesign", "t_meta_entitydesign"}) {
            try (DataSet dataSet = DB.queryDataSet("example", DBRoute.of("meta"),
                    "select fnumber, finheritpath, fdata from " + table + " order by fnumber")) {
                for (Row row : dataSet) {
                    // Key example: t_meta_formdesign.tmc_rpt_base. The regex keeps only the
                    // InheritPath element of the single-line XML; if that element is absent, the
                    // whole fdata is kept.
                    rows.put(table + "." + row.getString("fnumber"), "path [" + row.getString("finheritpath") + "] xml "
                            + row.getString("fdata").replaceAll(".*(<InheritPath>.*</InheritPath>).*", "$1"));
                }
            }
        }
        return rows;
    }

    /**
     * The attachment url is opened as a local file path. Entry names are joined with single spaces
     * and the trailing space is trimmed, so an empty archive yields an empty string.
     */
    private static String zipEntries(String path) {
        StringBuilder entries = new StringBuilder();
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(Paths.get(path)))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                entries.append(entry.getName()).append(' ');
            }
        } catch (IOException e) {
            // A read failure becomes part of the printed line instead of an exception, so the
            // remaining records and attachments are still listed.
            return "unreadable: " + e.getMessage();
        }
        return entries.toString().trim();
    }
}
