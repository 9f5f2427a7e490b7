package com.newland.mtype.module.common.swiper;

/**
 * 要读的磁道, 设备以1字节(序号)接收
 */
public enum SwiperReadModel {
    READ_FIRST_TRACK,
    READ_SECOND_TRACK,
    READ_THIRD_TRACK
}
