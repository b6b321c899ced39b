package com.cydavik.polaris.plugins.pdu.servertech;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class PowerControlTest {

	/**
	 * The agent index is appended as infeed.outlet, for example "2.2".
	 */
	private static final String OUTLET_STATUS = "1.3.6.1.4.1.1718.3.2.3.1.5.1.";
	private static final String OUTLET_CONTROL_ACTION = "1.3.6.1.4.1.1718.3.2.3.1.11.1.";

	@Test
	void switchesAnOutletOffAndOnAgain() throws Exception {
		try (PduFixture pdu = new PduFixture(PduFixture.SINGLE_PHASE)) {
			// outlet 6 is the second outlet of infeed 2
			new PowerControl().doOutletStateChange(pdu.identity, 6, 0);
			// Off leaves status 0 and control action 2.
			assertEquals("0", pdu.value(OUTLET_STATUS + "2.2"));
			assertEquals("2", pdu.value(OUTLET_CONTROL_ACTION + "2.2"));
			new PowerControl().doOutletStateChange(pdu.identity, 6, 1);
			// On sets the status back to 1.
			assertEquals("1", pdu.value(OUTLET_STATUS + "2.2"));
			new PowerControl().doOutletStateChange(pdu.identity, 6, 2);
			// Reboot writes control action 3.
			assertEquals("3", pdu.value(OUTLET_CONTROL_ACTION + "2.2"));
		}
	}

	@Test
	void rejectsOutletIdsOutsideOneToNinetyNine() throws Exception {
		try (PduFixture pdu = new PduFixture(PduFixture.SINGLE_PHASE)) {
			// Both 0 and 100 are refused before anything is sent.
			assertThrows(IllegalArgumentException.class, () -> new PowerControl().doOutletStateChange(pdu.identity, 0, 1));
			assertThrows(IllegalArgumentException.class, () -> new PowerControl().doOutletStateChange(pdu.identity, 100, 1));
		}
	}

	@Test
	void sendsNothingForAnOutletOnNoInfeed() throws Exception {
		try (PduFixture pdu = new PduFixture(PduFixture.SINGLE_PHASE)) {
			// Outlet 9 is past the eight outlets, so nothing is written; each outlet's control
			// action keeps its starting value of 0.
			new PowerControl().doOutletStateChange(pdu.identity, 9, 0);
			for (String outlet : new String[] {"1.1", "1.2", "1.3", "1.4", "2.1", "2.2", "2.3", "2.4"}) {
				assertEquals("0", pdu.value(OUTLET_CONTROL_ACTION + outlet));
			}
		}
	}
}
