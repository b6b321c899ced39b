package com.cydavik.polaris.plugins.pdu.servertech;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cydavik.polaris.data.pdudescriptor.types.OperationalStatusTypes;
import com.cydavik.polaris.plugins.pdu.api.data.Constants.DiscoverStatusEnum;
import com.cydavik.polaris.plugins.pdu.api.data.DiscoverResults;

import org.junit.jupiter.api.Test;

class DiscoveryTest {

	/**
	 * The value passed as the claimed sysObjectID in every discover call below.
	 */
	private static final String SYS_OBJECT_ID = "1.3.6.1.4.1.1718.3";

	private static void assertResult(DiscoverStatusEnum status, String model, OperationalStatusTypes operational, DiscoverResults results) {
		assertEquals(status, results.getStatus());
		assertEquals(model, results.getModelName());
		assertEquals(operational, results.getOperationalStatus());
	}

	@Test
	void claimsAndDiscoversAServerTechTower() throws Exception {
		try (PduFixture pdu = new PduFixture(PduFixture.SINGLE_PHASE)) {
			Discovery discovery = new Discovery();
			assertTrue(discovery.requiresSnmpProtocol());
			assertTrue(discovery.supportsSystemObjectId(SYS_OBJECT_ID));
			DiscoverResults results = discovery.discover(pdu.identity, SYS_OBJECT_ID);
			assertResult(DiscoverStatusEnum.Success, "CW-24V2-L30M", OperationalStatusTypes.OK, results);
			assertTrue(results.isSupported());
		}
	}

	@Test
	void claimsByPrefixOnly() {
		// Any OID that starts with the ServerTech prefix is claimed, including a longer one; an
		// OID from a different enterprise branch is not.
		assertTrue(new Discovery().supportsSystemObjectId("1.3.6.1.4.1.1718.3.2"));
		assertFalse(new Discovery().supportsSystemObjectId("1.3.6.1.4.1.318"));
	}

	@Test
	void failsWithoutCredentials() throws Exception {
		try (PduFixture pdu = new PduFixture(PduFixture.SINGLE_PHASE)) {
			// Without credentials discovery returns no model and reports the unit as NOAUTH.
			assertResult(DiscoverStatusEnum.Failed_NoCredentials, null, OperationalStatusTypes.NOAUTH,
					new Discovery().discover(PduFixture.withoutCredentials(), SYS_OBJECT_ID));
		}
	}

	@Test
	void failsWhenTheSysObjectIdIsNotExactlyServerTechs() throws Exception {
		try (PduFixture pdu = new PduFixture(PduFixture.SINGLE_PHASE, "1.3.6.1.2.1.1.2.0 o 1.3.6.1.4.1.1718.3.2")) {
			assertResult(DiscoverStatusEnum.Failed, null, OperationalStatusTypes.OK, new Discovery().discover(pdu.identity, SYS_OBJECT_ID));
		}
	}

	@Test
	void acceptsAThreePhaseTowerOnlyWithInfeedsInThrees() throws Exception {
		try (PduFixture pdu = new PduFixture(PduFixture.THREE_PHASE)) {
			// The unmodified three-phase file passes the infeed-count check.
			assertResult(DiscoverStatusEnum.Success, "CW-6XE-3P", OperationalStatusTypes.OK, new Discovery().discover(pdu.identity, SYS_OBJECT_ID));
		}
		// An infeed count of 4, which is not a multiple of three, makes three-phase discovery
		// fail.
		try (PduFixture pdu = new PduFixture(PduFixture.THREE_PHASE, "1.3.6.1.4.1.1718.3.2.1.1.5.1 i 4")) {
			assertResult(DiscoverStatusEnum.Failed, null, OperationalStatusTypes.OK, new Discovery().discover(pdu.identity, SYS_OBJECT_ID));
		}
	}

	@Test
	void reportsNoContactWhenNothingAnswers() throws Exception {
		try (PduFixture pdu = new PduFixture(null)) {
			// With no data file no agent runs, so the request times out and the status is
			// NOCONTACT.
			assertResult(DiscoverStatusEnum.Failed, null, OperationalStatusTypes.NOCONTACT, new Discovery().discover(pdu.identity, SYS_OBJECT_ID));
		}
	}
}
