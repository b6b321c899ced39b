package com.cydavik.polaris.data.pdudescriptor.utils;

import com.cydavik.polaris.data.pdudescriptor.InletPole;

/**
 * Stand-in for the host platform's descriptor helpers.
 */
public class PduDescriptorHelper {

	public static InletPole createInletPole(int ordinal) {
		InletPole pole = new InletPole();
		pole.setOrdinal(ordinal);
		return pole;
	}
}
