package com.cydavik.polaris.plugins.pdu.servertech;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class MetaDataTest {

	@Test
	void renamesAnOutlet() throws Exception {
		try (PduFixture pdu = new PduFixture(PduFixture.SINGLE_PHASE)) {
			assertTrue(new MetaData().setOutletName(pdu.identity, 5, "Web_Server"));
			// Outlet 5 lands at index 1.2.1, the first outlet of infeed 2, because each infeed of
			// this tower carries four outlets.
			assertEquals("Web_Server", pdu.value("1.3.6.1.4.1.1718.3.2.3.1.3.1.2.1"));
		}
	}

	@Test
	void renamesATemperatureHumiditySensor() throws Exception {
		try (PduFixture pdu = new PduFixture(PduFixture.SINGLE_PHASE)) {
			assertTrue(new MetaData().setEnvironmentalSensorName(pdu.identity, "tempHumid", 2, "Rack_Top"));
			assertEquals("Rack_Top", pdu.value("1.3.6.1.4.1.1718.3.2.5.1.3.1.2"));
		}
	}

	@Test
	void refusesOutletsAndSensorsThatAreNotThere() throws Exception {
		try (PduFixture pdu = new PduFixture(PduFixture.SINGLE_PHASE)) {
			// Outlet 100 is outside the accepted range and throws. Outlet 9 is in range but past
			// the eight outlets, so the call just returns false.
			assertThrows(IllegalArgumentException.class, () -> new MetaData().setOutletName(pdu.identity, 100, "X"));
			assertFalse(new MetaData().setOutletName(pdu.identity, 9, "X"));
			// Only two temperature and humidity sensors exist, so sensor 3 returns false.
			assertFalse(new MetaData().setEnvironmentalSensorName(pdu.identity, "tempHumid", 3, "X"));
		}
	}
}
