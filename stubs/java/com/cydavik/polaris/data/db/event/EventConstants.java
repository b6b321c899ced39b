package com.cydavik.polaris.data.db.event;

/**
 * Stand-in for the host platform's event constants: the event configurations, whose id is their
 * position counted from 1, and the parameter keys.
 */
public class EventConstants {

	public enum Name {
		inletOverCurrentCritical, inletUnderCurrentCritical, inletOverCurrentCriticalClear,
		outletOverCurrentCritical, outletUnderCurrentCritical, outletOverCurrentCriticalClear,
		outletPowerOff, outletPowerOn,
		envOverTemperatureCritical, envUnderTemperatureCritical, envOverTemperatureCriticalClear,
		envOverHumidityCritical, envUnderHumidityCritical, envOverHumidityCriticalClear;

		public Integer getConfigId() {
			return ordinal() + 1;
		}
	}

	public enum ParamKey {
		inletLabel, outletLabel, outletName, current, temperature, humidity, externalSensorNumber, externalSensorName
	}
}
