package com.cydavik.polaris.data.pdudescriptor;

import com.cydavik.polaris.data.pdudescriptor.types.SensorStateType;

/**
 * Stand-in for the host platform's PDU descriptor model: an outlet's switch state.
 */
public class SwitchStateSensor {
	private boolean available;
	private SensorStateType state;

	public void setAvailable(boolean available) {
		this.available = available;
	}

	public SensorStateType getState() {
		return state;
	}

	public void setState(SensorStateType state) {
		this.state = state;
	}

}
