/*
 * Runs one job against one PDU from the command line. It builds an identity from system properties
 * and stores it with an SNMP community in the shared factories. It starts the Activator so the
 * shared SNMP session exists, then dispatches on the first argument straight into the plug-in
 * classes. The order matters: jobs read the identity and credentials back from the factories, so
 * both are stored before the switch. The session belongs to the Activator, so every job runs
 * between start and the stop in the finally block.
 */
import com.cydavik.polaris.data.db.event.Event;
import com.cydavik.polaris.data.db.event.EventConfig;
import com.cydavik.polaris.data.db.event.EventConstants;
import com.cydavik.polaris.data.pdudescriptor.PduDescriptor;
import com.cydavik.polaris.plugins.pdu.api.AbstractAccountFactory;
import com.cydavik.polaris.plugins.pdu.api.AbstractIdentityFactory;
import com.cydavik.polaris.plugins.pdu.api.AccountFactory;
import com.cydavik.polaris.plugins.pdu.api.data.Credentials;
import com.cydavik.polaris.plugins.pdu.api.data.DiscoverResults;
import com.cydavik.polaris.plugins.pdu.api.data.Identity;
import com.cydavik.polaris.plugins.pdu.api.data.PollResults;
import com.cydavik.polaris.plugins.pdu.api.utils.SnmpUtils;
import com.cydavik.polaris.plugins.pdu.core.IPduCapabilities;
import com.cydavik.polaris.plugins.pdu.servertech.Activator;
import com.cydavik.polaris.plugins.pdu.servertech.Capabilities;
import com.cydavik.polaris.plugins.pdu.servertech.Discovery;
import com.cydavik.polaris.plugins.pdu.servertech.MetaData;
import com.cydavik.polaris.plugins.pdu.servertech.Poller;
import com.cydavik.polaris.plugins.pdu.servertech.PowerControl;
import com.cydavik.polaris.plugins.pdu.servertech.Trap;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.Marshaller;

import java.lang.reflect.Method;
import java.util.List;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.Snmp;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * The host's part, and no more: stores one PDU's identity and SNMP credentials in the stand-in
 * factories, starts the plug-in's Activator, runs the one job named on the command line, and
 * stops the plug-in. The README lists its jobs and settings.
 */
public class PduHost {

	public static void main(String[] args) throws Exception {
		String address = System.getProperty("pdu.address", "127.0.0.1");
		// Handle 1 is fixed. The proxy index comes from the pdu.proxyIndex system property and
		// defaults to 1.
		Identity identity = new Identity(1, address, Integer.getInteger("pdu.proxyIndex", 1));
		AbstractIdentityFactory.storeIdentity(identity);
		// Stored under the SNMP account type for this exact identity, which is the same key
		// discover() uses to read the credentials back. The community defaults to "public".
		AbstractAccountFactory.storeCredentials(AccountFactory.AccountType.SNMP, identity,
				new Credentials(System.getProperty("snmp.community", "public")));

		Activator activator = new Activator();
		// Opens the shared SNMP session that Activator.getInstance() hands out to the jobs below.
		activator.start(null);
		try {
			// With no argument the empty string falls through to the default branch, which prints
			// the job list.
			String job = (args.length > 0) ? args[0] : "";
			switch (job) {
			case "discover":
				discover(identity);
				break;
			case "poll":
				DiscoverResults discovered = discover(identity);
				// Poller.doPoll fails without a model name on the identity, so poll always runs
				// discovery first and copies the model name it found.
				identity.setModelName(discovered.getModelName());
				PollResults poll = new Poller().doPoll(identity);
				System.out.println("poll status: " + poll.getPollStatus());
				// The descriptor can be null, so the XML is only written when one came back; it is
				// printed indented to standard output.
				if (poll.getPduDescriptor() != null) {
					Marshaller marshaller = JAXBContext.newInstance(PduDescriptor.class).createMarshaller();
					marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
					marshaller.marshal(poll.getPduDescriptor(), System.out);
				}
				break;
			case "outlet":
				// Maps the word to its list position, so off is 0, on is 1 and reboot is 2; these
				// are the state codes doOutletStateChange takes.
				int state = List.of("off", "on", "reboot").indexOf(args[2]);
				// An outlet number outside 1 to 99 makes doOutletStateChange throw
				// IllegalArgumentException.
				new PowerControl().doOutletStateChange(identity, Integer.parseInt(args[1]), state);
				System.out.println("outlet " + args[1] + " " + args[2] + " requested");
				break;
			case "rename-outlet":
				System.out.println("setOutletName: " + new MetaData().setOutletName(identity, Integer.parseInt(args[1]), args[2]));
				break;
			case "rename-sensor":
				System.out.println("setEnvironmentalSensorName: "
						+ new MetaData().setEnvironmentalSensorName(identity, "tempHumid", Integer.parseInt(args[1]), args[2]));
				break;
			case "capabilities":
				capabilities(identity);
				break;
			case "traps":
				traps();
				break;
			default:
				System.out.println("jobs: discover | poll | outlet N on|off|reboot | rename-outlet N NAME"
						+ " | rename-sensor N NAME | capabilities | traps");
			}
		} finally {
			// Runs even when a job throws, so the shared session is always closed before main
			// returns.
			activator.stop(null);
		}
	}

	/**
	 * Reads the device's sysObjectID over the shared session with the stored credentials. It
	 * prints whether Discovery claims that value, then runs a full discovery with it and returns
	 * the result, which the poll job uses for the model name.
	 */
	private static DiscoverResults discover(Identity identity) throws Exception {
		Credentials credentials = AbstractAccountFactory.getInstance().getCredentials(AccountFactory.AccountType.SNMP, identity);
		Variable sysObjectId = new SnmpUtils(Activator.getInstance().getSnmpSessionManager().getSnmpSession())
				.getOidValue(identity.getIpAddress(), credentials, SnmpConstants.sysObjectID, SnmpConstants.sysObjectID.size());
		Discovery discovery = new Discovery();
		// The value is checked for null before toString, so a missing answer prints as not
		// supported instead of throwing.
		System.out.println("sysObjectID: " + sysObjectId + ", supported: "
				+ (sysObjectId != null && discovery.supportsSystemObjectId(sysObjectId.toString()))
				+ ", requires SNMP: " + discovery.requiresSnmpProtocol());
		// String.valueOf turns a null value into the text "null", and that text is what gets
		// passed to discover.
		DiscoverResults results = discovery.discover(identity, String.valueOf(sysObjectId));
		System.out.println("discover: " + results.getStatus() + ", model: " + results.getModelName()
				+ ", operational status: " + results.getOperationalStatus());
		return results;
	}

	/**
	 * Calls every public method of IPduCapabilities through reflection, so a method added to the
	 * interface is printed here with no change. Each such method must take exactly one Identity,
	 * or invoke throws.
	 */
	private static void capabilities(Identity identity) throws Exception {
		Capabilities capabilities = new Capabilities();
		for (Method query : IPduCapabilities.class.getMethods()) {
			System.out.println(query.getName() + ": " + query.invoke(capabilities, identity));
		}
	}

	private static void traps() throws Exception {
		int port = Integer.getInteger("trap.port", 1162);
		Trap trap = new Trap();
		Snmp receiver = new Snmp(new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/" + port)));
		receiver.addCommandResponder(new CommandResponder() {
			@Override
			public <A extends Address> void processPdu(CommandResponderEvent<A> event) {
				String sender = ((IpAddress) event.getPeerAddress()).getInetAddress().getHostAddress();
				// The proxy index comes from the same pdu.proxyIndex property as main, so only
				// traps from identities stored under that index are found.
				Identity identity = AbstractIdentityFactory.getInstance().getIdentity(sender, Integer.getInteger("pdu.proxyIndex", 1));
				try {
					Event converted = trap.trapToEvent(identity, event.getPDU());
					if (converted == null) {
						System.out.println("trap from " + sender + " discarded");
						return;
					}
					EventConstants.Name config = null;
					// Scans every config name for the event's config id. If nothing matches,
					// config stays null and the clear flag prints as false.
					for (EventConstants.Name name : EventConstants.Name.values()) {
						if (name.getConfigId().equals(converted.getEventConfigId())) {
							config = name;
						}
					}
					System.out.println("event: pdu " + converted.getPduId() + ", trap " + converted.getTrapOid()
							+ ", config " + config + ", params " + converted.getEventParams()
							+ ", clears regardless of threshold and severity: "
							+ (config != null && trap.clearActiveEventsRegardlessOfThresholdTypeAndSeverity(new EventConfig(config.name()))));
				} catch (Exception e) {
					// Failures are printed and swallowed, so one bad trap does not stop the
					// receiver.
					System.out.println("trap from " + sender + " failed: " + e);
				}
			}
		});
		receiver.listen();
		System.out.println("receiving traps on 127.0.0.1/" + port + " until stopped");
		// Joining the current thread never returns, so traps are received until the process is
		// killed.
		Thread.currentThread().join();
	}
}
