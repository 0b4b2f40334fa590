package kd.bos.dataentity.metadata;

import java.util.Map;

/**
 * 宿主平台替身：实体类型的只读接口。
 */
public interface IDataEntityType {

    String getName();

    String getDisplayName();

    String getAlias();

    Map<String, DynamicProperty> getProperties();
}
