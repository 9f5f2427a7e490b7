package com.newland.mtypex;

import com.newland.mtype.Device;
import com.newland.mtype.Module;
import com.newland.mtype.ModuleType;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 设备: 按标准类型或扩展类型登记模块, 并持有指令发送者
 */
public abstract class AbstractDevice implements Device, DeviceHandler, DeviceTransport, ModuleManager,
        DeviceConnection {

    private final Map<ModuleType, Module> standardModules = new ConcurrentHashMap<ModuleType, Module>();
    private final Map<String, Module> exModules = new ConcurrentHashMap<String, Module>();
    private final DeviceInvoker invoker;

    protected AbstractDevice(DeviceInvoker invoker) {
        this.invoker = invoker;
    }

    /**
     * 登记模块: 标准模块按标准类型, 其余按扩展类型
     */
    public void register(Module module) {
        if (module.isStandardModule()) {
            standardModules.put(module.getStandardModuleType(), module);
        } else {
            exModules.put(module.getExModuleType(), module);
        }
    }

    @Override
    public Module getStandardModule(ModuleType type) {
        return standardModules.get(type);
    }

    @Override
    public Module getExModule(String exType) {
        return exModules.get(exType);
    }

    @Override
    public Device getOwner() {
        return this;
    }

    @Override
    public DeviceInvoker getInvoker() {
        return invoker;
    }
}
