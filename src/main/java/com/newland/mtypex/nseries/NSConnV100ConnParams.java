package com.newland.mtypex.nseries;

/**
 * N系列设备连接参数
 */
public class NSConnV100ConnParams {
}
