package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.DynamicObjectType;

/**
 * 宿主平台替身：表单的数据模型，包着一个数据实体。
 */
public interface IDataModel {

    DynamicObject getDataEntity();

    DynamicObjectType getDataEntityType();

    DynamicObjectCollection getEntryEntity(String entryKey);

    Object getValue(String field);

    Object getValue(String field, int rowIndex);

    void setValue(String field, Object value);

    /**
     * 给声明该字段的分录的第 rowIndex 行赋值。
     */
    void setValue(String field, Object value, int rowIndex);

    void beginInit();

    void endInit();
}
