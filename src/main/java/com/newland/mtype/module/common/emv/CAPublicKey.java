package com.newland.mtype.module.common.emv;

/**
 * CA公钥: RID, 索引, 模及指数
 */
public class CAPublicKey extends AbstractEmvPackage {

    @EmvTagDefined(tag = 0x9F06)
    private byte[] rid;
    @EmvTagDefined(tag = 0x9F22)
    private Integer index;
    @EmvTagDefined(tag = 0xDF02)
    private byte[] modulus;
    @EmvTagDefined(tag = 0xDF04)
    private byte[] exponent;

    public Integer getIndex() {
        return index;
    }

    public void setRid(byte[] rid) {
        this.rid = rid;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public byte[] getModulus() {
        return modulus;
    }

    public void setModulus(byte[] modulus) {
        this.modulus = modulus;
    }

    public void setExponent(byte[] exponent) {
        this.exponent = exponent;
    }
}
