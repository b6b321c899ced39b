package com.cydavik.polaris.data.pdudescriptor;

/**
 * Stand-in for the host platform's PDU descriptor model: an inlet's meters, a pole's and the powers and energy.
 */
public class InletMeters extends InletPoleMeters {
	private ActivePowerMeter activePowerMeter;
	private ApparentPowerMeter apparentPowerMeter;
	private PowerFactorMeter powerFactorMeter;
	private WattHoursMeter wattHoursMeter;

	public ActivePowerMeter getActivePowerMeter() {
		return activePowerMeter;
	}

	public void setActivePowerMeter(ActivePowerMeter activePowerMeter) {
		this.activePowerMeter = activePowerMeter;
	}

	public ApparentPowerMeter getApparentPowerMeter() {
		return apparentPowerMeter;
	}

	public void setApparentPowerMeter(ApparentPowerMeter apparentPowerMeter) {
		this.apparentPowerMeter = apparentPowerMeter;
	}

	public PowerFactorMeter getPowerFactorMeter() {
		return powerFactorMeter;
	}

	public void setPowerFactorMeter(PowerFactorMeter powerFactorMeter) {
		this.powerFactorMeter = powerFactorMeter;
	}

	public WattHoursMeter getWattHoursMeter() {
		return wattHoursMeter;
	}

	public void setWattHoursMeter(WattHoursMeter wattHoursMeter) {
		this.wattHoursMeter = wattHoursMeter;
	}

}
