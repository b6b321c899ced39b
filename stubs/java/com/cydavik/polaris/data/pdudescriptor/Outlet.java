package com.cydavik.polaris.data.pdudescriptor;

import com.cydavik.polaris.data.pdudescriptor.types.OutletType;

/**
 * Stand-in for the host platform's PDU descriptor model: one outlet.
 */
public class Outlet {
	private int ordinal;
	private String label;
	private String name;
	private OutletType type;
	private OutletMeters meters;
	private OutletSensors sensors;

	public int getOrdinal() {
		return ordinal;
	}

	public void setOrdinal(int ordinal) {
		this.ordinal = ordinal;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public OutletType getType() {
		return type;
	}

	public void setType(OutletType type) {
		this.type = type;
	}

	public OutletMeters getMeters() {
		return meters;
	}

	public void setMeters(OutletMeters meters) {
		this.meters = meters;
	}

	public OutletSensors getSensors() {
		return sensors;
	}

	public void setSensors(OutletSensors sensors) {
		this.sensors = sensors;
	}

}
