package com.cydavik.polaris.data.pdudescriptor;

/**
 * Stand-in for the host platform's PDU descriptor model: an outlet's meters, an inlet's and current and voltage.
 */
public class OutletMeters extends InletMeters {
	private CurrentMeter currentMeter;
	private VoltageMeter voltageMeter;

	public CurrentMeter getCurrentMeter() {
		return currentMeter;
	}

	public void setCurrentMeter(CurrentMeter currentMeter) {
		this.currentMeter = currentMeter;
	}

	public VoltageMeter getVoltageMeter() {
		return voltageMeter;
	}

	public void setVoltageMeter(VoltageMeter voltageMeter) {
		this.voltageMeter = voltageMeter;
	}

}
