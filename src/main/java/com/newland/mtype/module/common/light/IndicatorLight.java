package com.newland.mtype.module.common.light;

import com.newland.mtype.Module;

/**
 * 指示灯模块
 */
public interface IndicatorLight extends Module {

    boolean blinkLight(LightType[] lightTypes);

    String[] getSupportedLight() throws UnsupportedOperationException;

    boolean operateLight(LightType lightType, int onTime, int offTime);

    boolean operateLight(LightType[] lightTypes, int onTime, int offTime);

    boolean turnOffLight(LightType[] lightTypes);

    boolean turnOnLight(LightType[] lightTypes);
}
