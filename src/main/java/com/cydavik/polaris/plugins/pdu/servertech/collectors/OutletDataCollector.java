/*
 * Reads one outlet's row from an SNMP table on a power distribution unit and writes control
 * actions and names back to it. Column OIDs are extended with the tower and inlet indexes, then
 * handed with the outlet index to SnmpUtils, which fills a string map keyed by the names in the
 * shared binding-to-name map. collect turns that map into an OutletData, parsing numeric columns
 * as integers and leaving null where parsing fails. The SnmpUtils instance is a static field set
 * by the constructor, so the static getOutletId works only after a collector has been constructed.
 * setOutletName writes the name, pauses, reads it back and accepts an exact or space-padded match.
 */
package com.cydavik.polaris.plugins.pdu.servertech.collectors;

import com.cydavik.ccnoc.common.java.ThreadLogger;
import com.cydavik.polaris.plugins.pdu.api.data.Credentials;
import com.cydavik.polaris.plugins.pdu.api.utils.SnmpProtocolException;
import com.cydavik.polaris.plugins.pdu.api.utils.SnmpUtils;
import com.cydavik.polaris.plugins.pdu.servertech.Activator;
import com.cydavik.polaris.plugins.pdu.servertech.data.OutletData;

import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import org.snmp4j.Snmp;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.SMIConstants;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;

public class OutletDataCollector {

    /**
     * Pushed as the logging prefix for the duration of collect and popped in its finally block.
     */
    private static final String LOG4J_CATEGORY = "Polaris.ServerTech.Plugin";
    
    /* Tabular Data Keys */
    private static final String outletIdKey = "outletID";
    /**
     * Together with outletIdKey above, these are the keys under which SnmpUtils stores each
     * column's value; collect and getOutletId read the map back with the same constants, so a key
     * and its binding entry must stay paired.
     */
    private static final String outletNameKey = "outletName";
    private static final String outletCapabilitiesKey = "outletCapabilities";
    private static final String outletLoadValueKey = "outletLoadValue";
    private static final String outletCapacityKey = "outletCapacity";
    private static final String outletVoltageKey = "outletVoltage";
    private static final String outletActivePowerKey = "outletPower";
    private static final String outletApparentPowerKey = "outletApparentPower";
    private static final String outletPowerFactorKey = "outletPowerFactor";
    private static final String outletEnergyKey = "outletEnergy";
    private static final String outletControlStateKey = "outletControlState";
    private static final String outletStatusKey = "outletStatus";

    /* Tabular Data OIDs */
    private static final OID outletIdOID = new OID(new int[] { 1, 3, 6, 1, 4, 1, 1718, 3, 2, 3, 1, 2 });
    /**
     * All columns share one table prefix and differ only in their last arc; collect and the
     * setters append tower, inlet and, where needed, outlet indexes to them.
     */
    private static final OID outletNameOID = new OID(new int[] { 1, 3, 6, 1, 4, 1, 1718, 3, 2, 3, 1, 3 });
    private static final OID outletCapabilitiesOID = new OID(new int[] { 1, 3, 6, 1, 4, 1, 1718, 3, 2, 3, 1, 4 });
    private static final OID outletLoadValueOID = new OID(new int[] { 1, 3, 6, 1, 4, 1, 1718, 3, 2, 3, 1, 7 });
    private static final OID outletCapacityOID = new OID(new int[] { 1, 3, 6, 1, 4, 1, 1718, 3, 2, 3, 1, 12 });
    private static final OID outletVoltageOID = new OID(new int[] { 1, 3, 6, 1, 4, 1, 1718, 3, 2, 3, 1, 13 });
    private static final OID outletActivePowerOID = new OID(new int[] { 1, 3, 6, 1, 4, 1, 1718, 3, 2, 3, 1, 14 });
    private static final OID outletApparentPowerOID = new OID(new int[] { 1, 3, 6, 1, 4, 1, 1718, 3, 2, 3, 1, 15 });
    private static final OID outletPowerFactorOID = new OID(new int[] { 1, 3, 6, 1, 4, 1, 1718, 3, 2, 3, 1, 16 });
    private static final OID outletEnergyOID = new OID(new int[] { 1, 3, 6, 1, 4, 1, 1718, 3, 2, 3, 1, 18 });
    private static final OID outletControlStateOID = new OID(new int[] { 1, 3, 6, 1, 4, 1, 1718, 3, 2, 3, 1, 10 });
    /**
     * The control action column has no binding or name mapping; only setOutletState uses it, as a
     * write target.
     */
    private static final OID outletControlActionOID = new OID(new int[] { 1, 3, 6, 1, 4, 1, 1718, 3, 2, 3, 1, 11 });
    private static final OID outletStatusOID = new OID(new int[] { 1, 3, 6, 1, 4, 1, 1718, 3, 2, 3, 1, 5 });
    
    /* Tabular Data Variable Bindings */
    private static final VariableBinding outletIdVb = new VariableBinding(outletIdOID);
    /**
     * Bindings carry no value; they serve as keys in s_varbindToNameMapping and, through getOid,
     * as the base OIDs that collect extends.
     */
    private static final VariableBinding outletNameVb = new VariableBinding(outletNameOID);
    private static final VariableBinding outletCapabilitiesVb = new VariableBinding(outletCapabilitiesOID);
    private static final VariableBinding outletLoadValueVb = new VariableBinding(outletLoadValueOID);
    private static final VariableBinding outletCapacityVb = new VariableBinding(outletCapacityOID);
    private static final VariableBinding outletVoltageVb = new VariableBinding(outletVoltageOID);
    private static final VariableBinding outletActivePowerVb = new VariableBinding(outletActivePowerOID);
    private static final VariableBinding outletApparentPowerVb = new VariableBinding(outletApparentPowerOID);
    private static final VariableBinding outletPowerFactorVb = new VariableBinding(outletPowerFactorOID);
    private static final VariableBinding outletEnergyVb = new VariableBinding(outletEnergyOID);
    private static final VariableBinding outletControlStateVb = new VariableBinding(outletControlStateOID);
    private static final VariableBinding outletStatusVb = new VariableBinding(outletStatusOID);

    // The SNMP session object
    private Snmp m_snmpSession = null;
    /**
     * Static, so it is shared by every instance and by getOutletId; each constructor call replaces
     * it with one built on the current session.
     */
    private static SnmpUtils m_snmpUtils = null;

    /** Requested Actions */
    static public final int REQ_OUTLET_CONTROL_ACTION_ON = 1;
    /**
     * These action codes, with ON above, are what callers pass as requestedState to
     * setOutletState.
     */
    static public final int REQ_OUTLET_CONTROL_ACTION_OFF = 2;
    static public final int REQ_OUTLET_CONTROL_ACTION_REBOOT = 3;

    /** Reported State Values */
    static public final int OUTLET_STATE_ON = 1;
    /**
     * Reported states are a separate scale from the action codes: OFF reads as 0 here while the
     * OFF action is 2, so a collected control state is not interchangeable with a request
     * constant.
     */
    static public final int OUTLET_STATE_OFF = 0;

    // Mapping between VariableBindings and the keys used in the collected values map.
    private static Map<VariableBinding, String> s_varbindToNameMapping = new HashMap<VariableBinding, String>();

    static {
	// Runs once when the class loads, so the mapping is filled before any constructor or the
	// static getOutletId can use it.
	OutletDataCollector.loadOidToNameMapping();
    }

    /**
     * OutletDataCollector constructor.
     */
    public OutletDataCollector() {
	// set up SNMP session
	m_snmpSession = Activator.getInstance().getSnmpSessionManager().getSnmpSession();
	// The session comes from the Activator singleton's session manager; the SnmpUtils built on it
	// is stored in the static field.
	m_snmpUtils = new SnmpUtils(m_snmpSession);
    }

    /**
     * Adds one entry per read column, twelve in all; the map is passed to SnmpUtils with the
     * column OIDs and decides which key each collected value lands under.
     */
    private static void loadOidToNameMapping() {

	s_varbindToNameMapping.put(outletIdVb, outletIdKey);
	s_varbindToNameMapping.put(outletNameVb, outletNameKey);
	s_varbindToNameMapping.put(outletCapabilitiesVb, outletCapabilitiesKey);
	s_varbindToNameMapping.put(outletLoadValueVb, outletLoadValueKey);
	s_varbindToNameMapping.put(outletCapacityVb, outletCapacityKey);
	s_varbindToNameMapping.put(outletVoltageVb, outletVoltageKey);
	s_varbindToNameMapping.put(outletActivePowerVb, outletActivePowerKey);
	s_varbindToNameMapping.put(outletApparentPowerVb, outletApparentPowerKey);
	s_varbindToNameMapping.put(outletPowerFactorVb, outletPowerFactorKey);
	s_varbindToNameMapping.put(outletEnergyVb, outletEnergyKey);
	s_varbindToNameMapping.put(outletControlStateVb, outletControlStateKey);
	s_varbindToNameMapping.put(outletStatusVb, outletStatusKey);
    } /* End loadOidToNameMapping */

    /**
     * Always returns a non-null OutletData; when no values come back its fields are simply left
     * unset.
     */
    public OutletData collect(String ipAddress, Integer towerIndex, Integer inletIndex, Integer outletIndex,
	    Credentials credentials) {
	// The finally block pops this prefix, keeping the thread's prefix stack balanced even when
	// collection throws.
	ThreadLogger.pushPrefix(LOG4J_CATEGORY);
	try {
	    ThreadLogger log = ThreadLogger.getLogger(getClass());

	    // Column OIDs extended with the tower and inlet indexes
	    OID idOID = new OID(outletIdVb.getOid());
	    // Tower then inlet are appended, and the outlet index is passed separately to SnmpUtils;
	    // for example the name column ending in 3 with tower 1 and inlet 1 becomes a base ending
	    // in 3.1.1.
	    idOID = idOID.append(towerIndex);
	    idOID = idOID.append(inletIndex);
	    OID nameOID = new OID(outletNameVb.getOid());
	    nameOID = nameOID.append(towerIndex);
	    nameOID = nameOID.append(inletIndex);
	    OID capabilitiesOID = new OID(outletCapabilitiesVb.getOid());
	    capabilitiesOID = capabilitiesOID.append(towerIndex);
	    capabilitiesOID = capabilitiesOID.append(inletIndex);
	    OID loadValueOID = new OID(outletLoadValueVb.getOid());
	    loadValueOID = loadValueOID.append(towerIndex);
	    loadValueOID = loadValueOID.append(inletIndex);
	    OID capacityOID = new OID(outletCapacityVb.getOid());
	    capacityOID = capacityOID.append(towerIndex);
	    capacityOID = capacityOID.append(inletIndex);
	    OID voltageOID = new OID(outletVoltageVb.getOid());
	    voltageOID = voltageOID.append(towerIndex);
	    voltageOID = voltageOID.append(inletIndex);
	    OID activePowerOID = new OID(outletActivePowerVb.getOid());
	    activePowerOID = activePowerOID.append(towerIndex);
	    activePowerOID = activePowerOID.append(inletIndex);
	    OID apparentPowerOID = new OID(outletApparentPowerVb.getOid());
	    apparentPowerOID = apparentPowerOID.append(towerIndex);
	    apparentPowerOID = apparentPowerOID.append(inletIndex);
	    OID powerFactorOID = new OID(outletPowerFactorVb.getOid());
	    powerFactorOID = powerFactorOID.append(towerIndex);
	    powerFactorOID = powerFactorOID.append(inletIndex);
	    OID energyOID = new OID(outletEnergyVb.getOid());
	    energyOID = energyOID.append(towerIndex);
	    energyOID = energyOID.append(inletIndex);
	    OID controlStateOID = new OID(outletControlStateVb.getOid());
	    controlStateOID = controlStateOID.append(towerIndex);
	    controlStateOID = controlStateOID.append(inletIndex);
	    OID statusOID = new OID(outletStatusVb.getOid());
	    statusOID = statusOID.append(towerIndex);
	    statusOID = statusOID.append(inletIndex);

	    // Each of these twelve extended columns has a matching binding in s_varbindToNameMapping.
	    OID columnOids[] = { idOID, nameOID, capabilitiesOID, loadValueOID, capacityOID, voltageOID, activePowerOID, apparentPowerOID,
		    powerFactorOID, energyOID, controlStateOID, statusOID };

	    Map<String, String> values = new HashMap<String, String>();
	    // Results are written into values in place; nothing is returned from this call.
	    m_snmpUtils.collectTabularDataSpecificRow(ipAddress, credentials, columnOids, outletIndex,
		    s_varbindToNameMapping, values);

	    OutletData outletData = new OutletData();
	    // values was just created so it is never null here; the size test is what matters, and an
	    // empty map yields an OutletData with no fields set.
	    if ((values != null) && (values.size() != 0)) {
		// simple string
		outletData.setId(values.get(outletIdKey));
		outletData.setName(values.get(outletNameKey));
		outletData.setCapabilities(values.get(outletCapabilitiesKey));

		// integers
		Integer current = null;
		try {
		    // Integer.parseInt throws NumberFormatException for a missing (null) value as well as
		    // for non-numeric text, so "230" gives 230 while an absent or blank column gives null
		    // plus an info log line.
		    current = Integer.parseInt(values.get(outletLoadValueKey));
		} catch (NumberFormatException nfe) {
		    log.info("collect: NumberFormatException converting outlet current from "
			    + values.get(outletLoadValueKey) + " to integer. " + nfe.getMessage());
		}
		outletData.setCurrent(current);

		Integer capacity = null;
		try {
		    // Same parse-or-null pattern as the current; each numeric column is converted
		    // independently, so one bad value does not stop the others.
		    capacity = Integer.parseInt(values.get(outletCapacityKey));
		} catch (NumberFormatException nfe) {
		    log.info("collect: NumberFormatException converting outlet capacity from "
			    + values.get(outletCapacityKey) + " to integer. " + nfe.getMessage());
		}
		outletData.setCapacity(capacity);

		Integer voltage = null;
		try {
		    voltage = Integer.parseInt(values.get(outletVoltageKey));
		} catch (NumberFormatException nfe) {
		    log.info("collect: NumberFormatException converting outlet voltage from "
			    + values.get(outletVoltageKey) + " to integer. " + nfe.getMessage());
		}
		outletData.setVoltage(voltage);

		Integer activePower = null;
		try {
		    activePower = Integer.parseInt(values.get(outletActivePowerKey));
		} catch (NumberFormatException nfe) {
		    log.info("collect: NumberFormatException converting outlet active power from "
			    + values.get(outletActivePowerKey) + " to integer. " + nfe.getMessage());
		}
		outletData.setActivePower(activePower);

		Integer apparentPower = null;
		try {
		    apparentPower = Integer.parseInt(values.get(outletApparentPowerKey));
		} catch (NumberFormatException nfe) {
		    log.info("collect: NumberFormatException converting outlet apparent power from "
			    + values.get(outletApparentPowerKey) + " to integer. " + nfe.getMessage());
		}
		outletData.setApparentPower(apparentPower);

		Integer powerFactor = null;
		try {
		    powerFactor = Integer.parseInt(values.get(outletPowerFactorKey));
		} catch (NumberFormatException nfe) {
		    log.info("collect: NumberFormatException converting outlet power factor from "
			    + values.get(outletPowerFactorKey) + " to integer. " + nfe.getMessage());
		}
		outletData.setPowerFactor(powerFactor);

		Integer energy = null;
		try {
		    energy = Integer.parseInt(values.get(outletEnergyKey));
		} catch (NumberFormatException nfe) {
		    log.info("collect: NumberFormatException converting outlet energy from "
			    + values.get(outletEnergyKey) + " to integer. " + nfe.getMessage());
		}
		outletData.setEnergy(energy);

		Integer controlState = null;
		try {
		    // Stored as read; compare it with the OUTLET_STATE constants, not the request action
		    // codes.
		    controlState = Integer.parseInt(values.get(outletControlStateKey));
		} catch (NumberFormatException nfe) {
		    log.info("collect: NumberFormatException converting outlet control state from "
			    + values.get(outletControlStateKey) + " to integer. " + nfe.getMessage());
		}
		outletData.setControlState(controlState);

		Integer status = null;
		try {
		    status = Integer.parseInt(values.get(outletStatusKey));
		} catch (NumberFormatException nfe) {
		    log.info("collect: NumberFormatException converting outlet status from "
			    + values.get(outletStatusKey) + " to integer. " + nfe.getMessage());
		}
		outletData.setStatus(status);
	    }

	    // Returned whether or not any column parsed.
	    return outletData;
	} finally {
	    ThreadLogger.popPrefix();
	}
    }

    // Collects the given outlet row and returns the outlet id
    public static String getOutletId(String ipAddress, Integer towerIndex, Integer inletIndex, Integer outletIndex,
	    Credentials credentials) {

	// Only the id column is built and read; this static method uses the static m_snmpUtils, so a
	// collector must have been constructed first or this call fails with a NullPointerException.
	OID idOID = new OID(outletIdVb.getOid());
	idOID = idOID.append(towerIndex);
	idOID = idOID.append(inletIndex);

	OID columnOids[] = { idOID };
	Map<String, String> values = new HashMap<String, String>();
	m_snmpUtils.collectTabularDataSpecificRow(ipAddress, credentials, columnOids, outletIndex,
		s_varbindToNameMapping, values);
	String outletId = null;
	// Returns null when the agent returned nothing for the row.
	if ((values != null) && (values.size() != 0)) {
	    outletId = values.get(outletIdKey);
	}
	return outletId;
    }

    /**
     * Writes requestedState as an Integer32 to the control action column; SnmpUtils receives the
     * binding plus the outlet id and state, and its exceptions propagate to the caller, unlike in
     * setOutletName.
     */
    public synchronized void setOutletState(String ipAddress, int towerIndex, int infeedIndex, int outletId, 
    					Credentials credentials, int requestedState) throws UnknownHostException, SnmpProtocolException {
	ThreadLogger log = ThreadLogger.getLogger(getClass());
	
	Variable variable = new Integer32(requestedState);
	if (log.isDebugEnabled()) {
	    log.debug("setOutletState: Integer32 variable value= " + variable.toString());
	}
	// Only tower and infeed are appended here; with tower 1 and infeed 2 the target base ends in
	// 11.1.2, and the outlet id goes to SnmpUtils separately.
	OID controlActionOID = new OID(outletControlActionOID);
	controlActionOID = controlActionOID.append(towerIndex);
	controlActionOID = controlActionOID.append(infeedIndex);
	m_snmpUtils.setOutletState(ipAddress, credentials, new VariableBinding(controlActionOID, variable), outletId, 
						requestedState);
    }
    
    /**
     * Returns true only when the read-back value matches the requested name; protocol and
     * unknown-host errors are caught, logged and turned into false.
     */
    public boolean setOutletName(String ipAddress, int towerIndex, int infeedIndex, int outletId, 
	    			Credentials credentials, String outletName) throws SnmpProtocolException, UnknownHostException {
	
	ThreadLogger log = ThreadLogger.getLogger(getClass());
	
	if(log.isDebugEnabled()) {
	    log.debug("setOutletName: setting outlet {0,Number} name to \"{1}\" on pdu {2}"
	    			, new Object[] { outletId, outletName, ipAddress });
	}
	
	OID outletNameOid =  new OID(outletNameOID);
	outletNameOid = outletNameOid.append(towerIndex);
	outletNameOid = outletNameOid.append(infeedIndex);
	// Unlike collect, the outlet id is appended directly, giving the full instance OID; for tower
	// 1, infeed 1, outlet 4 the name OID ends in 3.1.1.4.
	outletNameOid = outletNameOid.append(outletId);
	
	if(log.isDebugEnabled()) {
	    log.debug("setOutletName: using OID {0} as set target"
	    			, new Object[] { outletNameOid });
	}
	
	OctetString variable = new OctetString(outletName);
	if(log.isDebugEnabled()) {
	    log.debug("setOutletName: OctetString is \"{0}\"", new Object[] { variable.toString() });
	}
	
	
	try {
	    if(log.isTraceEnabled()) {
		log.trace("Sending SNMP set to agent {0} target {1} value {2}", 
			    new Object[] { ipAddress, outletNameOid, variable });
	    }
	    // The set itself; any exception here skips the verification and goes to the catch blocks
	    // below.
	    m_snmpUtils.setOidValue(ipAddress, credentials, outletNameOid, variable);
	    
	    // Pause between the set and the verifying get

	    try {
	        // Half-second pause before the verifying read; if interrupted, the method logs and
	        // still goes on to the read.
	        Thread.sleep(500);
	    } catch (InterruptedException e) {
	        log.warn("Thread interrupted during sleep between set and get operations");
	    }

	    Variable var = m_snmpUtils.getOidValue(ipAddress, credentials, outletNameOid, outletNameOid.size());
	    if(var != null) {
		// OctetString equality compares the bytes, so an exact echo of the name succeeds at once.
		if(var.equals(variable)) {
		    return true;
		} else {
		    if(log.isTraceEnabled()) {
			log.trace("The resulting octet string did not validate, " 
				+ "attempting padding validation if the return variable is an octet string");
			log.trace("The returned variable is type {1} ({0,Number}) with a value of \"{2}\""
				, new Object[] { var.getSyntax(), var.getSyntaxString(), var.toString() });
		    }
		    
		    // Handles an agent that returns the name right-padded with spaces: setting "web1" and
		    // getting "web1" plus four spaces (length 8) builds "web1" plus four spaces from the
		    // loop, which matches and returns true.
		    if(var.getSyntax() == SMIConstants.SYNTAX_OCTET_STRING) {
			OctetString varos = (OctetString) var;
			// Only a longer returned string can be a padded form; an equal or shorter mismatch
			// goes straight to the warning.
			if(varos.length() > variable.length()) {
			    StringBuilder oss = new StringBuilder(varos.length()).append(variable.toString());
			    for(int i = outletName.length(), j = varos.length(); i < j; ++i) {
				oss.append(' ');
			    }
			    
			    if(var.equals(new OctetString(oss.toString()))) {
				return true;
			    }
			}
		    }
		    
		    // Any mismatch that survives the padding check is logged and falls through to return
		    // false.
		    log.warn("Attempted to set the outlet name for {0} with outletId({1,Number}) which corresponds to OID({2}); "
			    	+ "requested name = \"{3}\" but the agent is reporting \"{4}\""
			    	, new Object[] { ipAddress, outletId, outletNameOid, outletName, var });
		}
	    } else {
		// A null read-back is treated as failure and also returns false.
		log.warn("Attemped to set the outlet name for {0} with outletId({1,Number}) which corresponds to OID({2}); "
			+ "the remote agent did not return value"
			, new Object[] { ipAddress, outletId, outletNameOid });
	    }
	} catch(SnmpProtocolException ex) {
	    // Both catch blocks log the message at warn and the full stack trace only at trace level.
	    log.warn("An error occurred setting the outlet name for {0}, error {1}", new Object[] { ipAddress, ex.getMessage() });
	    if(log.isTraceEnabled()) {
		log.trace(ex.getMessage(), ex);
	    }
	} catch(UnknownHostException ex) {
	    log.warn("An error occurred setting the outlet name for {0}, error {1}", new Object[] { ipAddress, ex.getMessage() });
	    if(log.isTraceEnabled()) {
		log.trace(ex.getMessage(), ex);
	    }
	}
	
	// Reached by every path that did not verify the name.
	return false;
    } /* End setOutletName */
    
}
