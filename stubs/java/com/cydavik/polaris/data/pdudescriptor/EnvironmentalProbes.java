package com.cydavik.polaris.data.pdudescriptor;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host platform's PDU descriptor model: the environmental probes.
 */
public class EnvironmentalProbes {
	private List<EnvironmentalProbe> environmentalProbe = new ArrayList<EnvironmentalProbe>();

	public List<EnvironmentalProbe> getEnvironmentalProbe() {
		return environmentalProbe;
	}

	public void addEnvironmentalProbe(EnvironmentalProbe environmentalProbe) {
		this.environmentalProbe.add(environmentalProbe);
	}

	public int getEnvironmentalProbeCount() {
		return environmentalProbe.size();
	}

}
