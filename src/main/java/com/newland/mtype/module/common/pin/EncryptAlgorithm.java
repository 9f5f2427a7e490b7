package com.newland.mtype.module.common.pin;

/**
 * 加解密算法: 密钥模式及算法类型
 */
public class EncryptAlgorithm {

    public enum KeyMode {
        ECB,
        CBC
    }

    public enum Algorithm {
        STANDARD,
        HANYIN,
        DOUBLE_DISPERSE,
        UMS
    }

    private final KeyMode keyMode;
    private final Algorithm algorithm;

    public EncryptAlgorithm(KeyMode keyMode, Algorithm algorithm) {
        this.keyMode = keyMode;
        this.algorithm = algorithm;
    }

    public KeyMode getKeyMode() {
        return keyMode;
    }

    public Algorithm getAlgorithm() {
        return algorithm;
    }
}
