package kd.bos.dataentity.entity;

import kd.bos.db.DB;

import java.util.ArrayList;

/**
 * 宿主平台替身：分录行集合，或查询结果的行集合。
 */
public class DynamicObjectCollection extends ArrayList<DynamicObject> {

    private static final long serialVersionUID = 1L;

    private final DynamicObjectType rowType;
    public DynamicObjectCollection(DynamicObjectType rowType) {
        this.rowType = rowType;
    }

    /**
     * 新增一行：生成行 id，按位置编 seq。
     */
    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(rowType);
        row.set("id", DB.genLongId(rowType.getName()));
        if (rowType.getProperty("seq") != null) {
            row.set("seq", size() + 1);
        }
        add(row);
        return row;
    }

    public DynamicObjectType getDynamicObjectType() {
        return rowType;
    }
}
