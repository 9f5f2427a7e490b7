package com.renletro.am;

/**
 * 卡片驱动基类
 */
public class CardResponse {
}
