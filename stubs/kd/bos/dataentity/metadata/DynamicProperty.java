package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.DynamicObjectType;

/**
 * 宿主平台替身：实体的一个属性，普通字段、对另一实体对象的引用，或分录。
 */
public class DynamicProperty {

    public enum Kind { FIELD, REF, ENTRY }

    private final String name;
    private final Kind kind;
    private final Class<?> valueType;
    private final String refEntity;
    private final DynamicObjectType entryType;

    public DynamicProperty(String name, Kind kind, Class<?> valueType, String refEntity, DynamicObjectType entryType) {
        this.name = name;
        this.kind = kind;
        this.valueType = valueType;
        this.refEntity = refEntity;
        this.entryType = entryType;
    }

    public String getName() {
        return name;
    }

    public Kind getKind() {
        return kind;
    }

    public Class<?> getValueType() {
        return valueType;
    }

    public String getRefEntity() {
        return refEntity;
    }

    public DynamicObjectType getEntryType() {
        return entryType;
    }
}
