package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.dataentity.metadata.DynamicProperty;
import kd.bos.exception.KDBizException;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * 宿主平台替身：单据表单的数据模型。beginInit/endInit 之外的每次赋值都通知值改变监听
 * （宿主的值改变处理），之内的赋值不通知。
 */
public class BillModel implements IDataModel {

    private final DynamicObject dataEntity;
    private final List<Consumer<String>> changeListeners = new ArrayList<>();
    private boolean initializing;

    public BillModel(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    public void addDataModelChangeListener(Consumer<String> listener) {
        changeListeners.add(listener);
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    @Override
    public DynamicObjectType getDataEntityType() {
        return dataEntity.getDataEntityType();
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return dataEntity.getDynamicObjectCollection(entryKey);
    }

    @Override
    public Object getValue(String field) {
        return dataEntity.get(field);
    }

    @Override
    public Object getValue(String field, int rowIndex) {
        return entryOf(field).get(rowIndex).get(field);
    }

    @Override
    public void setValue(String field, Object value) {
        dataEntity.set(field, value);
        changed(field);
    }

    @Override
    public void setValue(String field, Object value, int rowIndex) {
        entryOf(field).get(rowIndex).set(field, value);
        changed(field);
    }

    @Override
    public void beginInit() {
        initializing = true;
    }

    @Override
    public void endInit() {
        initializing = false;
    }

    private void changed(String field) {
        if (!initializing) {
            changeListeners.forEach(listener -> listener.accept(field));
        }
    }

    private DynamicObjectCollection entryOf(String field) {
        for (DynamicProperty property : getDataEntityType().getProperties().values()) {
            if (property.getKind() == DynamicProperty.Kind.ENTRY && property.getEntryType().getProperty(field) != null) {
                return dataEntity.getDynamicObjectCollection(property.getName());
            }
        }
        throw new KDBizException(String.format("实体 %s 的分录中没有字段 %s", getDataEntityType().getName(), field));
    }
}
