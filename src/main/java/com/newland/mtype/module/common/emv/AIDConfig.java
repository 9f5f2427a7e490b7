package com.newland.mtype.module.common.emv;

/**
 * AID参数
 */
public class AIDConfig extends AbstractEmvPackage {

    @EmvTagDefined(tag = 0x9F06)
    private byte[] aid;
    @EmvTagDefined(tag = 0x9F1B)
    private Integer floorLimit;

    public byte[] getAid() {
        return aid;
    }

    public void setAid(byte[] aid) {
        this.aid = aid;
    }

    public Integer getFloorLimit() {
        return floorLimit;
    }

    public void setFloorLimit(Integer floorLimit) {
        this.floorLimit = floorLimit;
    }
}
