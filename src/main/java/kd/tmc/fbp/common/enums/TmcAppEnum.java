/*
 * Identifies treasury applications by id; FBP's id is fbp.
 */
package kd.tmc.fbp.common.enums;

/**
 * 资金云应用
 */
public enum TmcAppEnum {

    /** 资金基础服务（本模块） */
    FBP("fbp");

    private final String id;

    TmcAppEnum(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
