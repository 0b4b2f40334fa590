package kd.bos.dataentity.entity;

import kd.bos.dataentity.metadata.DynamicProperty;
import kd.bos.dataentity.utils.ObjectConverter;
import kd.bos.exception.KDBizException;
import kd.bos.orm.DataStore;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 宿主平台替身：动态实体对象。按属性取值、赋值，可沿引用按点路径取值（"currency.id"）。
 */
public class DynamicObject {

    private final DynamicObjectType type;
    private final Map<String, Object> values = new HashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
        for (DynamicProperty property : type.getProperties().values()) {
            values.put(property.getName(), defaultValue(property));
        }
    }

    private Object defaultValue(DynamicProperty property) {
        if (property.getKind() == DynamicProperty.Kind.ENTRY) {
            return new DynamicObjectCollection(property.getEntryType());
        }
        if (property.getKind() == DynamicProperty.Kind.REF) {
            return null;
        }
        Class<?> valueType = property.getValueType();
        if (valueType == String.class) {
            return "";
        } else if (valueType == Long.class) {
            return 0L;
        } else if (valueType == Integer.class) {
            return 0;
        } else if (valueType == BigDecimal.class) {
            return BigDecimal.ZERO;
        } else if (valueType == Boolean.class) {
            return false;
        }
        return null;
    }

    private DynamicProperty property(String name) {
        DynamicProperty property = type.getProperty(name);
        if (property == null) {
            throw new KDBizException(String.format("实体 %s 没有属性 %s", type.getName(), name));
        }
        return property;
    }

    public Object get(String path) {
        if (type.getProperty(path) != null) {
            return values.get(path);
        }
        int dot = path.indexOf('.');
        if (dot < 0) {
            property(path);
        }
        Object head = values.get(property(path.substring(0, dot)).getName());
        if (head == null) {
            return null;
        }
        if (!(head instanceof DynamicObject)) {
            throw new KDBizException(String.format("实体 %s 的属性 %s 不是引用", type.getName(), path.substring(0, dot)));
        }
        return ((DynamicObject) head).get(path.substring(dot + 1));
    }

    public void set(String name, Object value) {
        DynamicProperty property = property(name);
        switch (property.getKind()) {
            case REF:
                if ("".equals(value) || value instanceof Number && ((Number) value).longValue() == 0L) {
                    value = null;
                } else if (value != null && !(value instanceof DynamicObject)) {
                    value = DataStore.reference(property.getRefEntity(), value);
                }
                values.put(name, value);
                break;
            case ENTRY:
                DynamicObjectCollection rows = (DynamicObjectCollection) values.get(name);
                rows.clear();
                if (value != null) {
                    rows.addAll((DynamicObjectCollection) value);
                }
                break;
            default:
                values.put(name, ObjectConverter.convert(value, property.getValueType()));
        }
    }

    public String getString(String path) {
        return ObjectConverter.toStr(pkIfObject(get(path)));
    }

    public long getLong(String path) {
        return ObjectConverter.toLong(pkIfObject(get(path)));
    }

    public int getInt(String path) {
        return ObjectConverter.toLong(pkIfObject(get(path))).intValue();
    }

    public boolean getBoolean(String path) {
        return ObjectConverter.toBoolean(get(path));
    }

    public BigDecimal getBigDecimal(String path) {
        return ObjectConverter.toBigDecimal(get(path));
    }

    public Date getDate(String path) {
        return (Date) get(path);
    }

    public DynamicObject getDynamicObject(String path) {
        return (DynamicObject) get(path);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String path) {
        return (DynamicObjectCollection) get(path);
    }

    public Object getPkValue() {
        return values.get("id");
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    private static Object pkIfObject(Object value) {
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
