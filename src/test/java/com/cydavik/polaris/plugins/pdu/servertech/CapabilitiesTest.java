package com.cydavik.polaris.plugins.pdu.servertech;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.cydavik.polaris.plugins.pdu.api.data.Identity;

import java.util.List;

import org.junit.jupiter.api.Test;

class CapabilitiesTest {

	private static List<Boolean> answers(Identity identity) throws Exception {
		Capabilities capabilities = new Capabilities();
		// The order of this list is the order of the expected boolean lists below, so add or move
		// a query in both places at once.
		return List.of(capabilities.supportsSingleSignOn(identity), capabilities.supportsFirmwareUpgrades(identity),
				capabilities.supportsBulkConfiguration(identity), capabilities.supportsOutletPowerControl(identity),
				capabilities.supportsOutletRenaming(identity), capabilities.supportsReadingsOnlyPoll(identity),
				capabilities.supportsDataLogging(identity), capabilities.supportsEnvironmentalSensorRenaming(identity),
				capabilities.supportsAdminCredentialCheck(identity), capabilities.supportsInletLevelCurrentAndVoltage(identity));
	}

	@Test
	void answersWithBothLiveProbesSupported() throws Exception {
		try (PduFixture pdu = new PduFixture(PduFixture.SINGLE_PHASE)) {
			// On the single-phase tower, outlet power control, outlet renaming and environmental
			// sensor renaming answer true.
			assertEquals(List.of(false, false, false, true, true, false, false, true, false, false), answers(pdu.identity));
		}
	}

	@Test
	void probesFailWithoutPowerControlBitSensorsOrCredentials() throws Exception {
		try (PduFixture pdu = new PduFixture(PduFixture.THREE_PHASE)) {
			// The three-phase data turns off power control and sensor renaming, leaving only
			// outlet renaming.
			assertEquals(List.of(false, false, false, false, true, false, false, false, false, false), answers(pdu.identity));
			// Outlet renaming still answers true for an identity with no credentials at all.
			assertEquals(List.of(false, false, false, false, true, false, false, false, false, false), answers(PduFixture.withoutCredentials()));
		}
	}
}
