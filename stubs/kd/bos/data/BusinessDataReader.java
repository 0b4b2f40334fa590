/*
 * loadReferenceData is ignored, and the entity class needs a public constructor that takes the
 * fdata string.
 */
package kd.bos.data;

import kd.bos.algo.DataSet;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.exception.KDBizException;

/**
 * 宿主平台替身：按主键从实体类型所在的表（路由 meta）读出一条设计元数据，构造为该实体类的对象（以 fdata 为 XML）。
 * 没有该行时抛出异常。
 */
public class BusinessDataReader {

    public static Object read(Object pk, IDataEntityType type, boolean loadReferenceData) {
        String dataXml;
        try (DataSet rows = DB.queryDataSet(BusinessDataReader.class.getName(), DBRoute.of("meta"),
                "select fdata from " + type.getAlias() + " where fid = ?", new Object[]{pk})) {
            if (!rows.hasNext()) {
                throw new KDBizException(type.getDisplayName() + " 不存在：" + pk);
            }
            dataXml = rows.next().getString("fdata");
        }
        try {
            return Class.forName(type.getName()).getConstructor(String.class).newInstance(dataXml);
        } catch (ReflectiveOperationException e) {
            throw new KDBizException("无法构造 " + type.getName() + "：" + e.getMessage());
        }
    }
}
