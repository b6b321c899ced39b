package com.cydavik.polaris.plugins.pdu.servertech;

import com.cydavik.ccnoc.common.java.ThreadLogger;
import com.cydavik.polaris.plugins.pdu.api.data.Credentials;
import com.cydavik.polaris.plugins.pdu.api.utils.SnmpApiConstants;
import com.cydavik.polaris.plugins.pdu.api.utils.SnmpErrorUtils;
import com.cydavik.polaris.plugins.pdu.api.utils.SnmpProtocolException;
import com.cydavik.polaris.plugins.pdu.api.utils.SnmpUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.event.ResponseListener;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.SMIConstants;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.util.DefaultPDUFactory;
import org.snmp4j.util.TableEvent;
import org.snmp4j.util.TableUtils;

/**
 * This class walks the Server Tech outlet table on one shared SNMP session. For each address, it
 * keeps a map from outlet ordinal to row-index OID, which the set methods use to build instance
 * OIDs.
 */
class SnmpOutletTableCollector {
	/**
	 * SNMP object identifiers for the outlet table columns (1.3.6.1.4.1.1718.3.2.3)
	 */
	private static final OID outletIdentifierOID = new OID(new int[] {1, 3, 6, 1, 4, 1, 1718, 3, 2, 3, 1, 2});
	private static final OID outletNameOID = new OID(new int[] {1, 3, 6, 1, 4, 1, 1718, 3, 2, 3, 1, 3});
	private static final OID outletCapabilitiesOID = new OID(new int[] {1, 3, 6, 1, 4, 1, 1718, 3, 2, 3, 1, 4});
	private static final OID outletStatusOID = new OID(new int[] {1, 3, 6, 1, 4, 1, 1718, 3, 2, 3, 1, 5});
	private static final OID outletLoadStatusOID = new OID(new int[] {1, 3, 6, 1, 4, 1, 1718, 3, 2, 3, 1, 6});
	private static final OID outletLoadValueOID = new OID(new int[] {1, 3, 6, 1, 4, 1, 1718, 3, 2, 3, 1, 7});
	private static final OID outletControlOID = new OID(new int[] {1, 3, 6, 1, 4, 1, 1718, 3, 2, 3, 1, 11});

	/**
	 * Template variable binding objects
	 */
	private static final VariableBinding outletIdentifierVb = new VariableBinding(outletIdentifierOID);
	private static final VariableBinding outletNameVb = new VariableBinding(outletNameOID);
	private static final VariableBinding outletCapabilitiesVb = new VariableBinding(outletCapabilitiesOID);
	private static final VariableBinding outletStatusVb = new VariableBinding(outletStatusOID);
	private static final VariableBinding outletLoadStatusVb = new VariableBinding(outletLoadStatusOID);
	private static final VariableBinding outletLoadValueVb = new VariableBinding(outletLoadValueOID);

	/**
	 * Values for managing states of the outlet on the PDU 
	 * Requesting a state change 
	 */
	static final int	REQ_OUTLET_STATE_IMMEDIATE_OFF = 2;
	static final int	REQ_OUTLET_STATE_IMMEDIATE_ON  = 1;
	static final int	REQ_OUTLET_STATE_IMMEDIATE_REBOOT = 3;
	
	/**
	 * Reporting the current state of the outlet 
	 */	
	static final int OUTLET_STATE_OFF = 0;
	static final int OUTLET_STATE_ON =  1;

	/**
	 * The SNMP Agent is not able to determine the state of the outlet
	 */
	static final int OUTLET_STATE_UNKNOWN = 6;

	private Snmp m_snmpSession = null;
	private SnmpUtils m_snmpUtils = null;
	
	/**
	 * The key is the address string. Each value maps an outlet ordinal (from 1) to the row-index
	 * suffix of that outlet's table row.
	 */
	private Map<String, Map<Integer, OID>> m_ipAddrToOutletIndexMap = new HashMap<String, Map<Integer, OID>>();
	
	private String m_errorMessage = null;
	private boolean	m_responseReceived = false;

	public SnmpOutletTableCollector() {
		m_snmpSession = Activator.getInstance().getSnmpSessionManager().getSnmpSession();
		m_snmpUtils = new SnmpUtils(m_snmpSession);
	}

	public synchronized List<SnmpOutletEntry> collect(String ipAddress, Credentials credentials) {
		ThreadLogger log = ThreadLogger.getLogger(this.getClass());

		long startTime = System.currentTimeMillis();
		
		Map<Integer, OID> outletIndexToRowIndexOidMap = 
							m_ipAddrToOutletIndexMap.get(ipAddress);
		
		if (outletIndexToRowIndexOidMap == null) {
			outletIndexToRowIndexOidMap = new HashMap<Integer, OID>();
		}
		
		List<SnmpOutletEntry> outlets = new ArrayList<SnmpOutletEntry>();

		if (log.isDebugEnabled())
			log.debug("collect: ipaddr=" + ipAddress + ", " + credentials);

		try { // validate IP address string by getting address and converting back to string
			// doesn't do a DNS lookup since we pass in an IP
			@SuppressWarnings("unused")
			String ipString = InetAddress.getByName(ipAddress).getHostAddress();
		} catch (UnknownHostException e) {
			log.error("collect: Invalid IP address for SNMP query: " + e.getMessage());
			// The function returns an empty list and stores no map for this address.
			return outlets;
		}
		
		// The walk reads these six columns. The control column is used only as a set target in
		// setOutletState.
		OID [] columnOids = new OID [] { outletIdentifierOID, outletNameOID, outletCapabilitiesOID, outletStatusOID, outletLoadStatusOID, outletLoadValueOID };
		
		List<VariableBinding[]> vbRows = 
			getOutletsForAllTowers(ipAddress, credentials, columnOids, outletIndexToRowIndexOidMap);
		
		// The map is stored after every walk, even one that returned no rows. Later set calls then
		// find a map and do not walk again for this address.
		m_ipAddrToOutletIndexMap.put(ipAddress, outletIndexToRowIndexOidMap);
		
		Date collectionTime = new Date(System.currentTimeMillis());
		
		if (vbRows.size() > 0) {
			if (log.isDebugEnabled())
				log.debug("collect: creating SnmpOutletEntry objects...");
			
			Iterator<VariableBinding[]> iter = vbRows.iterator();
			VariableBinding [] varBinds;
			int index = 1;
			while (iter.hasNext()) {
				varBinds = iter.next();
				
				SnmpOutletEntry outlet = new SnmpOutletEntry();

				// Tower and infeed are read from the first varbind that passes the checks above.
				// If every varbind in a row is skipped, the outlet is still added with those
				// fields unset.
				boolean firstPass = true;
				for (VariableBinding varbind : varBinds) {
					if (varbind == null) {
						log.info("collect: skipping NULL varbind...");
						continue;
					}
					if (varbind.isException()) {
						log.info("collect: skipping varbind in EXCEPTION state...");
						continue;
					}

					if (varbind.getOid() == null) {
						log.error("collect: variable binding missing oid!!!");
						continue;
					}
					if (varbind.getVariable() == null) { // should never happen
						log.error("collect: variable binding for oid "+ varbind.getOid() + " missing variable!!!");
						continue;
					}

					if (firstPass) { // all varbinds are for same tower/outlet just pull value once
						int [] subIdentifierArray = varbind.getOid().getValue();
						// The last three sub-identifiers of a column instance are tower, infeed
						// and outlet index. For example, …1718.3.2.3.1.5.1.2.7 gives tower 1,
						// infeed 2 and outlet 7.
						outlet.setTowerIndex(subIdentifierArray[subIdentifierArray.length - 3]);
						outlet.setInfeedIndex(subIdentifierArray[subIdentifierArray.length - 2]);
						if (log.isDebugEnabled()) {
							log.debug("collect: towerIndex=" + outlet.getTowerIndex());
							log.debug("collect: infeedIndex=" + outlet.getInfeedIndex());
							log.debug("collect: outletIndex=" + varbind.getOid().removeLast());			
						}
						firstPass = false;
					}

					// OID.startsWith compares whole sub-identifiers, so column …1.2 matches
					// …1.2.1.1.3 but not …1.11.
					if (varbind.getOid().startsWith(outletIdentifierVb.getOid())) { // identifier
						outlet.setIdentifier(varbind.getVariable().toString());
						if (log.isDebugEnabled())
							log.debug("collect: identifier=" + outlet.getIdentifier());
					} else if (varbind.getOid().startsWith(outletNameVb.getOid())) { // name
						outlet.setName(varbind.getVariable().toString());	
						if (log.isDebugEnabled())
							log.debug("collect: name=" + outlet.getName());					
					} else if (varbind.getOid().startsWith(outletCapabilitiesVb.getOid())) { 
						// kept as octets: toString gives hex text for an octet with the high bit set
						outlet.setCapabilities(new String(((OctetString) varbind.getVariable()).getValue(), StandardCharsets.ISO_8859_1));		
					} else if (varbind.getOid().startsWith(outletStatusVb.getOid())) { // status
						outlet.setStatus(varbind.getVariable().toInt());
						if (log.isDebugEnabled())
							log.debug("collect: outletStatus=" + outlet.getStatus());
					} else if (varbind.getOid().startsWith(outletLoadStatusVb.getOid())) { 
						outlet.setLoadStatus(varbind.getVariable().toInt());
						if (log.isDebugEnabled())
							log.debug("collect: outletLoadStatus=" + outlet.getLoadStatus());
					} else if (varbind.getOid().startsWith(outletLoadValueVb.getOid())) { 
						outlet.setLoad(varbind.getVariable().toInt());
						if (log.isDebugEnabled())
							log.debug("collect: load=" + outlet.getLoad());
					}
				}

				// All entries for this outlet collected successfully
				// Set values that are not SNMP polled
				outlet.setReadingTime(collectionTime);

				// Ordinals start at 1 and rise once per row, in the same order that
				// getOutletsForAllTowers numbers its map keys. Ordinal N is therefore the outletId
				// whose row index is stored under key N, and the set methods rely on this.
				outlet.setOrdinal(index++);
				
				if (log.isDebugEnabled())
					log.debug("collect: finished processing outlet " + outlet.getOrdinal());

				outlets.add(outlet);
			}
		}
		
		if (log.isDebugEnabled()) {
			// Integer division means a collection shorter than one second logs 0.
			log.debug("collect: completed outlet collection in " + 
						((System.currentTimeMillis() - startTime) / 1000) 
						+ " seconds.");
		}

		return outlets;
	}

	private List<VariableBinding[]> getOutletsForAllTowers(String ipAddress,
			Credentials credentials, OID[] columnOids, Map<Integer, OID> outletIndexToRowIndexOidMap) {
		ThreadLogger log = ThreadLogger.getLogger(this.getClass());
	    List<VariableBinding[]> variableBindingRows = new ArrayList<VariableBinding[]>();
	    
	    Target target = SnmpUtils.credentialsToTarget(m_snmpSession, credentials, ipAddress);
	    
	    SnmpUtils.setTargetTimeoutAndRetries(target, SnmpApiConstants.RequestType.SNMP_READ);
		// The walk always uses SNMPv1, whatever version the credentials imply. With v1, TableUtils
		// walks with GETNEXT, because GETBULK does not exist in that version.
		target.setVersion(SnmpConstants.version1);
	    
	    int outletId = 1;
	    TableUtils walker = new TableUtils(m_snmpSession, new DefaultPDUFactory());
	    @SuppressWarnings("rawtypes")
	    List results = walker.getTable(target, columnOids, null, null);
	    
	    if (log.isDebugEnabled()) log.debug("getOutletsForAllTowers: Results" + results);
	    
	    if (results != null && results.size() > 0) {
	    	// iterate through list of returned TableEvent objects
	    	@SuppressWarnings("rawtypes")
			Iterator iterator = results.iterator();
	    	while(iterator.hasNext()) {
	    		Object obj = iterator.next();
	    		if (obj instanceof TableEvent) {
	    			if (log.isDebugEnabled()) log.debug("getOutletsForAllTowers: processing instance of TableEvent...");
	    			TableEvent event = (TableEvent) obj;
	    			// A timeout stops the walk but keeps the rows gathered before it. Rows with
	    			// any other non-OK status are dropped without taking an outlet id.
	    			if (event.getStatus() == TableEvent.STATUS_OK) {
	    				VariableBinding[] varBinds = event.getColumns();
	    				variableBindingRows.add(varBinds);
	    				OID rowIndex = event.getIndex();
	    				// Ids run 1..n in walk order. Keys left from an earlier, longer walk of
	    				// the same address are not removed.
	    				outletIndexToRowIndexOidMap.put(outletId++, rowIndex);
	    				if (log.isDebugEnabled()) log.debug("getOutletsForAllTowers: added column varbinds for row with row index oid: "
	    									+ rowIndex);
	    			} else if (event.getStatus() == TableEvent.STATUS_TIMEOUT) {
	    				log.info("getOutletsForAllTowers: SNMP request timed out, aborting collection...");
	    				break;
	    			}
	    		} else {
	    			log.warn("getOutletsForAllTowers: results contained something other than a TableEvent object...");
	    		}
	    	}
	    }

		return variableBindingRows;
	}	
	

	/**
	 * Set an outlet load state
	 * @param ipAddress - ipAddress 
	 * @param credentials - logon credentials
	 * @param outletId - outlet id, mapped to the outlet's row index OID
	 * @param requestedState - requested outlet state
	 * @throws UnknownHostException
	 * @throws SnmpProtocolException
	 */
	public synchronized void setOutletState(String ipAddress, Credentials credentials, 
			int outletId, int requestedState) throws UnknownHostException, SnmpProtocolException {

		ThreadLogger log = ThreadLogger.getLogger(this.getClass());
		
		// clear the outcome of any previous request
		m_errorMessage = null;
		// These fields carry the listener's result back to this thread. Because they are
		// per-instance, this method is synchronized. The collect() call below re-enters the same
		// monitor, which Java allows.
		m_responseReceived = false;

		// A new lock object is made for each call, so the wait below pairs only with this call's
		// listener.
		Object syncObj = new Object();
		if (log.isDebugEnabled()) log.debug("setOutletState: ipAddress=" + ipAddress +
				" outletId=" + outletId + " requestedState=" + requestedState);
 
		// set up callback to handle responses to the SNMP set request we're about
		// to send
		ResponseListener listener = new ResponseListener() {

			@SuppressWarnings("rawtypes")
			public void onResponse(ResponseEvent event) {
				ThreadLogger log = ThreadLogger.getLogger(SnmpOutletTableCollector.class);

				if (log.isDebugEnabled())
					log.debug("onResponse(set): inside onResponse()...");
				// This is set before the response is parsed, so an error callback also counts as a
				// response and is not reported as a timeout.
				m_responseReceived = true;
				PDU responsePDU = event.getResponse();

				if (responsePDU == null) {
					if (event.getError() == null) {
						// A missing response with no error is reported with the same text as the
						// local wait timeout below.
						log.error("onResponse: response PDU is null but no error associated with ResponseEvent, mapping error to SNMP_ERROR_TIMEOUT");
						m_errorMessage = "SNMP_ERROR_TIMEOUT";
					} else {
						log.error("onResponse: ResponseEvent has an associated error, text: " + event.getError().getMessage(), event.getError());
						m_errorMessage = event.getError().getMessage();
					}
				} else {
					if (responsePDU.getErrorStatus() != PDU.noError) {
						m_errorMessage = SnmpErrorUtils.getPduErrorMessage(responsePDU.getErrorStatus());
					} else {
						// A REPORT PDU means SNMPv3 rejected the request, so its contents are
						// turned into an error rather than read as results.
						if (responsePDU.getType() != PDU.REPORT) {
							if (log.isDebugEnabled()) {
								log.debug("onResponse(set): Received PDU SET response: " + responsePDU);
							}

							// process the returned varbinds looking for ASN.1 Syntax types sent via the SNMP api
							// that indicate a varbind which has an SNMP protocol level exception
							VariableBinding[] vbs = responsePDU.toArray();
							int vbsCount = vbs.length;
							for(int i=0; i<vbsCount; i++) {
								VariableBinding vb = vbs[i];
								// Only the first varbind that carries an exception syntax sets the
								// error.
								if (vb.isException()) {
									m_errorMessage = SnmpErrorUtils.mapASNSyntaxIdentifierToSnmpErrorMessage(vb.getSyntax());
									break;
								}
							}
						} else { // PDU is a REPORT
							if (log.isDebugEnabled()) log.debug("onResponse: Received PDU REPORT: " + responsePDU);
							m_errorMessage = SnmpErrorUtils.getSnmpv3ReportErrorMessage(responsePDU);
						}
					}
				}
				
				// notify on response pending a sync lock on syncObj here
				synchronized(syncObj) {
					syncObj.notifyAll();
				}
			}
		};

		try {  // validate IP address string by getting address and converting back to string
			// doesn't do a DNS lookup since we pass in an IP
			@SuppressWarnings("unused")
			String ipString = InetAddress.getByName(ipAddress).getHostAddress();
		} catch (UnknownHostException e) {
			log.error("Unable to resolve IP address " + ipAddress);
			throw e;
		}

		Target target = SnmpUtils.credentialsToTarget(m_snmpSession, credentials, ipAddress);
	    SnmpUtils.setTargetTimeoutAndRetries(target, SnmpApiConstants.RequestType.SNMP_WRITE);

		Integer32 integer = new Integer32(requestedState);
		if (log.isDebugEnabled()) log.debug("setOutletState: Integer32 variable value= " + integer.toString());
		// collect() builds the ordinal-to-row-index map for this address on first use.
		if (m_ipAddrToOutletIndexMap.get(ipAddress) == null) {
			if (log.isDebugEnabled()) {
				log.debug("setOutletState: outlet index to outlet control state OID map doesn't yet exist, generating it...");
			}
			collect(ipAddress, credentials);
		}

		Map<Integer, OID> outletIndexToRowIndexOidMap = 
							m_ipAddrToOutletIndexMap.get(ipAddress);
		if (outletIndexToRowIndexOidMap == null) {
			throw new IllegalStateException("Outlet index to outlet state control OID map "
												+"does not exist for " + ipAddress);
		}

		// This copies the column OID, because append() changes the OID it is called on and would
		// otherwise alter the shared static constant.
		OID outletStateControlOID = new OID(outletControlOID);

		OID rowIndex = outletIndexToRowIndexOidMap.get(outletId);
		if (rowIndex == null) {
			throw new IllegalStateException("Outlet " + outletId + " has no row index OID for " + ipAddress);
		}
		// The control OID is the control column plus the row index. For example, row index 1.1.5
		// gives 1.3.6.1.4.1.1718.3.2.3.1.11.1.1.5.
		outletStateControlOID.append(rowIndex);
		
		// build pdu to set the outlet state
		PDU pdu = DefaultPDUFactory.createPDU(target, PDU.SET);

		if (log.isDebugEnabled())
			log.debug("Setting OutletState on outletID = "+ outletId + "OID = " + outletStateControlOID);
		pdu.add(new VariableBinding(outletStateControlOID, integer));

		try {
			// The send is asynchronous. The listener runs on another thread and wakes this one
			// through syncObj.
			m_snmpSession.send(pdu, target, null, listener);
			if (log.isDebugEnabled())
				log.debug("setOutletState: back from sending PDU request, sleeping for max " +
							"of " + (target.getTimeout() * (target.getRetries() + 1)) + "ms" +
									" to allow time for target to respond...");
			
			// wait/sleep for the amount of timeout that we set for this target
			// (times number of retries) then wake up
			synchronized(syncObj) {
				// The bound is timeout times (retries + 1). For example, 1500 ms with 2 retries
				// gives 4500 ms. If that product is zero, wait() blocks until the listener
				// notifies. A response that came before this block needs no wait.
				if (!m_responseReceived)
					syncObj.wait(target.getTimeout() * (target.getRetries() + 1));
			}
			
			// did we get a response?
			if (!m_responseReceived) {
				m_errorMessage = "SNMP_ERROR_TIMEOUT";
			}

			// This removes the pending request so the listener is not called after this method has
			// returned.
			m_snmpSession.cancel(pdu, listener);
		} catch (IOException e) {
			log.error("Failed to send PDU, reason: " + e.getLocalizedMessage());
			m_errorMessage = e.getLocalizedMessage();
		} catch (InterruptedException e) {
			log.info("Interrupted while waiting for response: ", e);
			m_errorMessage = e.getLocalizedMessage();
		}

		// Any recorded error is thrown, whether it came from the agent, from the wait timing out,
		// from an I/O failure or from an interrupt.
		if (m_errorMessage != null) {
			log.info("SNMP set failed on " + ipAddress + " for OID "
					+ outletStateControlOID.toString() + ", reason: " + m_errorMessage);
			throw new SnmpProtocolException(m_errorMessage);
		} else {
			log.info("SNMP set succeeded on " + ipAddress + " for OID "
					+ outletStateControlOID.toString());
		}
	}
	
	/**
	 * Set outlet name to given string
	 * @param ipAddress IP address to connect to
	 * @param credentials Credentials to use for authentication
	 * @param outletId Outlet ID, mapped to the outlet's row index OID
	 * @param outletName New name of the outlet
	 * @return true if set succeded, else false
	 * @throws UnknownHostException
	 * @throws SnmpProtocolException 
	 */
	public synchronized boolean setOutletName(String ipAddress, Credentials credentials,
									int outletId, String outletName)
	throws SnmpProtocolException, UnknownHostException {
		ThreadLogger log = ThreadLogger.getLogger(this.getClass());

		if (log.isDebugEnabled()) {
			log.debug("setOutletName: setting outlet {0,Number} name to \"{1}\" on pdu {2}", new Object[]{outletId, outletName, ipAddress});
		}

		if (m_ipAddrToOutletIndexMap.get(ipAddress) == null) {
			if (log.isDebugEnabled()) {
				log.debug("setOutletState: outlet index to outlet control state OID map doesn't yet exist, generating it...");
			}
			// collect() builds the ordinal-to-row-index map for this address on first use.
			collect(ipAddress, credentials);
		}

		Map<Integer, OID> outletIndexToRowIndexOidMap = m_ipAddrToOutletIndexMap.get(ipAddress);

		OID oid = null;
		if (outletIndexToRowIndexOidMap == null) {
			// Should never happen
			log.info("Outlet index to outlet name OID map does not exist for {0}", new Object[] {ipAddress});
			throw new IllegalStateException("Outlet index to outlet name OID map does not exist for " + ipAddress);
		}
		else {	
			// The name OID is the name column plus the row index, built on a copy so the static
			// constant stays unchanged.
			oid = new OID(outletNameOID);
			OID rowIndex = outletIndexToRowIndexOidMap.get(outletId);
			if (rowIndex == null) {
				log.warn("Outlet {0,Number} has no row index OID for {1}", new Object[] {outletId, ipAddress});
				return false;
			}
			oid.append(rowIndex);
		}
		
		if (log.isDebugEnabled()) {
			log.debug("setOutletName: using OID {0} as set target", new Object[]{oid});
		}

		OctetString variable = new OctetString(outletName);
		if (log.isDebugEnabled()) {
			log.debug("setOutletName: OctetString is \"{0}\"", new Object[]{variable.toString()});
		}

		try {
			if (log.isTraceEnabled()) {
				log.trace("Sending SNMP set to agent {0} target {1} value {2}", new Object[]{ipAddress, oid, variable});
			}
			m_snmpUtils.setOidValue(ipAddress, credentials, oid, variable);

			try {
				// Give the agent time to apply the set before reading the value back
				Thread.sleep(500);
			} catch (InterruptedException ie) {
				log.warn("Thread interrupted during sleep between set and get operations");
			}

			// The value is read back so a set the agent accepted but did not store shows up as
			// false.
			Variable var = m_snmpUtils.getOidValue(ipAddress, credentials, oid, oid.size());

			if (var != null) {
				if (var.equals(variable)) {
					return true;
				} else {
					if (log.isTraceEnabled()) {
						log.trace("The resulting octet string did not validate, attempting padding validation if the return variable is an octet string");
						log.trace("The returned variable is type {1} ({0,Number}) with a value of \"{2}\"", new Object[]{var.getSyntax(), var.getSyntaxString(), var.toString()});
					}

					if (var.getSyntax() == SMIConstants.SYNTAX_OCTET_STRING) {
						OctetString octetVar = (OctetString) var;
						// An example: "Web" read back as "Web  " (5 bytes) is padded to 5
						// characters and accepted.
						if (octetVar.length() > variable.length()) {
							// The device may pad the stored value with trailing spaces; compare
							// against the requested name padded with spaces to the returned length.
							StringBuilder paddedName = new StringBuilder(octetVar.length()).append(variable.toString());
							int i = outletName.length();
							int j = octetVar.length();

							for (; i < j; ++i) {
								paddedName.append(' ');
							}

							if (var.equals(new OctetString(paddedName.toString()))) {
								return true;
							} 
						} 
					}
				}
				// This line is reached when the returned value differs and padding does not
				// explain the difference. The method then returns false.
				log.warn("Attempted to set the outlet name for {0} with outletId({1,Number}) which corresponds to OID({2}); requested name = \"{3}\" but the agent is reporting \"{4}\"", new Object[]{ipAddress, outletId, oid, var});
			} else {
				// The agent returned no value
				log.warn("Attemped to set the outlet name for {0} with outletId({1,Number}) which corresponds to OID({2}); the remote agent did not return value", new Object[]{ipAddress, outletId, oid});
			}
		} catch (SnmpProtocolException ex) {
			log.warn("An error occurred setting the outlet name for {0}, error {1}", new Object[]{ipAddress, ex.getMessage()});
			if (log.isTraceEnabled()) {
				log.trace(ex.getMessage(), ex);
			}

			// Swallow and return a boolean value 
		} catch (UnknownHostException ex) {
			// Swallow and return a boolean value 
			log.warn("An error occurred setting the outlet name for {0}, error {1}", new Object[]{ipAddress, ex.getMessage()});
			if (log.isTraceEnabled()) {
				log.trace(ex.getMessage(), ex);
			}
		} 

		return false;
	}

	/**
	 * Set the system name (hostname) of the Server Tech Sentry agent
	 * @param ipAddress IP address to connect to
	 * @param credentials Credentials to use for authentication
	 * @param sysName String representing the new system name (hostname)
	 * @throws SnmpProtocolException 
	 * @throws UnknownHostException 
	 */
	public void setSysName(String ipAddress, Credentials credentials, String sysName) throws SnmpProtocolException, UnknownHostException {
		ThreadLogger log = ThreadLogger.getLogger(this.getClass());

		if (log.isDebugEnabled()) log.debug("setSysName: setting sysName to '" + sysName + "' on pdu " + ipAddress);

		Variable variable = new OctetString(sysName);
		if (log.isDebugEnabled()) log.debug("setSysName: OctetString variable value= " + variable.toString());

		// This is a direct set on the MIB-II instance, with no read-back.
		m_snmpUtils.setOidValue(ipAddress, credentials, 
				SnmpApiConstants.VB_SYSNAME_INSTANCE.getOid(), variable);
	}

	/**
	 * Set the sysContact of the Server Tech Sentry agent
	 * @param ipAddress IP address to connect to
	 * @param credentials Credentials to use for authentication
	 * @param sysContact String representing the new sysContact
	 * @throws SnmpProtocolException 
	 * @throws UnknownHostException 
	 */    
	public void setSysContact(String ipAddress, Credentials credentials, String sysContact) throws SnmpProtocolException, UnknownHostException {
		ThreadLogger log = ThreadLogger.getLogger(this.getClass());

		if (log.isDebugEnabled()) log.debug("setSysContact: setting sysContact to '" + sysContact + "' on pdu " + ipAddress);

		Variable variable = new OctetString(sysContact);
		if (log.isDebugEnabled()) log.debug("setSysContact: OctetString variable value= " + variable.toString());

		m_snmpUtils.setOidValue(ipAddress, credentials, 
				SnmpApiConstants.VB_SYSCONTACT_INSTANCE.getOid(), variable);
	}

	/**
	 * Set the sysLocation of the Server Tech Sentry agent
	 * @param ipAddress IP address to connect to
	 * @param credentials Credentials to use for authentication
	 * @param sysLocation String representing the new sysLocation
	 * @throws SnmpProtocolException 
	 * @throws UnknownHostException 
	 */    
	public void setSysLocation(String ipAddress, Credentials credentials, String sysLocation) throws SnmpProtocolException, UnknownHostException {
		ThreadLogger log = ThreadLogger.getLogger(this.getClass());

		if (log.isDebugEnabled()) log.debug("setSysLocation: setting sysContact to '" + sysLocation + "' on pdu " + ipAddress);

		Variable variable = new OctetString(sysLocation);
		if (log.isDebugEnabled()) log.debug("setSysLocation: OctetString variable value= " + variable.toString());

		m_snmpUtils.setOidValue(ipAddress, credentials, 
				SnmpApiConstants.VB_SYSLOCATION_INSTANCE.getOid(), variable);
	}
}
