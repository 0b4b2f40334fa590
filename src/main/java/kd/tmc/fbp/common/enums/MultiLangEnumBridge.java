/*
 * Resolves a description to the platform's localised text by resource id and system type;
 * loadKDString returns an empty string when no description was set, as after the no-argument
 * constructor.
 */
package kd.tmc.fbp.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 枚举的多语言文本：按资源 id 取平台的多语言文本。
 */
public class MultiLangEnumBridge {

    private String description;
    private String resourceID;
    private String systemType;

    public MultiLangEnumBridge() {
    }

    public MultiLangEnumBridge(String description, String resourceID, String systemType) {
        this.description = description;
        this.resourceID = resourceID;
        this.systemType = systemType;
    }

    public String loadKDString() {
        return description == null ? "" : ResManager.loadKDString(description, resourceID, systemType);
    }
}
