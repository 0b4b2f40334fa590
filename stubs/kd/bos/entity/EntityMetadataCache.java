package kd.bos.entity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.dataentity.metadata.DynamicProperty;
import kd.bos.exception.KDBizException;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 宿主平台替身：实体元数据缓存。实体由其所属方声明为类路径上的 entity/&lt;name&gt;.json：
 * {"name", "displayName", "alias", "pkType": "long"|"string",
 * "properties": {"字段": "string|long|int|decimal|boolean|date|ref:实体", "分录": {...}}}。
 */
public class EntityMetadataCache {

    private static final Map<String, DynamicObjectType> TYPES = new ConcurrentHashMap<>();
    private static final Map<String, Class<?>> FIELD_TYPES = new HashMap<>();

    static {
        FIELD_TYPES.put("string", String.class);
        FIELD_TYPES.put("long", Long.class);
        FIELD_TYPES.put("int", Integer.class);
        FIELD_TYPES.put("decimal", BigDecimal.class);
        FIELD_TYPES.put("boolean", Boolean.class);
        FIELD_TYPES.put("date", Date.class);
    }

    public static DynamicObjectType getDataEntityType(String entityName) {
        return TYPES.computeIfAbsent(entityName, EntityMetadataCache::read);
    }

    private static DynamicObjectType read(String entityName) {
        String resource = "entity/" + entityName + ".json";
        try (InputStream in = EntityMetadataCache.class.getClassLoader().getResourceAsStream(resource)) {
            if (in == null) {
                throw new KDBizException(String.format("实体 %s 未声明（缺少 %s）", entityName, resource));
            }
            String text = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
            JSONObject declaration = JSON.parseObject(text, Feature.OrderedField);
            DynamicObjectType type = new DynamicObjectType(entityName, declaration.getString("displayName"),
                    declaration.getString("alias"));
            Class<?> pkType = "string".equals(declaration.getString("pkType")) ? String.class : Long.class;
            type.addProperty(new DynamicProperty("id", DynamicProperty.Kind.FIELD, pkType, null, null));
            addProperties(type, declaration.getJSONObject("properties"));
            return type;
        } catch (IOException e) {
            throw new KDBizException(e.getMessage());
        }
    }

    private static void addProperties(DynamicObjectType type, JSONObject properties) {
        for (Map.Entry<String, Object> entry : properties.entrySet()) {
            String name = entry.getKey();
            Object declared = entry.getValue();
            if (declared instanceof JSONObject) {
                DynamicObjectType rowType = new DynamicObjectType(name, name, null);
                rowType.addProperty(new DynamicProperty("id", DynamicProperty.Kind.FIELD, Long.class, null, null));
                rowType.addProperty(new DynamicProperty("seq", DynamicProperty.Kind.FIELD, Integer.class, null, null));
                addProperties(rowType, (JSONObject) declared);
                type.addProperty(new DynamicProperty(name, DynamicProperty.Kind.ENTRY, null, null, rowType));
            } else if (declared.toString().startsWith("ref:")) {
                type.addProperty(new DynamicProperty(name, DynamicProperty.Kind.REF, null,
                        declared.toString().substring(4), null));
            } else {
                Class<?> valueType = FIELD_TYPES.get(declared.toString());
                if (valueType == null) {
                    throw new KDBizException(String.format("实体 %s 的字段 %s 类型未知：%s", type.getName(), name, declared));
                }
                type.addProperty(new DynamicProperty(name, DynamicProperty.Kind.FIELD, valueType, null, null));
            }
        }
    }
}
