package com.cydavik.polaris.data.pdudescriptor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for the host platform's PDU descriptor model: the outlets.
 */
public class Outlets {
	private List<Outlet> outlet = new ArrayList<Outlet>();

	public List<Outlet> getOutlet() {
		return outlet;
	}

	public void addOutlet(Outlet outlet) {
		this.outlet.add(outlet);
	}

	public int getOutletCount() {
		return outlet.size();
	}

	public Iterator<Outlet> iterateOutlet() {
		return outlet.iterator();
	}

}
