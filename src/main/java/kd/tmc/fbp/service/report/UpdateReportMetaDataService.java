/*
 * One-time upgrade step that moves report form metadata under a new parent by rewriting the
 * inheritance path of every descendant of fixed parent ids. afterExecuteSqlWithResult first checks
 * the record table and stops if it holds any row, then inserts a record row whose id also owns the
 * backup attachments. For each (old path, new path) group, updateChildMetaDatas collects the
 * descendants recursively, exports each page to a zip stored as an attachment, and only then
 * rewrites that page's form and entity rows in its own transaction. Pages whose export fails are
 * left unchanged, and the collected attachment list is uploaded to the record once every group is
 * done.
 */
package kd.tmc.fbp.service.report;

import com.google.common.base.Charsets;
import com.google.common.hash.Hashing;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.db.DB;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.devportal.util.DevportalUtil;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.metadata.entity.DesignEntityMeta;
import kd.bos.metadata.form.DesignFormMeta;
import kd.bos.orm.query.QFilter;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.devportal.AppMetaServiceHelper;
import kd.bos.util.FileUtils;
import kd.tmc.fbp.common.constant.DBRouteConst;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.TmcAppEnum;
import kd.tmc.fbp.common.util.DateUtils;

import org.apache.commons.lang3.tuple.Pair;

/**
 * <p>资金报表元数据升级：替换子级报表元数据的继承路径，</p>
 * <p>更新前将各子级页面导出为zip并作为附件保存在升级记录上。</p>
 * <p>升级记录表中已有数据时不再重复执行。</p>
 */
public class UpdateReportMetaDataService implements IUpgradeService {

    /**
     * A row here marks the upgrade as done; the row inserted further down becomes that marker.
     */
    private static final String EXISTDATA = "select fid from T_TMC_METADATACOPY";
    /**
     * Parameters are id, status and bill number; the bill number is filled with the current
     * timestamp text.
     */
    private static final String INSERTDATA = "insert into T_TMC_METADATACOPY (fid,fbillstatus,fbillno) VALUES (?,?,?)";
    /**
     * Parameter order is inherit path, version, XML data, modify date, id, and the entity
     * statement below uses the same order.
     */
    private static final String FORM_UPDATEPATH_CHILD = "update t_meta_formdesign" +
            " set finheritpath = ? ,fversion = ?, fdata = ?, fmodifydate = ? where fid = ?";
    private static final String ENTITY_UPDATEPATH_CHILD = "update t_meta_entitydesign" +
            " set finheritpath = ? ,fversion = ?, fdata = ?, fmodifydate = ? where fid = ?";
    private final static Log logger = LogFactory.getLog(UpdateReportMetaDataService.class);
    /**
     * Base directory for the local export folders built in exportPageSource.
     */
    private static final String USER_HOME = System.getProperty("user.home");
    private static final String DOWNLOADPATH = "KINGDEEDOWNLOAD";
    private static final String TMC_METADATACOPY = "tmc_metadatacopy";

    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        DataSet dataSet = DB.queryDataSet(UpdateReportMetaDataService.class.getName(), DBRouteConst.TMC, EXISTDATA);
        // Counts distinct fid values; any count above zero ends the run before anything is
        // written, and the data set is closed on both paths.
        if (dataSet.count("fid",true) > 0) {
            logger.info("已执行过资金报表元数据升级，不再重复执行");
            dataSet.close();
            return null;
        }
        dataSet.close();
        logger.info("开始执行资金报表元数据升级");
        // (原继承路径, 新继承路径) -> 父级元数据ID
        Map<Pair<String, String>, List<String>> metaIdOfUpdateType = new HashMap<>(16);
        metaIdOfUpdateType.put(Pair.of("1b760aa100003bac,2S5TV=DV+NXV", "1b760aa100003bac,2QKLQ0MM7W10"), Collections.singletonList("2S5UUWIT1Z3L"));
        metaIdOfUpdateType.put(Pair.of("1b760aa100003bac,/KFLGO9I11C7", "1b760aa100003bac,2QKLQ0MM7W10"), Arrays.asList("039TEK8MRBY+", "03PXB1E++U/E",
                "2NWO2Z8VN1VM",
                "2NX5SPU8OIDC", "0543=0/I79M/", "0542K/P0ZW4R", "03PHMGKCA0A9", "045FS6TXTP/E"));
        metaIdOfUpdateType.put(Pair.of("1b760aa100003bac,2E=B6OLOEXM/", "1b760aa100003bac,2QKLQ0MM7W10"), Arrays.asList("2QGCPS=BJSS=", "2Q3ZLE6=0MY5", "2ECL4+A4B38N"));
        metaIdOfUpdateType.put(Pair.of("1b760aa100003bac,0T956US5NG6X", "1b760aa100003bac,2QKLQ0MM7W10"), Arrays.asList("0THMH5SB96/K",
                "0THINOX=FQJW",
                "0TF6WRLV/5MV", "0TF15N9MNA16", "0TEW+80CVE1A", "0TFDDPG2TM+Z"));
        // The left value is a single segment, and the replacement in updateChildMetaDatas is a
        // plain substring replace, so every occurrence of that text in a child's path is
        // rewritten. HashMap iteration gives no fixed order across the groups.
        metaIdOfUpdateType.put(Pair.of("1b760aa100003bac", "1b760aa100003bac,2QKLQ0MM7W10"), Arrays.asList("2RIZ6CPXS9JD",
                "2YAQY4ZYD3P4", "3DOE5/PTEITA", "2U83RR1S0S/+", "22N011A47C+/", "2A+UI=02GQ3T",
                "1UDUQ3XJD=D9",
                "33ZGRBGFFRBZ", "22C2YEX65LF2", "232P4NPG9/JH", "2S9OJ44WNOHG", "2=745SE64KSN", "2=8KQ/U23513",
                "2S+YW49N+1LW", "2SG80GBVMSDG", "2S5YL2WP5ZD9", "2S/H2J34SVH6", "2S/4YK=R/7H+"));

        // One id serves both as the record row key and as the owner of the uploaded zip
        // attachments.
        long billId = DBServiceHelper.genGlobalLongId();
        // 先插入一条升级记录
        try {
            // The marker is written before any metadata changes. If this insert fails, the method
            // returns without touching metadata.
            DB.execute(DBRouteConst.TMC, INSERTDATA,
                    new Object[]{billId, BillStatusEnum.SAVE.getValue(), DateUtils.formatString(new Date(), "yyyy-MM-dd HH:mm:ss"),});
        } catch (Exception e) {
            logger.error("插入一条数据失败：" + e);
            return null;
        }

        // Each successful export appends to this list, and the final upload sends the whole list
        // to the record in one call.
        List<Map<String, Object>> attachments = AttachmentServiceHelper.getAttachments(TMC_METADATACOPY, billId, "attachmentpanel");
        // 按父报表ID更新子级元数据
        for (Map.Entry<Pair<String, String>, List<String>> entry : metaIdOfUpdateType.entrySet()) {
            Pair<String, String> key = entry.getKey();
            List<String> value = entry.getValue();
            updateChildMetaDatas(value, key.getLeft(), key.getRight(), billId,attachments);
        }

        // Runs only after every group has been processed, so attachments are attached to the
        // record in one step at the end.
        AttachmentServiceHelper.upload(TMC_METADATACOPY, billId, "attachmentpanel", attachments);
        logger.info("结束执行资金报表元数据升级");
        return null;
    }

    private void updateChildMetaDatas(List<String> parentIds, String oldParentInheritPath, String newParentInheritPath,Long billId,
                                      List<Map<String, Object>> attachments) {

        // 查询所有子级ID
        Set<String> childMetaSet = findChildMetaData(new HashSet<>(parentIds));
        // 移除父级IDs
        childMetaSet.removeAll(parentIds);
        // 查询子级元数据
        DynamicObjectCollection metaDatas = QueryServiceHelper.query("bos_formmeta",
                "id,number,parentid,inheritpath,bizappid", new QFilter[]{new QFilter("id", "in", childMetaSet)});
        for (DynamicObject metaData : metaDatas) {
            String bizAppID = metaData.getString("bizappid");
            String bizNumber = metaData.getString("number");
            // 原始数据
            String oldInheritPath = metaData.getString("inheritpath");
            // Every child is expected to have form metadata, because its XML is dereferenced
            // without a null check.
            DesignFormMeta oldFormMeta =
                    (DesignFormMeta) BusinessDataReader.read(metaData.getString("id"), OrmUtils.getDataEntityType(DesignFormMeta.class), false);
            DesignEntityMeta oldEntityMeta = null;
            // Reading the entity design throws for pages that have no entity; oldEntityMeta then
            // stays null and only the form row is updated.
            try {
                oldEntityMeta =
                        (DesignEntityMeta) BusinessDataReader.read(metaData.getString("id"), OrmUtils.getDataEntityType(DesignEntityMeta.class), false);
            } catch (Exception e) {
                logger.info("元数据没有实体：" + bizNumber);
            }

            Object metaID = metaData.getString("id");
            // 新数据
            String newInheritPath = oldInheritPath.replace(oldParentInheritPath, newParentInheritPath);
            // Pattern.quote makes characters such as +, / and = in the ids match literally. Only
            // the first InheritPath element in the XML is rewritten.
            String newFormMeta = oldFormMeta.getDataXml().replaceFirst(Pattern.quote("<InheritPath>" + oldParentInheritPath),
                    "<InheritPath>" + newParentInheritPath);
            String newEntityMeta = null;
            if (oldEntityMeta != null) {
                newEntityMeta = oldEntityMeta.getDataXml().replaceFirst(Pattern.quote("<InheritPath>" + oldParentInheritPath),
                        "<InheritPath>" + newParentInheritPath);
            }
            // One timestamp supplies both the modify date and the millisecond version, so the form
            // and entity rows get identical values.
            Date date = new Date();
            long newVersion = date.getTime();

            // 导出页面元数据并作为附件保存，失败时不更新该页面
            if (!exportPageSource(billId,bizAppID, metaID.toString(), bizNumber,attachments)) {
                continue;
            }

            // 执行事务
            executeDB(bizNumber, metaID, newInheritPath, newFormMeta, newEntityMeta, date, newVersion);

        }
    }

    /**
     * 执行db更新
     */
    private void executeDB(String bizNumber, Object metaID, String newInheritPath, String newFormMeta,
                           String newEntityMeta, Date date, long newVersion) {
        // requiresNew gives each page its own transaction, so a failure rolls back only that
        // page's form and entity updates.
        try (TXHandle tx = TX.requiresNew()) {
            try {
                DB.execute(DBRouteConst.META, FORM_UPDATEPATH_CHILD, new Object[]{newInheritPath, newVersion,
                        newFormMeta, date, metaID});
                if (newEntityMeta != null)
                    DB.execute(DBRouteConst.META, ENTITY_UPDATEPATH_CHILD, new Object[]{newInheritPath,
                            newVersion, newEntityMeta, date, metaID});
            } catch (Exception e) {
                logger.error("修改元数据" + bizNumber + "发生错误：" + e);
                // Marks the transaction for rollback instead of rethrowing, so the loop goes on to
                // the next page.
                tx.markRollback();
            }
        }
    }


    /**
     * 递归查询所有子级元数据Id
     */
    private Set<String> findChildMetaData(Set<String> parentIds) {
        // Each call queries the direct children of the given ids and recurses on them until a
        // level is empty. With parents {P}, child C1 and grandchild G, the result is {C1, G}.
        Set<String> childMetaData = QueryServiceHelper.query("bos_formmeta",
                        "id,number", new QFilter[]{new QFilter("parentid", "in", parentIds)}).stream()
                .map(m -> m.getString("id"))
                .collect(Collectors.toSet());
        // A level with no children ends the recursion by adding nothing.
        if (childMetaData.isEmpty()) {
            return new HashSet<>();
        } else {
            childMetaData.addAll(findChildMetaData(childMetaData));
            return childMetaData;
        }
    }

    /**
     * 导出页面元数据为zip并上传为附件，返回是否成功
     */
    private boolean exportPageSource(Long billId,String bizAppId, String bizId, String bizNumber,List<Map<String, Object>> attachments) {

        // The app number and version loaded here name the folders of the local export path.
        AppMetadata appMeta = AppMetaServiceHelper.loadAppMetadataFromCacheById(bizAppId, false);
        String bizAppNumber = appMeta.getNumber();
        String appVersion = appMeta.getAppElement().getVersion();

        // 本地导出路径
        String appNumberPath = USER_HOME + File.separator + DOWNLOADPATH + File.separator + bizAppNumber;
        // Hashing the request trace id gives a folder name of fixed length per request, so
        // concurrent requests do not share an export folder.
        String traceIdHash = Hashing.sha256().hashString(RequestContext.get().getTraceId(), Charsets.UTF_8)
                .toString();
        String traceIdPath = appNumberPath + File.separator + traceIdHash;
        String localPath =
                traceIdPath + File.separator + "datamodel" + File.separator + appVersion + File.separator + "main"
                        + File.separator + bizAppNumber;
        List<File> fileList = new ArrayList<>();

        // 导出页面元数据到本地
        DevportalUtil.expFormMetadata(bizId, localPath, "EXPORT_PAGE");

        // 将zip文件保存至文件服务器
        InputStream in = null;
        try {
            String fileName = bizNumber + ".zip";
            // Produces bizNumber.zip inside localPath, which is the file read back on the
            // following lines.
            DevportalUtil.zipFiles(bizNumber, localPath, fileList);
            String downloadFile = FileUtils.cleanString(localPath + File.separator + fileName);
            Path downloadPath = Paths.get(DevportalUtil.checkFilePath(downloadFile));
            in = Files.newInputStream(downloadPath);

            // 上传文件
            int size = 0;
            Map<String, Object> attaMap = new HashMap<>();
            size = in.available();
            TempFileCache cache = CacheFactory.getCommonCacheFactory().getTempFileCache();
            // The temporary cache returns a relative URL valid for 600 seconds; it is prefixed
            // with the client context path, and a single slash is added between them.
            String url = cache.saveAsUrl(fileName, in, 600);
            String prefix = RequestContext.get().getClientFullContextPath();
            if (!prefix.endsWith("/")) {
                prefix = prefix + "/";
            }
            url = prefix + url;
            logger.info("文件 " + fileName + " 已上传至临时文件服务器, 其临时存储路径: " + url);

            attaMap.put("name", fileName);
            attaMap.put("size", size);
            attaMap.put("type", "zip");
            // The uid combines the current milliseconds with a random number from 0 to 99.
            attaMap.put("uid", "rc-upload-" + new Date().getTime() + "-" + new SecureRandom().nextInt(100));
            attaMap.put("status", "success");
            attaMap.put("entityNum", TMC_METADATACOPY);
            long time = new Date().getTime();
            attaMap.put("createdate", time);
            attaMap.put("lastModified", time);
            // Moves the temporary file into the permanent file service under the FBP app, the
            // record entity and billId; the returned path is stored as the attachment url.
            String path =
                    AttachmentServiceHelper.saveTempToFileService(url, TmcAppEnum.FBP.getId(), TMC_METADATACOPY,
                            billId, fileName);
            logger.info("文件 " + fileName + " 已上传至正式文件服务器, 其存储路径: " + path);
            attaMap.put("url", path);
            attachments.add(attaMap);
            return true;
        } catch (Exception e) {
            logger.error(e);
            return false;
        } finally {
            // The stream stays null if opening the file failed, so it is closed only when it was
            // actually opened.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    logger.error(e);
                }
            }
        }
    }

}
