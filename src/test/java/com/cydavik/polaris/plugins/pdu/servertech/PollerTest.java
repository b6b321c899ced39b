package com.cydavik.polaris.plugins.pdu.servertech;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.cydavik.polaris.data.pdudescriptor.EnvironmentalProbe;
import com.cydavik.polaris.data.pdudescriptor.Inlet;
import com.cydavik.polaris.data.pdudescriptor.Meter;
import com.cydavik.polaris.data.pdudescriptor.Outlet;
import com.cydavik.polaris.data.pdudescriptor.PduDescriptor;
import com.cydavik.polaris.data.pdudescriptor.Unit;
import com.cydavik.polaris.data.pdudescriptor.types.OperationalStatusTypes;
import com.cydavik.polaris.data.pdudescriptor.types.PhaseType;
import com.cydavik.polaris.data.pdudescriptor.types.SensorStateType;
import com.cydavik.polaris.plugins.pdu.api.AbstractPduDescriptorFactory;
import com.cydavik.polaris.plugins.pdu.api.data.Constants.PollStatusEnum;
import com.cydavik.polaris.plugins.pdu.api.data.Identity;
import com.cydavik.polaris.plugins.pdu.api.data.PollResults;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;

class PollerTest {

	/**
	 * Takes a column number and gives that column of outlet index 1.1.1.
	 */
	private static final String OUTLET_1 = "1.3.6.1.4.1.1718.3.2.3.1.%d.1.1.1";
	/**
	 * Takes a column number and a sensor number.
	 */
	private static final String SENSOR = "1.3.6.1.4.1.1718.3.2.5.1.%d.1.%d";
	private static final String TOWER_INFEED_COUNT = "1.3.6.1.4.1.1718.3.2.1.1.5.1";

	/**
	 * Sets the model name first, since doPoll fails without one. It also asserts Success, so a
	 * poll with no answer still has to succeed.
	 */
	private static PduDescriptor poll(PduFixture pdu, String model) {
		pdu.identity.setModelName(model);
		PollResults results = new Poller().doPoll(pdu.identity);
		assertEquals(PollStatusEnum.Success, results.getPollStatus());
		return results.getPduDescriptor();
	}

	private static Double reading(Meter meter) {
		// Gives null both for a missing meter and for a meter with no values, so a test can assert
		// that a meter was left unread.
		return (meter == null || meter.getReadingValuesCount() == 0) ? null : meter.getReadingValues(0).getValue();
	}

	private static double temperature(PduDescriptor descriptor, int probe) {
		return reading(descriptor.getEnvironmentalProbes().getEnvironmentalProbe().get(probe).getMeters().getTemperatureMeter());
	}

	@Test
	void pollsASinglePhaseTowerIntoADescriptor() throws Exception {
		try (PduFixture pdu = new PduFixture(PduFixture.SINGLE_PHASE)) {
			PduDescriptor descriptor = poll(pdu, "CW-24V2-L30M");
			Unit unit = descriptor.getUnit();
			// Most of the unit's fields come from the data file; the IP address matches the
			// identity's loopback address.
			assertEquals(List.of("ServerTech", "CW-24V2-L30M", "pdu-lab-1", "Lab rack 7", "Version 7.0k", "127.0.0.1"),
					List.of(unit.getManufacturer(), unit.getModel(), unit.getName(), unit.getLocation(), unit.getFirmwareRevision(), unit.getIpAddress()));
			assertEquals(PhaseType.SINGLE_PHASE, unit.getPhase());
			assertEquals(OperationalStatusTypes.OK, unit.getOperationalStatus());

			List<Outlet> outlets = descriptor.getOutlets().getOutlet();
			// Two infeeds with four outlets each give eight outlets.
			assertEquals(8, outlets.size());
			Outlet outlet = outlets.get(0);
			assertEquals(List.of("O1", "Server_1"), List.of(outlet.getLabel(), outlet.getName()));
			assertEquals(List.of(1.1, 208.0, 201.0, 211.0, 0.95, 10.01), List.of(reading(outlet.getMeters().getCurrentMeter()),
					reading(outlet.getMeters().getVoltageMeter()), reading(outlet.getMeters().getActivePowerMeter()),
					reading(outlet.getMeters().getApparentPowerMeter()), reading(outlet.getMeters().getPowerFactorMeter()),
					reading(outlet.getMeters().getWattHoursMeter())));
			// Outlet 1 is switched on and reports CLOSED; outlet 3 reports OPEN.
			assertEquals(SensorStateType.CLOSED, outlet.getSensors().getSwitchStateSensor().getState());
			assertEquals(SensorStateType.OPEN, outlets.get(2).getSensors().getSwitchStateSensor().getState());

			List<Inlet> inlets = descriptor.getInlets().getInlet();
			assertEquals(List.of("AA", "AB"), List.of(inlets.get(0).getLabel(), inlets.get(1).getLabel()));
			Inlet inlet = inlets.get(0);
			assertEquals(List.of(0.94, 1040.0, 980.0, 432100.0), List.of(reading(inlet.getMeters().getPowerFactorMeter()),
					reading(inlet.getMeters().getApparentPowerMeter()), reading(inlet.getMeters().getActivePowerMeter()),
					reading(inlet.getMeters().getWattHoursMeter())));
			// A single-phase inlet carries two poles, and pole 0 holds the current and voltage.
			assertEquals(2, inlet.getPoles().getPoleCount());
			assertEquals(List.of(5.0, 208.0), List.of(reading(inlet.getPoles().getPole(0).getMeters().getCurrentMeter()),
					reading(inlet.getPoles().getPole(0).getMeters().getVoltageMeter())));

			List<EnvironmentalProbe> probes = descriptor.getEnvironmentalProbes().getEnvironmentalProbe();
			assertEquals(2, probes.size());
			assertEquals(List.of("A1", "Temp_Humid_Sensor_A1"), List.of(probes.get(0).getLabel(), probes.get(0).getName()));
			assertEquals(23.5, temperature(descriptor, 0));
			assertEquals(45.0, reading(probes.get(0).getMeters().getHumidityMeter()));
			assertEquals(25.0, temperature(descriptor, 1));
		}
	}

	@Test
	void pollsAThreePhaseTowerIntoInletsOfThreePoles() throws Exception {
		try (PduFixture pdu = new PduFixture(PduFixture.THREE_PHASE)) {
			// Three-phase inlets are labelled AA and AD, so the second inlet starts three infeeds
			// after the first.
			PduDescriptor descriptor = poll(pdu, "CW-6XE-3P");
			assertEquals(PhaseType.THREE_PHASE, descriptor.getUnit().getPhase());
			List<Inlet> inlets = descriptor.getInlets().getInlet();
			assertEquals(List.of("AA", "AD"), List.of(inlets.get(0).getLabel(), inlets.get(1).getLabel()));
			Inlet inlet = inlets.get(1);
			assertEquals(List.of(3150.0, 3450.0, 151500.0), List.of(reading(inlet.getMeters().getActivePowerMeter()),
					reading(inlet.getMeters().getApparentPowerMeter()), reading(inlet.getMeters().getWattHoursMeter())));
			// The second inlet reports four poles, and pole 2 holds 6.6 and 230.6.
			assertEquals(4, inlet.getPoles().getPoleCount());
			assertEquals(List.of(6.6, 230.6), List.of(reading(inlet.getPoles().getPole(2).getMeters().getCurrentMeter()),
					reading(inlet.getPoles().getPole(2).getMeters().getVoltageMeter())));
			// the outlets report no power: apparent power is current times voltage, and without a
			// power factor the active power takes the apparent power
			Outlet outlet = descriptor.getOutlets().getOutlet().get(0);
			assertEquals(6, descriptor.getOutlets().getOutletCount());
			// The check works out to 1.51 × 230.1 = 347.451, within 1e-9.
			assertEquals(1.51 * 230.1, reading(outlet.getMeters().getApparentPowerMeter()), 1e-9);
			assertEquals(1.51 * 230.1, reading(outlet.getMeters().getActivePowerMeter()), 1e-9);
			// A tower with no probes gets no probe section at all, rather than an empty list.
			assertNull(descriptor.getEnvironmentalProbes());
		}
	}

	@Test
	void failsWithoutModelNameOrCredentials() throws Exception {
		try (PduFixture pdu = new PduFixture(PduFixture.SINGLE_PHASE)) {
			// The identity has no model name here, so the poll fails outright.
			assertEquals(PollStatusEnum.Failed, new Poller().doPoll(pdu.identity).getPollStatus());
			Identity identity = PduFixture.withoutCredentials();
			identity.setModelName("CW-24V2-L30M");
			assertEquals(PollStatusEnum.Failed_NoCredentials, new Poller().doPoll(identity).getPollStatus());
		}
	}

	@Test
	void marksTheUnitLostWhenNothingAnswers() throws Exception {
		try (PduFixture pdu = new PduFixture(null)) {
			// With no agent, the poll still returns Success, but the unit is marked LOSTCOMM.
			assertEquals(OperationalStatusTypes.LOSTCOMM, poll(pdu, "CW-24V2-L30M").getUnit().getOperationalStatus());
		}
	}

	@Test
	void derivesOutletPowerFromCurrentVoltageAndPowerFactor() throws Exception {
		// Drops columns 14 and 15 of outlet 1, so apparent power must be derived as 1.1 × 208 =
		// 228.8, and active power as 228.8 × 0.95 = 217.36.
		try (PduFixture pdu = new PduFixture(PduFixture.SINGLE_PHASE, String.format(OUTLET_1, 14) + " -", String.format(OUTLET_1, 15) + " -")) {
			Outlet outlet = poll(pdu, "CW-24V2-L30M").getOutlets().getOutlet().get(0);
			assertEquals(1.1 * 208.0, reading(outlet.getMeters().getApparentPowerMeter()), 1e-9);
			assertEquals(1.1 * 208.0 * 0.95, reading(outlet.getMeters().getActivePowerMeter()), 1e-9);
		}
	}

	@Test
	void defaultsAMissingPowerFactorToOneOnADescribedModel() throws Exception {
		// Describes an outlet that has active power, apparent power and power factor meters, under
		// the model PF-TEST.
		String xml = "<pduDescriptor><unit><manufacturer>ServerTech</manufacturer><model>PF-TEST</model></unit>"
				+ "<outlets><outlet><ordinal>1</ordinal><meters><activePowerMeter/><apparentPowerMeter/><powerFactorMeter/></meters>"
				+ "<sensors/></outlet></outlets></pduDescriptor>";
		// The cache is keyed by model name, which poll() then sets on the identity.
		AbstractPduDescriptorFactory.getInstance().updateStaticPduDescriptorCacheFromStream("PF-TEST",
				new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		try (PduFixture pdu = new PduFixture(PduFixture.SINGLE_PHASE, String.format(OUTLET_1, 14) + " -", String.format(OUTLET_1, 16) + " -")) {
			Outlet outlet = poll(pdu, "PF-TEST").getOutlets().getOutlet().get(0);
			assertEquals(1.0, reading(outlet.getMeters().getPowerFactorMeter()));
			// Columns 14 and 16 are dropped, so the power factor falls back to 1.0 and active
			// power equals the reported apparent power of 211.
			assertEquals(211.0, reading(outlet.getMeters().getActivePowerMeter()));
		}
	}

	@Test
	void convertsAndRoundsFahrenheitAndLeavesOutSensorsNotFound() throws Exception {
		// The default locale is global, so it is saved here and restored in the finally block.
		Locale locale = Locale.getDefault();
		// the rounding holds where the default locale writes a decimal comma
		Locale.setDefault(Locale.GERMANY);
		// Sensor 1 gets a status of 1 and is left out. Sensor 2's reading of 745 is read as 74.5
		// °F, and (74.5 − 32) × 5/9 = 23.61, which rounds to 23.6.
		try (PduFixture pdu = new PduFixture(PduFixture.SINGLE_PHASE, String.format(SENSOR, 4, 1) + " i 1", String.format(SENSOR, 6, 2) + " i 745")) {
			PduDescriptor descriptor = poll(pdu, "CW-24V2-L30M");
			List<EnvironmentalProbe> probes = descriptor.getEnvironmentalProbes().getEnvironmentalProbe();
			assertEquals(1, probes.size());
			// The only probe left keeps its own ordinal 2 and label A2; it is not renumbered.
			assertEquals(List.of(2, "A2"), List.of(probes.get(0).getOrdinal(), probes.get(0).getLabel()));
			assertEquals(23.6, temperature(descriptor, 0));
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	void takesOneInfeedWhenTheTowerReportsNoInfeedCount() throws Exception {
		// With the tower's infeed count removed, the poller takes one infeed, AA, with its four
		// outlets.
		try (PduFixture pdu = new PduFixture(PduFixture.SINGLE_PHASE, TOWER_INFEED_COUNT + " -")) {
			PduDescriptor descriptor = poll(pdu, "CW-24V2-L30M");
			assertEquals(List.of("AA"), descriptor.getInlets().getInlet().stream().map(Inlet::getLabel).toList());
			assertEquals(4, descriptor.getOutlets().getOutletCount());
		}
	}

	@Test
	void leavesDescribedOutletsInletsAndProbesWithoutDataUnread() throws Exception {
		// A static layout with one outlet, two inlets and one probe, each declaring one meter, so
		// the test can check which of them get readings.
		String xml = "<pduDescriptor><unit><manufacturer>ServerTech</manufacturer><model>UNREAD-TEST</model></unit>"
				+ "<outlets><outlet><ordinal>1</ordinal><meters><currentMeter/></meters><sensors/></outlet></outlets>"
				+ "<inlets><inlet><ordinal>1</ordinal><meters><powerFactorMeter/></meters></inlet>"
				+ "<inlet><ordinal>2</ordinal><meters><powerFactorMeter/></meters></inlet></inlets>"
				+ "<environmentalProbes><environmentalProbe><ordinal>1</ordinal><meters><temperatureMeter/></meters>"
				+ "</environmentalProbe></environmentalProbes></pduDescriptor>";
		AbstractPduDescriptorFactory.getInstance().updateStaticPduDescriptorCacheFromStream("UNREAD-TEST",
				new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		// no infeed count, no outlet count on the one infeed taken, no environmental monitors
		try (PduFixture pdu = new PduFixture(PduFixture.SINGLE_PHASE, TOWER_INFEED_COUNT + " -",
				"1.3.6.1.4.1.1718.3.2.2.1.9.1.1 -", "1.3.6.1.4.1.1718.3.1.5.0 -")) {
			PduDescriptor descriptor = poll(pdu, "UNREAD-TEST");
			// The one infeed has no outlet count, so the described outlet gets no current reading.
			assertNull(reading(descriptor.getOutlets().getOutlet().get(0).getMeters().getCurrentMeter()));
			List<Inlet> inlets = descriptor.getInlets().getInlet();
			// Inlet 1 still reads its power factor, since it is the one infeed taken. Inlet 2 has
			// no infeed behind it and stays empty.
			assertEquals(0.94, reading(inlets.get(0).getMeters().getPowerFactorMeter()));
			assertNull(reading(inlets.get(1).getMeters().getPowerFactorMeter()));
			// With the environmental monitor line removed, the described probe's temperature meter
			// gets no value.
			assertNull(reading(descriptor.getEnvironmentalProbes().getEnvironmentalProbe().get(0).getMeters().getTemperatureMeter()));
		}
	}
}
