package com.cydavik.polaris.plugins.pdu.servertech.utils;

import com.cydavik.polaris.plugins.pdu.api.data.Credentials;
import com.cydavik.polaris.plugins.pdu.servertech.collectors.InletDataCollector;
import com.cydavik.polaris.plugins.pdu.servertech.collectors.SystemDataCollector;

public class ServertechUtils {
	/**
	 * Returns the infeed id and outlet id within the infeed for the absolute outlet number. 
	 */
	public static InfeedOutletCombo getActualOutletIndex(String ipAddress, Integer proxyIndex, Credentials credentials, int outletId) {
		InfeedOutletCombo result = new InfeedOutletCombo();

		// A null or non-positive infeed count returns a combo with both indexes null.
		Integer infeedCount = SystemDataCollector.getInfeedCount(ipAddress, proxyIndex, credentials);
		if (infeedCount != null){
			if (infeedCount > 0){
				int lastId = 0;
				for(int i=1; i <= infeedCount; i++){ // infeed index starts from 1 ends at infeedCount 
					Integer count = InletDataCollector.getNumberOfOutlets(ipAddress, proxyIndex, i, credentials);
					// An infeed whose outlet count is null is skipped and adds nothing to the
					// running total.
					if (count != null){
						// This is the running total of outlets through infeed i. For example, with
						// infeeds of 8 and 8 outlets, outletId 10 stops at infeed 2, outlet 2.
						count += lastId;
						if (count >= outletId){
							result.setInfeedIndex(i);
							result.setOutletIndex(outletId - lastId);
							break;
						}
						lastId = count;
					}
				}
			}
		}
		return result;
	};

	/**
	 * Checks if the given capability bitmap indicates a three phase PDU
	 * @return boolean
	 */
	public static boolean isThreePhasePDU(int bitmap) {
		// Only bit 0x10 is tested, and all other bits are ignored.
		int threePhaseBitMask = 0x10; /* Bit 4 is for three phase device*/
		return (bitmap & threePhaseBitMask) == threePhaseBitMask;
	}

}
