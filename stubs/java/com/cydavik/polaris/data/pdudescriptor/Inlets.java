package com.cydavik.polaris.data.pdudescriptor;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host platform's PDU descriptor model: the inlets.
 */
public class Inlets {
	private List<Inlet> inlet = new ArrayList<Inlet>();

	public List<Inlet> getInlet() {
		return inlet;
	}

	public void addInlet(Inlet inlet) {
		this.inlet.add(inlet);
	}

}
