package com.cydavik.polaris.data.pdudescriptor;

import jakarta.xml.bind.annotation.XmlRootElement;
import java.util.Date;

/**
 * Stand-in for the host platform's PDU descriptor model: the unit with its outlets, inlets and environmental probes, read from and written as XML with JAXB.
 */
@XmlRootElement(name = "pduDescriptor")
public class PduDescriptor {
	private Unit unit;
	private Date pollTime;
	private Outlets outlets;
	private Inlets inlets;
	private EnvironmentalProbes environmentalProbes;

	public Unit getUnit() {
		return unit;
	}

	public void setPollTime(Date pollTime) {
		this.pollTime = pollTime;
	}

	public Outlets getOutlets() {
		return outlets;
	}

	public void setOutlets(Outlets outlets) {
		this.outlets = outlets;
	}

	public Inlets getInlets() {
		return inlets;
	}

	public void setInlets(Inlets inlets) {
		this.inlets = inlets;
	}

	public EnvironmentalProbes getEnvironmentalProbes() {
		return environmentalProbes;
	}

	public void setEnvironmentalProbes(EnvironmentalProbes environmentalProbes) {
		this.environmentalProbes = environmentalProbes;
	}

}
