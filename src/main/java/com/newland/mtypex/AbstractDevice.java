package com.newland.mtypex;

import com.newland.mtype.Device;
import com.newland.mtype.DeviceInfo;
import com.newland.mtype.Module;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.security.SecurityModule;
import com.newland.mtypex.nseries.NSConnV100ConnParams;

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
    private NSConnV100ConnParams bundle;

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

    /**
     * 设备信息, 由安全模块向设备查询
     */
    @Override
    public DeviceInfo getDeviceInfo() {
        return ((SecurityModule) getStandardModule(ModuleType.COMMON_SECURITY)).getDeviceInfo();
    }

    @Override
    public void setBundle(NSConnV100ConnParams bundle) {
        this.bundle = bundle;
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
