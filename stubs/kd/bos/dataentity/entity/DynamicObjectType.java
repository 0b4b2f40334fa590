package kd.bos.dataentity.entity;

import kd.bos.dataentity.metadata.DynamicProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 宿主平台替身：动态实体类型（单据、基础资料、分录行，或查询结果的 PlainObject 行）。
 */
public class DynamicObjectType implements IDataEntityType {

    public static final String PLAIN_OBJECT = "PlainObject";

    private final String name;
    private final String displayName;
    private final String alias;
    private final Map<String, DynamicProperty> properties = new LinkedHashMap<>();

    public DynamicObjectType(String name, String displayName, String alias) {
        this.name = name;
        this.displayName = displayName;
        this.alias = alias;
    }

    /**
     * 查询结果行的类型：属性即所选字段串。
     */
    public static DynamicObjectType plain(Collection<String> keys) {
        DynamicObjectType type = new DynamicObjectType(PLAIN_OBJECT, PLAIN_OBJECT, null);
        for (String key : keys) {
            type.addProperty(new DynamicProperty(key, DynamicProperty.Kind.FIELD, Object.class, null, null));
        }
        return type;
    }

    public void addProperty(DynamicProperty property) {
        properties.put(property.getName(), property);
    }

    public DynamicProperty getProperty(String name) {
        return properties.get(name);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String getAlias() {
        return alias;
    }

    @Override
    public Map<String, DynamicProperty> getProperties() {
        return properties;
    }

    @Override
    public String toString() {
        return name;
    }
}
