package com.cydavik.polaris.data.pdudescriptor;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host platform's PDU descriptor model: an inlet's poles.
 */
public class InletPoles {
	private List<InletPole> pole = new ArrayList<InletPole>();

	public List<InletPole> getPole() {
		return pole;
	}

	public void addPole(InletPole pole) {
		this.pole.add(pole);
	}

	public InletPole getPole(int index) {
		return pole.get(index);
	}

	public int getPoleCount() {
		return pole.size();
	}

}
