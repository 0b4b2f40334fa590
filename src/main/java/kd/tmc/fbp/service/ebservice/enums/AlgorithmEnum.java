/*
 * Two signing algorithms, each carrying the algorithm string that getAlgorithm returns. That
 * string is what identifies the algorithm, not name().
 */
package kd.tmc.fbp.service.ebservice.enums;

/**
 * 银企报文签名算法
 */
public enum AlgorithmEnum {

    SHA1withRAS("SHA1withRSA"),

    SHA256withRSA("SHA256withRSA");

    private final String algorithm;

    AlgorithmEnum(String algorithm) {
        this.algorithm = algorithm;
    }

    public String getAlgorithm() {
        return algorithm;
    }
}
