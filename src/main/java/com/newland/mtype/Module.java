package com.newland.mtype;

/**
 * 设备模块
 */
public interface Module {

    /**
     * @return 标准模块类型
     */
    ModuleType getStandardModuleType();

    /**
     * @return 是否标准模块
     */
    boolean isStandardModule();

    /**
     * @return 扩展模块类型, 非扩展模块为null
     */
    String getExModuleType();
}
