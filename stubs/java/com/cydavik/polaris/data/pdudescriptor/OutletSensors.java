package com.cydavik.polaris.data.pdudescriptor;

/**
 * Stand-in for the host platform's PDU descriptor model: an outlet's sensors.
 */
public class OutletSensors {
	private SwitchStateSensor switchStateSensor;

	public SwitchStateSensor getSwitchStateSensor() {
		return switchStateSensor;
	}

	public void setSwitchStateSensor(SwitchStateSensor switchStateSensor) {
		this.switchStateSensor = switchStateSensor;
	}

}
