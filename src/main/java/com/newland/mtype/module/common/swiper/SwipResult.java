package com.newland.mtype.module.common.swiper;

/**
 * 刷卡结果: 读到的磁道及卡片信息
 */
public class SwipResult {

    private final SwipResultType rsltType;
    private final SwiperReadModel[] readModels;
    private final byte[] firstTrackData;
    private final byte[] secondTrackData;
    private final byte[] thirdTrackData;
    private final byte[] ksn;
    private final String account;
    private final String validDate;
    private final String serviceCode;
    private final byte[] extInfo;

    public SwipResult(SwipResultType rsltType) {
        this(rsltType, null, null, null, null, null, null, null, null, null);
    }

    /**
     * @param reserved 未用
     */
    public SwipResult(SwiperReadModel[] readModels, byte[] firstTrackData, byte[] secondTrackData,
                      byte[] thirdTrackData, byte[] ksn, byte[] reserved, String account, String validDate,
                      String serviceCode, byte[] extInfo) {
        this(SwipResultType.SUCCESS, readModels, firstTrackData, secondTrackData, thirdTrackData, ksn, account,
                validDate, serviceCode, extInfo);
    }

    private SwipResult(SwipResultType rsltType, SwiperReadModel[] readModels, byte[] firstTrackData,
                       byte[] secondTrackData, byte[] thirdTrackData, byte[] ksn, String account, String validDate,
                       String serviceCode, byte[] extInfo) {
        this.rsltType = rsltType;
        this.readModels = readModels;
        this.firstTrackData = firstTrackData;
        this.secondTrackData = secondTrackData;
        this.thirdTrackData = thirdTrackData;
        this.ksn = ksn;
        this.account = account;
        this.validDate = validDate;
        this.serviceCode = serviceCode;
        this.extInfo = extInfo;
    }

    public SwipResultType getRsltType() {
        return rsltType;
    }

    public byte[] getFirstTrackData() {
        return firstTrackData;
    }

    public byte[] getSecondTrackData() {
        return secondTrackData;
    }

    public String getAccount() {
        return account;
    }
}
