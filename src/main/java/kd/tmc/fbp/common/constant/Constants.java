/*
 * Shared BigDecimal constants; ZERO is the same instance as BigDecimal.ZERO.
 */
package kd.tmc.fbp.common.constant;

import java.math.BigDecimal;

/**
 * 公共常量
 */
public class Constants {

    public static final BigDecimal ZERO = BigDecimal.ZERO;

    /** 0.01：百分比利率转为小数 */
    public static final BigDecimal ONE_FEN = new BigDecimal("0.01");

    public static final BigDecimal ONE_HUNDRED = new BigDecimal("100");
}
