/*
 * Builds v1 and v2c trap PDUs by hand and checks the Events that Trap.trapToEvent makes from them.
 * It covers the trap OID, PDU id, config chosen from a status column, and the sorted event
 * parameters. It also checks the discarded cases and which configs clear active events regardless
 * of threshold and severity.
 */
package com.cydavik.polaris.plugins.pdu.servertech;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.cydavik.polaris.data.db.event.Event;
import com.cydavik.polaris.data.db.event.EventConfig;
import com.cydavik.polaris.data.db.event.EventConstants;
import com.cydavik.polaris.plugins.pdu.api.AbstractIdentityFactory;
import com.cydavik.polaris.plugins.pdu.api.data.Identity;

import java.util.Locale;

import org.junit.jupiter.api.Test;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.VariableBinding;

class TrapTest {

	private static final Identity TOWER_1 = new Identity(101, "127.0.0.101", 1);
	/**
	 * A second address whose identity has a null proxy index.
	 */
	private static final Identity WITHOUT_PROXY_INDEX = new Identity(102, "127.0.0.102", null);

	/**
	 * Each constant takes a column number; infeed and sensor rows use index 1.1, and outlet rows
	 * use index 1.1.3.
	 */
	private static final String INFEED = "1.3.6.1.4.1.1718.3.2.2.1.%d.1.1";
	private static final String OUTLET = "1.3.6.1.4.1.1718.3.2.3.1.%d.1.1.3";
	private static final String SENSOR = "1.3.6.1.4.1.1718.3.2.5.1.%d.1.1";

	static {
		// Both identities must be in the factory before any conversion, because a trap whose tower
		// is not found is discarded.
		AbstractIdentityFactory.storeIdentity(TOWER_1);
		AbstractIdentityFactory.storeIdentity(WITHOUT_PROXY_INDEX);
	}

	/**
	 * A trap of the given kind from the given identity's address: v1 with the ServerTech
	 * enterprise, or v2c with the trap OID enterprise.0.kind; then column, value pairs.
	 */
	private static Event convert(boolean v1, Identity identity, int kind, Object... columnValues) throws Exception {
		PDU pdu;
		if (v1) {
			PDUv1 trap = new PDUv1();
			trap.setType(PDU.V1TRAP);
			trap.setEnterprise(new OID("1.3.6.1.4.1.1718.3"));
			trap.setGenericTrap(PDUv1.ENTERPRISE_SPECIFIC);
			trap.setSpecificTrap(kind);
			pdu = trap;
		} else {
			pdu = new PDU();
			pdu.setType(PDU.TRAP);
			pdu.add(new VariableBinding(SnmpConstants.snmpTrapOID, new OID("1.3.6.1.4.1.1718.3.0." + kind)));
		}
		// Arguments come in OID, value pairs. An Integer is sent as Integer32 and anything else as
		// an OctetString.
		for (int i = 0; i < columnValues.length; i += 2) {
			Object value = columnValues[i + 1];
			pdu.add(new VariableBinding(new OID((String) columnValues[i]),
					(value instanceof Integer) ? new Integer32((Integer) value) : new OctetString((String) value)));
		}
		return new Trap().trapToEvent(identity, pdu);
	}

	private static Object[] outletChange(int status) {
		// Outlet label AA3 in column 2, name Server_3 in column 3, and the given status in column
		// 5.
		return new Object[] {String.format(OUTLET, 2), "AA3", String.format(OUTLET, 3), "Server_3", String.format(OUTLET, 5), status};
	}

	private static void assertEvent(EventConstants.Name config, String params, Event event) {
		assertEquals(101, event.getPduId());
		assertEquals(config.getConfigId(), event.getEventConfigId());
		// Parameters are compared as sorted strings, so their order in the event does not matter.
		assertEquals(params, event.getEventParams().stream().map(Object::toString).sorted().toList().toString());
	}

	@Test
	void outletChangeTrapsOfBothVersionsBecomeEvents() throws Exception {
		Event off = convert(true, TOWER_1, 6, outletChange(0));
		// For v1 the trap OID is the enterprise plus the specific trap, giving …1718.3.6. For v2c
		// it is the snmpTrapOID value, …1718.3.0.6.
		assertEquals("1.3.6.1.4.1.1718.3.6", off.getTrapOid());
		// Status 0 gives outletPowerOff, and the label AA3 is reported as A3.
		assertEvent(EventConstants.Name.outletPowerOff, "[outletLabel=A3, outletName=Server_3]", off);
		Event on = convert(false, TOWER_1, 6, outletChange(1));
		assertEquals("1.3.6.1.4.1.1718.3.0.6", on.getTrapOid());
		assertEvent(EventConstants.Name.outletPowerOn, "[outletLabel=A3, outletName=Server_3]", on);
	}

	@Test
	void loadTrapsPickTheirConfigFromTheLoadStatus() throws Exception {
		// Status 4 is over, 3 is under and 0 is the clear. The trap version alternates, and the
		// outlet trap always uses the opposite one, so each status is tried with both versions.
		Object[][] statuses = {{4, true}, {3, false}, {0, true}};
		EventConstants.Name[] infeed = {EventConstants.Name.inletOverCurrentCritical, EventConstants.Name.inletUnderCurrentCritical,
				EventConstants.Name.inletOverCurrentCriticalClear};
		EventConstants.Name[] outlet = {EventConstants.Name.outletOverCurrentCritical, EventConstants.Name.outletUnderCurrentCritical,
				EventConstants.Name.outletOverCurrentCriticalClear};
		for (int i = 0; i < statuses.length; i++) {
			boolean v1 = (Boolean) statuses[i][1];
			// A current of 1234 reads as 12.34 amps, and the infeed label AA is reported as IAA.
			assertEvent(infeed[i], "[current=12.34, inletLabel=IAA]", convert(v1, TOWER_1, 3,
					String.format(INFEED, 2), "AA", String.format(INFEED, 6), statuses[i][0], String.format(INFEED, 7), 1234));
			// A current of 150 reads as 1.5.
			assertEvent(outlet[i], "[current=1.5, outletLabel=A3]", convert(!v1, TOWER_1, 5,
					String.format(OUTLET, 2), "AA3", String.format(OUTLET, 6), statuses[i][0], String.format(OUTLET, 7), 150));
		}
	}

	@Test
	void sensorTrapsPickTheirConfigAndConvertTheTemperatureToCelsius() throws Exception {
		String sensor = "externalSensorName=Rack_Top, externalSensorNumber=1";
		// Status 4 with scale 0 gives envOverTemperatureCritical, with 235 read as 23.5 °C. The
		// name Rack_Top and number 1 appear among the parameters; the label A1 does not.
		assertEvent(EventConstants.Name.envOverTemperatureCritical, "[" + sensor + ", temperature=23.5]", convert(true, TOWER_1, 11,
				String.format(SENSOR, 2), "A1", String.format(SENSOR, 3), "Rack_Top", String.format(SENSOR, 5), 4,
				String.format(SENSOR, 6), 235, String.format(SENSOR, 13), 0));
		Locale locale = Locale.getDefault();
		// the rounding holds where the default locale writes a decimal comma
		Locale.setDefault(Locale.GERMANY);
		try {
			// Scale 1 means Fahrenheit: 74.5 °F becomes 23.6 °C.
			assertEvent(EventConstants.Name.envUnderTemperatureCritical, "[" + sensor + ", temperature=23.6]", convert(false, TOWER_1, 11,
					String.format(SENSOR, 2), "A1", String.format(SENSOR, 3), "Rack_Top", String.format(SENSOR, 5), 3,
					String.format(SENSOR, 6), 745, String.format(SENSOR, 13), 1));
		} finally {
			Locale.setDefault(locale);
		}
		// an empty scale, or a value after the scale, gives no temperature
		assertEvent(EventConstants.Name.envOverTemperatureCritical, "[]", convert(false, TOWER_1, 11,
				String.format(SENSOR, 5), 4, String.format(SENSOR, 6), 235, String.format(SENSOR, 13), ""));
		assertEvent(EventConstants.Name.envOverTemperatureCritical, "[]", convert(true, TOWER_1, 11,
				String.format(SENSOR, 5), 4, String.format(SENSOR, 13), 0, String.format(SENSOR, 6), 235));
		// Status 0 picks the clear config. With no label or name columns, only the temperature is
		// reported.
		assertEvent(EventConstants.Name.envOverTemperatureCriticalClear, "[temperature=20.0]", convert(true, TOWER_1, 11,
				String.format(SENSOR, 5), 0, String.format(SENSOR, 6), 200, String.format(SENSOR, 13), 0));
		// Humidity status sits in column 9 and its value in column 10, and the value is passed on
		// as a whole number.
		assertEvent(EventConstants.Name.envOverHumidityCritical, "[" + sensor + ", humidity=61]", convert(false, TOWER_1, 12,
				String.format(SENSOR, 2), "A1", String.format(SENSOR, 3), "Rack_Top", String.format(SENSOR, 9), 4, String.format(SENSOR, 10), 61));
		assertEvent(EventConstants.Name.envUnderHumidityCritical, "[humidity=12]", convert(true, TOWER_1, 12,
				String.format(SENSOR, 9), 3, String.format(SENSOR, 10), 12));
		assertEvent(EventConstants.Name.envOverHumidityCriticalClear, "[humidity=40]", convert(false, TOWER_1, 12,
				String.format(SENSOR, 9), 0, String.format(SENSOR, 10), 40));
	}

	@Test
	void discardsInformsUnknownTrapsAndTowersWithoutIdentity() throws Exception {
		PDU inform = new PDU();
		inform.setType(PDU.INFORM);
		// Informs and other non-trap PDU types give null, as does the unknown trap kind 99 below.
		assertNull(new Trap().trapToEvent(TOWER_1, inform));
		PDU get = new PDU();
		get.setType(PDU.GET);
		assertNull(new Trap().trapToEvent(TOWER_1, get));
		assertNull(convert(false, TOWER_1, 99));
		// tower B is proxy index 2, which no identity at this address has
		assertNull(convert(true, TOWER_1, 6, String.format(OUTLET, 2), "BA3", String.format(OUTLET, 5), 1));
	}

	@Test
	void findsTowerOneStoredWithoutProxyIndex() throws Exception {
		// The outlet label gives tower 1, which matches the identity stored with a null proxy
		// index, so the event carries handle 102.
		assertEquals(102, convert(true, WITHOUT_PROXY_INDEX, 6, outletChange(1)).getPduId());
	}

	@Test
	void onlyTheClearConfigsClearRegardlessOfThresholdAndSeverity() {
		Trap trap = new Trap();
		// Every config name is checked; only names ending in CriticalClear answer true. The name
		// is the failure message.
		for (EventConstants.Name name : EventConstants.Name.values()) {
			assertEquals(name.name().endsWith("CriticalClear"),
					trap.clearActiveEventsRegardlessOfThresholdTypeAndSeverity(new EventConfig(name.name())), name.name());
		}
	}
}
