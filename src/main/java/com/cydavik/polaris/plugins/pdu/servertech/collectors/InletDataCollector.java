package com.cydavik.polaris.plugins.pdu.servertech.collectors;

import com.cydavik.ccnoc.common.java.ThreadLogger;
import com.cydavik.polaris.plugins.pdu.api.data.Credentials;
import com.cydavik.polaris.plugins.pdu.api.utils.SnmpUtils;
import com.cydavik.polaris.plugins.pdu.servertech.Activator;
import com.cydavik.polaris.plugins.pdu.servertech.data.InletData;

import java.util.HashMap;
import java.util.Map;

import org.snmp4j.Snmp;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

/**
 * Collect the inlet (infeed) data for a single infeed index in a tower's infeed table
 * 	required OIDs
 * 		InletData_id = 1.3.6.1.4.1.1718.3.2.2.1.2
 *  	InletData_name = 1.3.6.1.4.1.1718.3.2.2.1.3
 *  	InletData_current = 1.3.6.1.4.1.1718.3.2.2.1.7
 * 		InletData_outletCount = 1.3.6.1.4.1.1718.3.2.2.1.9
 * 		capacity: InletData_capacity = 1.3.6.1.4.1.1718.3.2.2.1.10
 * 		voltage: InletData_voltage = 1.3.6.1.4.1.1718.3.2.2.1.11
 * 		activePower: InletData_activePower = 1.3.6.1.4.1.1718.3.2.2.1.12
 * 		apparentPower: InletData_apparentPower = 1.3.6.1.4.1.1718.3.2.2.1.13
 * 		powerFactor: InletData_powerFactor = 1.3.6.1.4.1.1718.3.2.2.1.14
 * 		energy: InletData_energy = 1.3.6.1.4.1.1718.3.2.2.1.16
 */
public class InletDataCollector {
	
	// Logger Category String
	private static final String LOG4J_CATEGORY = "Polaris.ServerTech.Plugin";
	
    // OID To Name Mapping
	private static final String infeedIdKey   			 = "infeedID";	
	private static final String infeedNameKey 			 = "infeedName";	
	private static final String infeedLoadValueKey 		 = "infeedLoadValue";
	private static final String infeedOutletCountKey 	 = "infeedOutletCount";
	private static final String infeedCapacityKey 	 	 = "infeedCapacity";
	private static final String infeedVoltageKey         = "infeedVoltage";
	private static final String infeedActivePowerKey     = "infeedPower";
	private static final String infeedApparentPowerKey   = "infeedApparentPower";	
	private static final String infeedPowerFactorKey 	 = "infeedPowerFactor";	
	private static final String infeedEnergyKey 		 = "infeedEnergy";

	// OIDs
	private static final OID infeedIdOID     			= new OID(new int[] {1,3,6,1,4,1,1718,3,2,2,1,2});
	private static final OID infeedNameOID   			= new OID(new int[] {1,3,6,1,4,1,1718,3,2,2,1,3});
	private static final OID infeedLoadValueOID			= new OID(new int[] {1,3,6,1,4,1,1718,3,2,2,1,7});
	private static final OID infeedOutletCountOID		= new OID(new int[] {1,3,6,1,4,1,1718,3,2,2,1,9});
	private static final OID infeedCapacityOID			= new OID(new int[] {1,3,6,1,4,1,1718,3,2,2,1,10});
	private static final OID infeedVoltageOID			= new OID(new int[] {1,3,6,1,4,1,1718,3,2,2,1,11});
	private static final OID infeedActivePowerOID		= new OID(new int[] {1,3,6,1,4,1,1718,3,2,2,1,12});
	private static final OID infeedApparentPowerOID		= new OID(new int[] {1,3,6,1,4,1,1718,3,2,2,1,13});
	private static final OID infeedPowerFactorOID		= new OID(new int[] {1,3,6,1,4,1,1718,3,2,2,1,14});
	private static final OID infeedEnergyOID			= new OID(new int[] {1,3,6,1,4,1,1718,3,2,2,1,16});
	
	// VariableBindings
	private static final VariableBinding infeedIdVb  		 	  = new VariableBinding(infeedIdOID);
	private static final VariableBinding infeedNameVb 		  	  = new VariableBinding(infeedNameOID);
	private static final VariableBinding infeedLoadValueVb 		  = new VariableBinding(infeedLoadValueOID);
	private static final VariableBinding infeedOutletCountVb 	  = new VariableBinding(infeedOutletCountOID);
	private static final VariableBinding infeedCapacityVb 		  = new VariableBinding(infeedCapacityOID);
	private static final VariableBinding infeedVoltageVb 		  = new VariableBinding(infeedVoltageOID);
	private static final VariableBinding infeedActivePowerVb	  = new VariableBinding(infeedActivePowerOID);
	private static final VariableBinding infeedApparentPowerVb    = new VariableBinding(infeedApparentPowerOID);
	private static final VariableBinding infeedPowerFactorVb 	  = new VariableBinding(infeedPowerFactorOID);
	private static final VariableBinding infeedEnergyVb 	  	  = new VariableBinding(infeedEnergyOID);
		
	// session cached at construction for reuse	
	private Snmp m_snmpSession = null;	
	// snmp utility for common snmp operations  
	private static SnmpUtils m_snmpUtils = null; 
	
	// map containing VariableBinding's to Names
	private static Map<VariableBinding,String> s_varbindToNameMapping = new HashMap<VariableBinding, String>();
	
	static {
		// Java runs static initialisers in textual order, so this block runs after the binding
		// fields above are set; moved above them, it would register null keys that all collapse
		// into one entry.
		loadOidToNameMapping();
	}
	
	/**
	 * Every construction replaces the shared static SnmpUtils used by all instances and by
	 * getInletId, which works only after at least one collector has been built and uses the
	 * session of the most recently built one. getNumberOfOutlets takes the activator's session
	 * itself.
	 */
	public InletDataCollector()
	{
		m_snmpSession = Activator.getInstance().getSnmpSessionManager().getSnmpSession();
		m_snmpUtils = new SnmpUtils(m_snmpSession);
	}

	/**
	 * The keys are the static bindings holding the bare column OIDs, not the per-tower OIDs built
	 * in collect. The name strings are the same constants later read back from the values map, so
	 * each one must stay identical on both sides.
	 */
	private static void loadOidToNameMapping() {
		s_varbindToNameMapping.put(infeedIdVb,			 infeedIdKey);
		s_varbindToNameMapping.put(infeedNameVb, 		 infeedNameKey);
		s_varbindToNameMapping.put(infeedLoadValueVb,	 infeedLoadValueKey);
		s_varbindToNameMapping.put(infeedOutletCountVb,	 infeedOutletCountKey);
		s_varbindToNameMapping.put(infeedCapacityVb, 	 infeedCapacityKey);
		s_varbindToNameMapping.put(infeedVoltageVb,      infeedVoltageKey);	
		s_varbindToNameMapping.put(infeedActivePowerVb,  infeedActivePowerKey);
		s_varbindToNameMapping.put(infeedApparentPowerVb, infeedApparentPowerKey);	
		s_varbindToNameMapping.put(infeedPowerFactorVb,   infeedPowerFactorKey);	
		s_varbindToNameMapping.put(infeedEnergyVb, 	     infeedEnergyKey);
	}

	/**
	 * Get information about a single infeed
	 * @param ipAddress
	 * @param towerIndex
	 * @param inletIndex
	 * @param credentials
	 * @return
	 * 		inletData
	 *      	id (String)
	 *          name (String)
	 *      	current (Integer)
	 *      	number of outlets (Integer)
	 *      	capacity (Integer)
	 *      	voltage (Integer)
	 *      	activePower (Integer)
	 *      	apparentPower (Integer)
	 *      	powerFactor (Integer)
	 *      	energy (Integer)
	 */
	public InletData collect(String ipAddress, Integer towerIndex, Integer inletIndex, Credentials credentials) {
		// Tags log lines from this thread with the plugin category until the matching pop in
		// finally.
		ThreadLogger.pushPrefix(LOG4J_CATEGORY);
		try {
			ThreadLogger log = ThreadLogger.getLogger(this.getClass());
			
			// Build OID Set to collect inlet (infeed) data
			// Tower OIDs are tables with columns corresponding to the infeed index
			// To get the id, name, current and outlet count for the 2nd infeed in tower3, the OIDs are:
			//   infeedId[3,2]  = 1.3.6.1.4.1.1718.3.2.2.1.2.3.2
			// Use the given towerIndex and infeedIndex to form the OIDs
			
			// Id OID for a specific infeed (index combination)
			OID inletIdOID = new OID(infeedIdVb.getOid());
			// snmp4j's OID.append changes the OID in place and returns it, which is why the base
			// OID is copied first; appending to infeedIdVb's OID directly would grow the shared
			// static OID on every call. Only the tower index goes on here: tower 3 gives
			// 1.3.6.1.4.1.1718.3.2.2.1.2.3, and the infeed index travels separately as the row.
			inletIdOID = inletIdOID.append(towerIndex);
			
			// Name OID for a specific infeed (index combination)
			OID inletNameOID = new OID(infeedNameVb.getOid());
			inletNameOID = inletNameOID.append(towerIndex);
			
			// Current OID for a specific infeed (index combination)
			OID inletLoadValueOID = new OID(infeedLoadValueVb.getOid());
			inletLoadValueOID = inletLoadValueOID.append(towerIndex);

			// Outlet count OID for a specific infeed (index combination)
			OID inletOutletCountOID = new OID(infeedOutletCountVb.getOid());
			inletOutletCountOID = inletOutletCountOID.append(towerIndex);
			
			// Capacity OID for a specific infeed (index combination)
			OID inletCapacityOID = new OID(infeedCapacityVb.getOid());
			inletCapacityOID = inletCapacityOID.append(towerIndex);

			// Voltage OID for a specific infeed (index combination)
			OID inletVoltageOID = new OID(infeedVoltageVb.getOid());
			inletVoltageOID = inletVoltageOID.append(towerIndex);
			
			// ActivePower OID for a specific infeed (index combination)
			OID inletActivePowerOID = new OID(infeedActivePowerVb.getOid());
			inletActivePowerOID = inletActivePowerOID.append(towerIndex);
			
			// ApparentPower OID for a specific infeed (index combination)
			OID inletApparentPowerOID = new OID(infeedApparentPowerVb.getOid());
			inletApparentPowerOID = inletApparentPowerOID.append(towerIndex);
			
			// PowerFactor OID for a specific infeed (index combination)
			OID inletPowerFactorOID = new OID(infeedPowerFactorVb.getOid());
			inletPowerFactorOID = inletPowerFactorOID.append(towerIndex);

			// Energy OID for a specific infeed (index combination)
			OID inletEnergyOID = new OID(infeedEnergyVb.getOid());
			inletEnergyOID = inletEnergyOID.append(towerIndex);

			// Column Oids array (to be used by snmp utils to get the data)
			OID [] columnOids = {inletIdOID, inletNameOID, inletLoadValueOID, inletOutletCountOID, inletCapacityOID, 
					inletVoltageOID, inletActivePowerOID, inletApparentPowerOID, inletPowerFactorOID, inletEnergyOID};	

			// map to hold column values
			// collect the row given the oids, credentials and the inlet index;
			// the map is filled with values keyed by the names mapped to the corresponding oids  
			Map<String, String> values = new HashMap<String, String>();
			// inletIndex is the row read under each tower-qualified column, so infeed 2 of tower 3
			// is addressed by the column prefix above plus row 2.
			m_snmpUtils.collectTabularDataSpecificRow(ipAddress, credentials, columnOids, inletIndex, s_varbindToNameMapping, values);
			
			// create a new InletData for the values and return it		
			InletData inletData = new InletData();
			// load up the data if it is found, otherwise all inlet data values will be null
			if (values != null && values.size() != 0) {
				// get the id
				inletData.setId(values.get(infeedIdKey));			
				// get the name
				inletData.setName(values.get(infeedNameKey));
				// get the current (integer)
				Integer current = null;
				// Each numeric field is parsed on its own. A missing or non-numeric value leaves
				// just that field null and logs at info level, while the other fields are still
				// set. Text outside int range, such as "3000000000", also makes parseInt throw and
				// leaves the field null.
				if (values.get(infeedLoadValueKey) != null) {
					try {
						current = Integer.parseInt(values.get(infeedLoadValueKey));
					}
					catch (NumberFormatException nfe) {
						log.info("collect: NumberFormatException converting infeed current from " + values.get(infeedLoadValueKey) + " to integer. " + nfe.getMessage());
					}
				}
				inletData.setCurrent(current);
				// get the number of outlets (integer)
				Integer outletCount = null;
				if (values.get(infeedOutletCountKey) != null) {
					try {
						outletCount = Integer.parseInt(values.get(infeedOutletCountKey));
					}
					catch (NumberFormatException nfe) {
						log.info("collect: NumberFormatException converting infeed outlet count from " + values.get(infeedOutletCountKey) + " to integer. " + nfe.getMessage());
					}
				}
				inletData.setNumOutlets(outletCount);				
				// get the capacity (integer)
				Integer capacity = null;
				if (values.get(infeedCapacityKey) != null) {
					try {
						capacity = Integer.parseInt(values.get(infeedCapacityKey));
					}
					catch (NumberFormatException nfe) {
						log.info("collect: NumberFormatException converting infeed capacity from " + values.get(infeedCapacityKey) + " to integer. " + nfe.getMessage());
					}
				}
				inletData.setCapacity(capacity);
				// Voltage
				Integer voltage = null;
				if (values.get(infeedVoltageKey) != null) {
					try {
						voltage = Integer.parseInt(values.get(infeedVoltageKey));
					}
					catch (NumberFormatException nfe) {
						log.info("collect: NumberFormatException converting infeed voltage from " + values.get(infeedVoltageKey) + " to integer. " + nfe.getMessage());
					}
				}
				inletData.setVoltage(voltage);
				// ActivePower
				Integer activePower = null;
				if (values.get(infeedActivePowerKey) != null) {
					try {
						activePower = Integer.parseInt(values.get(infeedActivePowerKey));
					}
					catch (NumberFormatException nfe) {
						log.info("collect: NumberFormatException converting infeed active power from " + values.get(infeedActivePowerKey) + " to integer. " + nfe.getMessage());
					}
				}
				inletData.setActivePower(activePower);
				// apparentPower
				Integer apparentPower = null;
				if (values.get(infeedApparentPowerKey) != null) {
					try {
						apparentPower = Integer.parseInt(values.get(infeedApparentPowerKey));
					}
					catch (NumberFormatException nfe) {
						log.info("collect: NumberFormatException converting infeed apparent power from " + values.get(infeedApparentPowerKey) + " to integer. " + nfe.getMessage());
					}
				}
				inletData.setApparentPower(apparentPower);
				// powerFactor
				Integer powerFactor = null;
				if (values.get(infeedPowerFactorKey) != null) {
					try {
						powerFactor = Integer.parseInt(values.get(infeedPowerFactorKey));
					}
					catch (NumberFormatException nfe) {
						log.info("collect: NumberFormatException converting infeed power factor from " + values.get(infeedPowerFactorKey) + " to integer. " + nfe.getMessage());
					}
				}
				inletData.setPowerFactor(powerFactor);
				// Energy
				Integer energy = null;
				if (values.get(infeedEnergyKey) != null) {
					try {
						energy = Integer.parseInt(values.get(infeedEnergyKey));
					}
					catch (NumberFormatException nfe) {
						log.info("collect: NumberFormatException converting infeed energy from " + values.get(infeedEnergyKey) + " to integer. " + nfe.getMessage());
					}
				}
				inletData.setEnergy(energy);
			} // end of having some infeed data to examine
			// Never null: when no values came back, every field of the returned InletData stays
			// null, so callers must check the fields rather than the object.
			return inletData;
		} finally {
			// Popped in finally so the prefix pushed on entry is removed even when collection
			// throws; otherwise prefixes would pile up on this thread's logger.
			ThreadLogger.popPrefix();
		}
	} // end of collect()	

	/**
	 * Get the Id of a single infeed (inlet)
	 * @param ipAddress
	 * 		ip address of server tech PDU
	 * @param towerIndex
	 * 		tower index number
	 * @param infeedIndex
	 * 		inlet index number
	 * @param credentials
	 * 		credentials to use to get the id
	 * @return
	 * 		infeedId (String) - null if no id
	 */
	public static String getInletId(String ipAddress, Integer towerIndex, Integer infeedIndex, Credentials credentials) {
		// Build OID Set to collect inlet (infeed) id
		// Tower OIDs are tables with columns corresponding to the infeed index
		// To get the id, name, current and outlet count for the 2nd infeed in tower3, the OIDs are:
		//   infeedId[3,2]  = 1.3.6.1.4.1.1718.3.2.2.1.2.3.2
		// Use the given towerIndex and infeedIndex to form the OIDs
		
		// Id OID for a specific infeed (index combination)
		OID infeedIdOID = new OID(infeedIdVb.getOid());
		// Same in-place append as in collect; the copy keeps the shared infeedIdVb OID unchanged.
		infeedIdOID = infeedIdOID.append(towerIndex);

		// Column Oids array (to be used by snmp utils to get the data)
		OID [] columnOids = {infeedIdOID};	

		// map to hold column values
		// collect the row given the oids, credentials and the infeed index;
		// the map is filled with values keyed by the names mapped to the corresponding oids  
		Map<String,String> values = new HashMap<String,String>();
		m_snmpUtils.collectTabularDataSpecificRow(ipAddress, credentials, columnOids, infeedIndex, s_varbindToNameMapping, values);
		
		String infeedId = null;
		if (values != null && values.size() != 0) {
			// get the id
			infeedId = values.get(infeedIdKey);			
		} // end of having some infeed id to return
		// Null when nothing came back for this tower and infeed, unlike collect, which returns an
		// InletData with null fields.
		return infeedId;		
	}  // end of getInletId

	/**
	 * Get the number of outlets on a single infeed
	 * @param ipAddress
	 * @param towerIndex
	 * @param infeedIndex
	 * @param credentials
	 * @return
	 * 		numOutlets (Integer)
	 */
	public static Integer getNumberOfOutlets(String ipAddress, 
											Integer towerIndex, 
											Integer infeedIndex, 
											Credentials credentials) {
		ThreadLogger.pushPrefix(LOG4J_CATEGORY);
		try {
			// No instance exists in this static method, so the logger is taken from the class
			// itself.
			ThreadLogger log = ThreadLogger.getLogger(InletDataCollector.class);
			// Build OID Set to collect inlet (infeed) outlet count
			// Tower OIDs are tables with columns corresponding to the infeed index
			// To get the id, name, current and outlet count for the 2nd infeed in tower3, the OIDs are:
			//   infeedId[3,2]  = 1.3.6.1.4.1.1718.3.2.2.1.2.3.2
			// Use the given towerIndex and infeedIndex to form the OIDs
			
			// Outlet count OID for a specific infeed (index combination)
			OID infeedOutletCountOID = new OID(infeedOutletCountVb.getOid());
			// Copy, then append only the tower index; the infeed index is the row passed below.
			infeedOutletCountOID = infeedOutletCountOID.append(towerIndex);
	
			// Column Oids array (to be used by snmp utils to get the data)
			OID [] columnOids = {infeedOutletCountOID};	
	
			// map to hold column values
			// collect the row given the oids, credentials and the infeed index;
			// the map is filled with values keyed by the names mapped to the corresponding oids  
			Map<String,String> values = new HashMap<String,String>();
			new SnmpUtils(Activator.getInstance().getSnmpSessionManager().getSnmpSession()).collectTabularDataSpecificRow(ipAddress, credentials, columnOids, infeedIndex, s_varbindToNameMapping, values);
			
			// Null is returned both here, when the row is missing, and below, when the count is
			// not a parseable int, so a null result alone does not tell the two cases apart.
			if (values == null || values.size() == 0) {
				return null;
			}
			
			// get the number of outlets (integer)
			Integer numOutlets = null;
			if (values.get(infeedOutletCountKey) != null) {
				try {
					numOutlets = Integer.parseInt(values.get(infeedOutletCountKey));
				}
				catch (NumberFormatException nfe) {
					log.info("getNumberOfOutlets: NumberFormatException converting number of outlets from " + values.get(infeedOutletCountKey) + " to integer. " + nfe.getMessage());
				}
			}
			return numOutlets;
		} finally {
			ThreadLogger.popPrefix();
		}
	} // end of getNumberOfOutlets()
	
}
