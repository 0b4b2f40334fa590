package kd.bos.dataentity.utils;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.exception.KDBizException;
import kd.bos.metadata.entity.DesignEntityMeta;
import kd.bos.metadata.form.DesignFormMeta;

/**
 * 宿主平台替身：ORM 工具。由实体类得到其实体类型：名称为类名，别名为其所在的表。
 */
public class OrmUtils {

    private static final Map<Class<?>, String> TABLES = new HashMap<>();

    static {
        TABLES.put(DesignFormMeta.class, "t_meta_formdesign");
        TABLES.put(DesignEntityMeta.class, "t_meta_entitydesign");
    }

    public static IDataEntityType getDataEntityType(Class<?> type) {
        String table = TABLES.get(type);
        if (table == null) {
            throw new KDBizException("不是 ORM 实体类：" + type.getName());
        }
        return new DynamicObjectType(type.getName(), type.getSimpleName(), table);
    }
}
