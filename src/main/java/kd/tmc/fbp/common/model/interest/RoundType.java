/*
 * Each interest rounding choice maps to the int rounding-mode constant of BigDecimal, which
 * getRound returns for setScale-style calls.
 */
package kd.tmc.fbp.common.model.interest;

import java.math.BigDecimal;

/**
 * 利息舍入方式
 */
public enum RoundType {
    /** 四舍五入 */
    halfup(BigDecimal.ROUND_HALF_UP),
    /** 舍去 */
    down(BigDecimal.ROUND_DOWN),
    /** 进位 */
    up(BigDecimal.ROUND_UP);

    private int round;

    RoundType(int round) {
        this.round = round;
    }

    /**
     * BigDecimal的舍入模式
     */
    public int getRound() {
        return round;
    }
}
