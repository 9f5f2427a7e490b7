package com.renletro.transport;

/**
 * 空接口，用作类型标记
 */

public interface Marker {

}
