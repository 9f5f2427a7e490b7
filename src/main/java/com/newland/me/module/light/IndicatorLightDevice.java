/*
 * Controls indicator lights by sending light commands through the transport held by
 * AbstractModule. Every operation catches any Exception from execute and reports it as false, so
 * callers learn only success or failure, never the cause. True means execute returned without
 * throwing.
 */
package com.newland.me.module.light;

import com.newland.me.command.light.OperateLightCommand;
import com.newland.me.command.light.SetLightsStateCommand;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.light.IndicatorLight;
import com.newland.mtype.module.common.light.LightType;
import com.newland.mtypex.AbstractModule;
import com.newland.mtypex.DeviceTransport;

public class IndicatorLightDevice extends AbstractModule implements
		IndicatorLight {

	public IndicatorLightDevice(DeviceTransport deviceTransport) {
		super(deviceTransport);
	}

	@Override
	public boolean blinkLight(LightType[] lightTypes) {
		try {
			// The state byte is 2 here, 1 in turnOnLight and 0 in turnOffLight, and it applies to
			// every listed type in one command.
			this.execute(new SetLightsStateCommand((byte) 2, lightTypes));
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public String getExModuleType() {
		return null;
	}

	@Override
	public ModuleType getStandardModuleType() {
		return ModuleType.COMMON_INDICATOR_LIGHT;
	}

	@Override
	public String[] getSupportedLight() throws UnsupportedOperationException {
		// This always throws, so the supported lights cannot be queried from this module.
		throw new UnsupportedOperationException("not suppported this method yet!");
	}

	@Override
	public boolean isStandardModule() {
		return false;
	}

	@Override
	public boolean operateLight(LightType lightType, int onTime, int offTime) {
		try {
			this.execute(new OperateLightCommand(lightType, onTime, offTime));
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public boolean operateLight(LightType[] lightTypes, int onTime, int offTime) {
		try {
			this.execute(new OperateLightCommand(lightTypes, onTime, offTime));
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public boolean turnOffLight(LightType[] lightTypes) {
		try {
			this.execute(new SetLightsStateCommand((byte) 0, lightTypes));
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public boolean turnOnLight(LightType[] lightTypes) {
		try {
			this.execute(new SetLightsStateCommand((byte) 1, lightTypes));
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	

}
