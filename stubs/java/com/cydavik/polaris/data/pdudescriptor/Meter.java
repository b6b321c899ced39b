package com.cydavik.polaris.data.pdudescriptor;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host platform's PDU descriptor model: what every meter has: availability, decimal digits and readings.
 */
public class Meter {
	private boolean available;
	private int decimalDigits;
	private List<ReadingValue> readingValues = new ArrayList<ReadingValue>();

	public void setAvailable(boolean available) {
		this.available = available;
	}

	public void setDecimalDigits(int decimalDigits) {
		this.decimalDigits = decimalDigits;
	}

	public void addReadingValues(ReadingValue readingValue) {
		readingValues.add(readingValue);
	}

	public ReadingValue getReadingValues(int index) {
		return readingValues.get(index);
	}

	public int getReadingValuesCount() {
		return readingValues.size();
	}

}
