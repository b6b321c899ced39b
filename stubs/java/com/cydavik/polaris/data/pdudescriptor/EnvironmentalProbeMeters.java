package com.cydavik.polaris.data.pdudescriptor;

/**
 * Stand-in for the host platform's PDU descriptor model: a probe's meters.
 */
public class EnvironmentalProbeMeters {
	private TemperatureMeter temperatureMeter;
	private HumidityMeter humidityMeter;

	public TemperatureMeter getTemperatureMeter() {
		return temperatureMeter;
	}

	public void setTemperatureMeter(TemperatureMeter temperatureMeter) {
		this.temperatureMeter = temperatureMeter;
	}

	public HumidityMeter getHumidityMeter() {
		return humidityMeter;
	}

	public void setHumidityMeter(HumidityMeter humidityMeter) {
		this.humidityMeter = humidityMeter;
	}

}
