/*
 * Converts SNMP trap PDUs from ServerTech power units into Event objects. trapToEvent dispatches
 * on the PDU type. Version 1 traps build their trap OID from the enterprise OID plus the
 * specific-trap number, while version 2 traps use the last arc of the trap identifier taken from
 * the varbinds. handleSpecificTrap uses that number to pick a decoder. It first resolves the
 * event's owning identity through createEvent, by IP address and a tower number read from the
 * first character of an infeed or outlet ID. Each decoder turns a status varbind into an event
 * config id and appends parameters that varBindsToEventParams builds from the shared static
 * OID-to-ParamKey map. Informs, other PDU types and unknown trap numbers yield null.
 */
package com.cydavik.polaris.plugins.pdu.servertech;

import com.cydavik.ccnoc.common.java.ThreadLogger;
import com.cydavik.polaris.data.db.event.Event;
import com.cydavik.polaris.data.db.event.EventConfig;
import com.cydavik.polaris.data.db.event.EventConstants;
import com.cydavik.polaris.data.db.event.EventConstants.ParamKey;
import com.cydavik.polaris.data.db.event.EventParam;
import com.cydavik.polaris.plugins.pdu.api.AbstractIdentityFactory;
import com.cydavik.polaris.plugins.pdu.api.IdentityFactory;
import com.cydavik.polaris.plugins.pdu.api.PluginApiActionException;
import com.cydavik.polaris.plugins.pdu.api.PluginApiPersistenceException;
import com.cydavik.polaris.plugins.pdu.api.data.Identity;
import com.cydavik.polaris.plugins.pdu.api.utils.SnmpTrapUtils;
import com.cydavik.polaris.plugins.pdu.api.utils.SnmpUtils;
import com.cydavik.polaris.plugins.pdu.core.IPduTrap;
import com.cydavik.polaris.plugins.pdu.servertech.data.TrapData;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;

public class Trap implements IPduTrap {

	/**
	 * Pushed as a log prefix for the whole trapToEvent call and popped in its finally block.
	 */
	private static final String LOG4J_CATEGORY = "Polaris.ServerTech.Plugin";

	/**
	 * Trap numbers matched against the v1 specific-trap field or the last arc of the v2 trap OID;
	 * any other number is discarded in handleSpecificTrap.
	 */
	private static final int PDU_INFEED_LOAD = 3;
	private static final int PDU_OUTLET_LOAD = 5;
	private static final int PDU_OUTLET_CHANGE = 6;
	private static final int PDU_TEMP_HUMID_SENSOR_TEMP = 11;
	private static final int PDU_TEMP_HUMID_SENSOR_HUMID = 12;
	
	/**
	 * Compared with the string form of status varbinds; each decoder maps them to its over, under
	 * and clear event configs.
	 */
	private static final String TOO_HIGH = "4";
	private static final String TOO_LOW = "3";
	private static final String NORMAL = "0";
	
	/**
	 * Column OIDs are matched with startsWith, so a varbind whose OID carries a row index after
	 * one of these prefixes still matches.
	 */
	private static final OID OID_INFEED_ID = new OID(new int[]{1, 3, 6, 1, 4, 1, 1718, 3, 2, 2, 1, 2});
	private static final OID OID_INFEED_LOAD_STATUS = new OID(new int[]{1, 3, 6, 1, 4, 1, 1718, 3, 2, 2, 1, 6});
	private static final OID OID_INFEED_LOAD_VALUE = new OID(new int[]{1, 3, 6, 1, 4, 1, 1718, 3, 2, 2, 1, 7});
	private static final OID OID_OUTLET_ID = new OID(new int[]{1, 3, 6, 1, 4, 1, 1718, 3, 2, 3, 1, 2});
	private static final OID OID_OUTLET_NAME = new OID( new int[] { 1, 3, 6, 1, 4, 1, 1718, 3, 2, 3, 1, 3 } );
	private static final OID OID_OUTLET_STATUS = new OID(new int[]{1, 3, 6, 1, 4, 1, 1718, 3, 2, 3, 1, 5});
	private static final OID OID_OUTLET_LOAD_STATUS = new OID(new int[]{1, 3, 6, 1, 4, 1, 1718, 3, 2, 3, 1, 6});
	private static final OID OID_OUTLET_LOAD_VALUE = new OID(new int[]{1, 3, 6, 1, 4, 1, 1718, 3, 2, 3, 1, 7});
	private static final OID OID_TEMP_HUMID_SENSOR_ID = new OID( new int[] { 1, 3, 6, 1, 4, 1, 1718, 3, 2, 5, 1, 2 } );
	private static final OID OID_TEMP_HUMID_SENSOR_NAME = new OID( new int[] { 1, 3, 6, 1, 4, 1, 1718, 3, 2, 5, 1, 3 } );
	private static final OID OID_TEMP_HUMID_SENSOR_TEMP_STATUS = new OID( new int[] { 1, 3, 6, 1, 4, 1, 1718, 3, 2, 5, 1, 5 } );
	private static final OID OID_TEMP_HUMID_SENSOR_TEMP_VALUE = new OID( new int[] { 1, 3, 6, 1, 4, 1, 1718, 3, 2, 5, 1, 6 } );
	private static final OID OID_TEMP_HUMID_SENSOR_TEMP_SCALE = new OID( new int[] { 1, 3, 6, 1, 4, 1, 1718, 3, 2, 5, 1, 13 } );
	private static final OID OID_TEMP_HUMID_SENSOR_HUMID_STATUS = new OID( new int[] { 1, 3, 6, 1, 4, 1, 1718, 3, 2, 5, 1, 9 } );
	private static final OID OID_TEMP_HUMID_SENSOR_HUMID_VALUE = new OID( new int[] { 1, 3, 6, 1, 4, 1, 1718, 3, 2, 5, 1, 10 } );
	
	/**
	 * Shared, read-only after class initialisation. Status, temperature value and scale OIDs are
	 * deliberately absent: decoders read those themselves. Two keys map to ParamKey.current, so a
	 * PDU carrying both load values yields two current params.
	 */
	private static final Map<OID, ParamKey> s_oidToParamMap = new HashMap<OID, ParamKey>();
	static {
		s_oidToParamMap.put(OID_INFEED_ID, ParamKey.inletLabel);
		s_oidToParamMap.put(OID_INFEED_LOAD_VALUE, ParamKey.current);
		s_oidToParamMap.put(OID_OUTLET_ID, ParamKey.outletLabel);
		s_oidToParamMap.put(OID_OUTLET_NAME, ParamKey.outletName );
		s_oidToParamMap.put(OID_OUTLET_LOAD_VALUE, ParamKey.current);
		s_oidToParamMap.put( OID_TEMP_HUMID_SENSOR_ID, ParamKey.externalSensorNumber );
		s_oidToParamMap.put( OID_TEMP_HUMID_SENSOR_NAME, ParamKey.externalSensorName );
		s_oidToParamMap.put( OID_TEMP_HUMID_SENSOR_HUMID_VALUE, ParamKey.humidity );
	}
	
	/**
	 * Interface method used to convert a SNMP trap PDU into an event
	 * for a given PDU identity.
	 * @param identity the identity of the PDU that sent the trap.
	 * @param theSnmpPDU the received SNMP trap PDU.
	 * @return Event an event object encapsulating the data, or null if the trap is discarded.
	 * @throws PluginApiPersistenceException general database error have occured
	 * @throws PluginApiActionException general error during processing
	 */
	public Event trapToEvent(Identity identity, PDU theSnmpPDU)
			throws PluginApiPersistenceException, PluginApiActionException {
		// The finally block pops this prefix on every exit, including the early null returns and
		// exceptions thrown by the decoders, which keeps the thread's prefix stack balanced.
		ThreadLogger.pushPrefix(LOG4J_CATEGORY);
		ThreadLogger log = ThreadLogger.getLogger(getClass());
		Event event = null;
		try
		{
			if ( log.isDebugEnabled() )
				log.debug("trapToEvent: converting trap from  pdu id " + identity.getPduHandle());
			
			switch ( theSnmpPDU.getType() ) {
			case PDU.V1TRAP:
				// this is the case for v1 traps only
				log.info ("Received Trap and invoking convertV1Trap");
				event = this.convertV1Trap( identity, theSnmpPDU );
				break;
			case PDU.INFORM:
				log.info("trapToEvent: SNMPv2c/v3 informs not currently supported, discarding...");
				// Returning here skips event creation entirely; the finally block still runs.
				return null;
			case PDU.TRAP:
				log.info ("Received Trap and invoking convertV2Trap");
				event = this.convertV2Trap(identity, theSnmpPDU );
				break;
			default:
				log.info("trapToEvent: Invalid PDU type received (type=" + theSnmpPDU.getType() + "), discarding.");
				return null;
			}
		}
		finally
		{
			ThreadLogger.popPrefix();
		}
		
		return event;
	}
	
	private Event convertV2Trap(Identity identity, PDU theSnmpPDU)
	{
		ThreadLogger log = ThreadLogger.getLogger(getClass());
		
		if (log.isDebugEnabled())
			log.debug("convertV2Trap: entering...");
		
		// The full identifier string is kept as the event's trap OID. removeLast changes only the
		// parsed OID copy: for an identifier ending in ".5", trapIndex is 5 (outlet load) while
		// trapOIDString keeps the ".5".
		String trapOIDString = SnmpTrapUtils.getSnmpV2TrapIdentifier(theSnmpPDU.toArray());
		OID trapOID = new OID( trapOIDString );
		int trapIndex = trapOID.removeLast();
		if (log.isDebugEnabled())
			log.debug("convertV2Trap: trapIndex=" + trapIndex);
		
		return handleSpecificTrap(identity, theSnmpPDU, trapOIDString, trapIndex);
	}
	
	/**
	 * Returns null for unsupported trap numbers. For infeed and outlet traps it also returns null
	 * when the ID varbind is missing or empty, when no tower number can be derived, or when
	 * createEvent finds no identity. Otherwise it returns the decoded event.
	 */
	private Event handleSpecificTrap(Identity identity, PDU theSnmpPDU, String trapOIDString, int trapId )
	{
		ThreadLogger log = ThreadLogger.getLogger(getClass());
		Event event = null;

		IdentityFactory idf = AbstractIdentityFactory.getInstance();
		String pduIP = idf.getIpAddress(identity);

		switch ( trapId )
		{
			case PDU_INFEED_LOAD:
				// Get infeed id so we can create event for appropriate tower
				String infeedIDStr = null;
				// The first varbind under the infeed ID column ends the search even if its value
				// is empty, which leaves the ID null so that no event is produced.
				for ( VariableBinding vb : theSnmpPDU.toArray() )
				{
					if ( log.isDebugEnabled() )
						log.debug("handleSpecificTrap: processing vb: " + vb.getOid());
					if ( vb.getOid().startsWith( OID_INFEED_ID ) )
					{
						if ( ( vb.getVariable() != null ) && ( vb.getVariable().toString().length() > 0 ) )
							infeedIDStr = vb.getVariable().toString();
						break;
					}
				}
				Integer towerNumber = null;
				if ( infeedIDStr != null ) {
					// The tower is taken from the first character of the ID, e.g. an ID of "BA"
					// passes "B" to the number lookup, and that number becomes the proxy index in
					// createEvent.
					towerNumber = getTowerNumberFromId ( infeedIDStr );
					if ( towerNumber != null ) {
						event = createEvent(pduIP, towerNumber, trapOIDString);
						if ( event != null ) {
							event = decodePduInfeedLoadTrap( event, theSnmpPDU, identity );
						}
					}
				}
				break;
			case PDU_OUTLET_LOAD:
				// Get outlet id so we can create event for appropriate tower
				String outletIDStr = null;
				// Same search as for infeed load, but on the outlet ID column; the first match
				// stops the loop even when empty.
				for ( VariableBinding vb : theSnmpPDU.toArray() )
				{
					if ( log.isDebugEnabled() )
						log.debug("handleSpecificTrap: processing vb: " + vb.getOid());
					if ( vb.getOid().startsWith( OID_OUTLET_ID ) )
					{
						if ( ( vb.getVariable() != null ) && ( vb.getVariable().toString().length() > 0 ) )
							outletIDStr = vb.getVariable().toString();
						break;
					}
				}
				Integer towerNumberForOutletLoad = null;
				if ( outletIDStr != null ) {
					towerNumberForOutletLoad = getTowerNumberFromId ( outletIDStr );
					if ( towerNumberForOutletLoad != null ) {
						event = createEvent(pduIP, towerNumberForOutletLoad, trapOIDString);
						if ( event != null )
							event = decodePduOutletLoadTrap( event, theSnmpPDU );
					}
				}
				break;
			case PDU_OUTLET_CHANGE:
				// Get outlet id so we can create event for appropriate tower
				String outletIDStrForOutletChange = null;
				// Outlet change traps resolve their tower exactly as outlet load traps do, from
				// the outlet ID column.
				for ( VariableBinding vb : theSnmpPDU.toArray() )
				{
					if ( log.isDebugEnabled() )
						log.debug("handleSpecificTrap: processing vb: " + vb.getOid());
					if ( vb.getOid().startsWith( OID_OUTLET_ID ) )
					{
						if ( ( vb.getVariable() != null ) && ( vb.getVariable().toString().length() > 0 ) )
							outletIDStrForOutletChange = vb.getVariable().toString();
						break;
					}
				}
				Integer towerNumberForOutletChange = null;
				if ( outletIDStrForOutletChange != null ) {
					towerNumberForOutletChange = getTowerNumberFromId ( outletIDStrForOutletChange );
					if ( towerNumberForOutletChange != null ) {
						event = createEvent(pduIP, towerNumberForOutletChange, trapOIDString);
						if ( event != null )
							event = decodePduOutletChangeTrap( event, theSnmpPDU );
					}
				}
				break;
			case PDU_TEMP_HUMID_SENSOR_TEMP:
				// Sensor traps carry no tower lookup and always use proxy index 1, which lets
				// createEvent fall back to an identity with no proxy index.
				event = createEvent(pduIP, 1, trapOIDString);
				if ( event != null )
					event = decodePduTempHumidSensorTempTrap( event, theSnmpPDU );
				break;
			case PDU_TEMP_HUMID_SENSOR_HUMID:
				event = createEvent(pduIP, 1, trapOIDString);
				if ( event != null )
					event = decodePduTempHumidSensorHumidTrap( event, theSnmpPDU );
				break;
			default:
				log.info("handleSpecificTrap: Unsupported trap index (" + trapId + ") encountered, discarding...");
				// Unknown trap numbers are logged at info level and dropped rather than producing
				// an event with no config.
				return null;
		}
		
		return event;
	}

	/**
	 * Check if this trap can clear all active events with the same trap Oid, 
	 * but different threshold type and severity
	 * 
	 * @param eventConfig the event config.
	 * @return true if this trap event is marked as the clear event
	 */
	public boolean clearActiveEventsRegardlessOfThresholdTypeAndSeverity(
			EventConfig eventConfig) {
		
		//In server tech, a clear event will clear all active events 
		//with the same trap Oid, but different threshold type and severity
		if ( ( eventConfig.getName().equals( EventConstants.Name.inletOverCurrentCriticalClear.name() ) )
		|| ( eventConfig.getName().equals( EventConstants.Name.outletOverCurrentCriticalClear.name() ) )
		|| ( eventConfig.getName().equals( EventConstants.Name.envOverTemperatureCriticalClear.name() ) )
		|| ( eventConfig.getName().equals( EventConstants.Name.envOverHumidityCriticalClear.name() ) ) ) {
			// Matching is by config name string, and only these four critical-clear names qualify;
			// the under-current and under-temperature names return false. A null name throws
			// NullPointerException, because equals is called on it.
			return true;
		}
		
		return false;
	}
	
	private Event convertV1Trap(Identity identity, PDU theSnmpPDU)
	{
		ThreadLogger log = ThreadLogger.getLogger(getClass());
		
		if (log.isDebugEnabled())
			log.debug("convertV1Trap: entering...");
		
		// This unchecked exception passes out through trapToEvent after its finally block pops the
		// log prefix.
		if (!(theSnmpPDU instanceof PDUv1))
			throw new IllegalArgumentException("Only PDUv1 SNMP PDU's supported.");
		
		//
		// Process snmp v1 Trap
		//
		PDUv1 snmpV1PDU = (PDUv1)theSnmpPDU;
		OID enterpriseOID = snmpV1PDU.getEnterprise();
		// The generic trap number is only logged; dispatch uses the specific-trap number alone.
		int genericTrap = snmpV1PDU.getGenericTrap();
		int specificTrap = snmpV1PDU.getSpecificTrap();
		if (log.isDebugEnabled())
			log.debug("convertV1Trap: enterprise=" + enterpriseOID + ", generic=" + genericTrap
					+ ", specifc=" + specificTrap);
		
		// For example, enterprise 1.3.6.1.4.1.1718.3 with specific trap 5 gives
		// "1.3.6.1.4.1.1718.3.5", the same form a v2 trap identifier keeps.
		String trapOIDString = enterpriseOID.toString() + "." + specificTrap;
		log.info("TrapOIDString: " + trapOIDString);
		
		return handleSpecificTrap(identity, theSnmpPDU, trapOIDString, specificTrap);
	}

	/**
	 * Looks up the identity for the IP and proxy index, and for index 1 retries with a null index.
	 * Returns null if neither lookup succeeds. Callers pass a non-null proxyIndex; the == 1 test
	 * unboxes it, so null would throw.
	 */
	private Event createEvent(String pduIP, Integer proxyIndex, String trapOIDString ) {
		ThreadLogger log = ThreadLogger.getLogger(getClass());
		Event event = new Event();
	
		IdentityFactory idf = AbstractIdentityFactory.getInstance();
		Identity identity = idf.getIdentity(pduIP, proxyIndex);
		if ( identity == null ) {
			if ( proxyIndex == 1 ) {
				identity = idf.getIdentity( pduIP, null );
			}
			if ( identity == null ) {
				log.info("createEvent: Unable to associate trap w/ a PDU at IP adddress " + pduIP + 
						" and proxy index " + proxyIndex);
				return null;
			}
		}
		// The event belongs to the identity resolved for the tower, which can differ from the
		// identity that trapToEvent received.
		event.setPduId( identity.getPduHandle() );
		
		event.setCreatedAt(new Date());
		event.setTrapOid(trapOIDString);

		// Note we aren't associating the event with the specific inlet, outlet or sensor here
		
		event.setSource( 1 );
		return event;
	}
	
	private Event decodePduInfeedLoadTrap(Event event, PDU theSnmpPDU, Identity identity)
	{
		ThreadLogger log = ThreadLogger.getLogger(getClass());
		int snmpVersion = 1;
		
		if (log.isDebugEnabled())
			log.debug("decodePduInfeedLoadTrap: processing snmpv" + snmpVersion + " 'infeedLoadEvent' trap...");
		
		if (log.isDebugEnabled())
			log.debug("decodePduInfeedLoadTrap: iterating over varbinds...");
		
		/* Get infeed status bit */
		String infeedLoadStatusVbStr = null;
		// Here the break sits outside the value check, so an empty status varbind ends the search
		// and leaves no status; the outlet decoders keep looking past empty ones.
		for (VariableBinding vb : theSnmpPDU.toArray()) {
			if (log.isDebugEnabled())
				log.debug("decodePduInfeedLoadTrap: processing vb: " + vb.getOid());
			
			if (!vb.getOid().startsWith(OID_INFEED_LOAD_STATUS))
				continue;
			
			if (vb.getVariable() != null && vb.getVariable().toString().length() > 0)
				infeedLoadStatusVbStr = vb.getVariable().toString();
			break;
		}
	

		// With no status, the event comes back with neither a config id nor params. A status other
		// than the three constants still gets params but no config id.
		if ( infeedLoadStatusVbStr != null ) {
			if ( infeedLoadStatusVbStr.equals( TOO_HIGH ) ) {
				event.setEventConfigId( EventConstants.Name.inletOverCurrentCritical.getConfigId() );
			} else if ( infeedLoadStatusVbStr.equals( TOO_LOW ) ) {
				event.setEventConfigId( EventConstants.Name.inletUnderCurrentCritical.getConfigId() );
			} else if ( infeedLoadStatusVbStr.equals( NORMAL ) ) {
				event.setEventConfigId( EventConstants.Name.inletOverCurrentCriticalClear.getConfigId() );	
			}
			
			// Params are appended to the event, so any params already present are kept.
			List<EventParam> params = varBindsToEventParams(theSnmpPDU.toArray(), s_oidToParamMap);
			for(EventParam eventParam : params){
				event.addEventParam(eventParam);
			}
		}
		
		return event;
		
	}
	
	private Event decodePduOutletLoadTrap(Event event, PDU theSnmpPDU)
	{
		ThreadLogger log = ThreadLogger.getLogger(getClass());
		int snmpVersion = 1;
		
		if (log.isDebugEnabled())
			log.debug("decodePduOutletLoadTrap: processing snmpv" + snmpVersion + " 'outletLoadEvent' trap...");
		
		if (log.isDebugEnabled())
			log.debug("decodePduOutletLoadTrap: iterating over varbinds...");
		
		/* Get outlet status bit */
		String outletLoadStatusVbStr = null;
		// The break runs only once a non-empty value is found, so an empty status varbind is
		// skipped and a later one can still be used.
		for (VariableBinding vb : theSnmpPDU.toArray()) {
			if (log.isDebugEnabled())
				log.debug("decodePduOutletLoadTrap: processing vb: " + vb.getOid());
			
			if (!vb.getOid().startsWith(OID_OUTLET_LOAD_STATUS))
				continue;
			
			if (vb.getVariable() != null && vb.getVariable().toString().length() > 0){
				outletLoadStatusVbStr = vb.getVariable().toString();
				break;
			}
		}
	

		// Mapping follows the infeed decoder, but with outlet config ids.
		if ( outletLoadStatusVbStr != null ) {
			if ( outletLoadStatusVbStr.equals( TOO_HIGH ) ) {
				event.setEventConfigId( EventConstants.Name.outletOverCurrentCritical.getConfigId() );
			} else if ( outletLoadStatusVbStr.equals( TOO_LOW ) ) {
				event.setEventConfigId( EventConstants.Name.outletUnderCurrentCritical.getConfigId() );
			} else if ( outletLoadStatusVbStr.equals( NORMAL ) ) {
				event.setEventConfigId( EventConstants.Name.outletOverCurrentCriticalClear.getConfigId() );	
			}
			
			List<EventParam> params = varBindsToEventParams(theSnmpPDU.toArray(), s_oidToParamMap);
			for(EventParam eventParam : params){
				event.addEventParam(eventParam);
			}
			
		}
		
		return event;
		
	}
	
	private Event decodePduOutletChangeTrap(Event event, PDU theSnmpPDU)
	{
		ThreadLogger log = ThreadLogger.getLogger(getClass());
		int snmpVersion = 1;
		
		if (log.isDebugEnabled())
			log.debug("decodePduOutletLoadTrap: processing snmpv" + snmpVersion + " 'outletLoadEvent' trap...");
		
		if (log.isDebugEnabled())
			log.debug("decodePduOutletLoadTrap: iterating over varbinds...");
		
		/* Get outlet status bit */
		String outletStatusVbStr = null;
		for (VariableBinding vb : theSnmpPDU.toArray()) {
			if (log.isDebugEnabled())
				log.debug("decodePduOutletChangeTrap: processing vb: " + vb.getOid());
			
			if (!vb.getOid().startsWith(OID_OUTLET_STATUS))
				continue;
			
			if (vb.getVariable() != null && vb.getVariable().toString().length() > 0){
				outletStatusVbStr = vb.getVariable().toString();
				break;
			}
		}
	

		if ( outletStatusVbStr != null ) {
			// Status "0" maps to outletPowerOff and "1" to outletPowerOn; any other value leaves
			// the config id unset but still adds params.
			if ( outletStatusVbStr.equals( "0" ) ) {
				event.setEventConfigId( EventConstants.Name.outletPowerOff.getConfigId() );
			} else if ( outletStatusVbStr.equals( "1" ) ) {
				event.setEventConfigId( EventConstants.Name.outletPowerOn.getConfigId() );
			} 
			
			List<EventParam> params = varBindsToEventParams(theSnmpPDU.toArray(), s_oidToParamMap);
			for(EventParam eventParam : params){
				event.addEventParam(eventParam);
			}
			
		}
		
		return event;
		
	}
	
	private Event decodePduTempHumidSensorTempTrap(Event event, PDU theSnmpPDU) {
		
		ThreadLogger log = ThreadLogger.getLogger(getClass());
		int snmpVersion = 1;
	

		if (log.isDebugEnabled())
			log.debug("decodePduTempHumidSensorTempTrap: processing snmpv" + snmpVersion + " 'tempHumidSensorTempEvent' trap...");
		if (log.isDebugEnabled())
			log.debug("decodePduTempHumidSensorTempTrap: iterating over varbinds...");
		
		/* Get status bit */
		String tempHumidSensorTempStatusVbStr = null;
		// The temperature value arrives in tenths of a degree, in the unit the scale varbind
		// names.
		String temperatureInTenthsOfADegreeVbStr = null;
		String temperatureScaleVbStr = null;
		double temperatureInCelsius = 0;
		
		for (VariableBinding vb : theSnmpPDU.toArray()) {
			if (log.isDebugEnabled())
				log.debug("decodePduTempHumidSensorTempTrap: processing vb: " + vb.getOid());
			
			// There is no break in this loop, so when several varbinds match the same OID, the
			// last non-empty one wins.
			if (vb.getOid().startsWith(OID_TEMP_HUMID_SENSOR_TEMP_STATUS))
				if (vb.getVariable() != null && vb.getVariable().toString().length() > 0)
					tempHumidSensorTempStatusVbStr = vb.getVariable().toString();
			if (vb.getOid().startsWith(OID_TEMP_HUMID_SENSOR_TEMP_VALUE))
				if (vb.getVariable() != null && vb.getVariable().toString().length() > 0)
					temperatureInTenthsOfADegreeVbStr = vb.getVariable().toString();
			
			// The conversion runs when the scale varbind is seen, so the value varbind must come
			// before it in the PDU; an empty scale, or no value before it, adds no temperature.
			// Scale "0" reads the value as tenths of a degree Celsius, so 235 gives 23.5.
			if (vb.getOid().startsWith(OID_TEMP_HUMID_SENSOR_TEMP_SCALE)) {
				if (vb.getVariable() != null && vb.getVariable().toString().length() > 0)
					temperatureScaleVbStr = vb.getVariable().toString();
				if (temperatureScaleVbStr == null || temperatureInTenthsOfADegreeVbStr == null)
					continue;
					
				if ( temperatureScaleVbStr.equals( "0" ) ) {
					// Integer.valueOf throws NumberFormatException on a non-numeric value; nothing
					// here catches it, so it leaves trapToEvent.
					Integer temperatureInTenthsOfADegree = Integer.valueOf(temperatureInTenthsOfADegreeVbStr);
					temperatureInCelsius = temperatureInTenthsOfADegree / 10D;
				} else if ( temperatureScaleVbStr.equals( "1" ) ) {
					Integer temperatureInTenthsOfADegree = Integer.valueOf(temperatureInTenthsOfADegreeVbStr);
					//Get the value in Celcius from Fahrenheit from the Snmp packet.
					temperatureInCelsius = (5D/9D) * ((temperatureInTenthsOfADegree/10D) - 32D);
					// Locale.US fixes "." as the decimal separator so that Double.valueOf can
					// parse the formatted text; "#.#" keeps at most one decimal place.
					DecimalFormat onePlaceFormat  = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US)); 
			        temperatureInCelsius=Double.valueOf(onePlaceFormat.format(temperatureInCelsius));
				}
				
				// One temperature param is added for each scale varbind that passes the checks, so
				// repeated scale varbinds add repeated params.
				EventParam param = new EventParam();
				param.setParamKey(ParamKey.temperature.toString());
				param.setParamValue(String.valueOf(temperatureInCelsius));
				event.addEventParam(param);
			}
			
		}
	
		// Comparing with the constant first tolerates a null status, which leaves the config id
		// unset. Unlike the load decoders, params are added whatever the status is.
		if ( TOO_HIGH.equals( tempHumidSensorTempStatusVbStr ) ) {
			event.setEventConfigId(  EventConstants.Name.envOverTemperatureCritical.getConfigId() );
		} else if ( TOO_LOW.equals( tempHumidSensorTempStatusVbStr ) ) {
			event.setEventConfigId(  EventConstants.Name.envUnderTemperatureCritical.getConfigId() );
		} else if ( NORMAL.equals( tempHumidSensorTempStatusVbStr ) ) {
			event.setEventConfigId(  EventConstants.Name.envOverTemperatureCriticalClear.getConfigId() );	
		}
			
		List<EventParam> params = varBindsToEventParams(theSnmpPDU.toArray(), s_oidToParamMap);
		for(EventParam eventParam : params){
			event.addEventParam(eventParam);
		}
		return event;
			
	}
	
	private Event decodePduTempHumidSensorHumidTrap(Event event, PDU theSnmpPDU) {
		ThreadLogger log = ThreadLogger.getLogger(getClass());
		int snmpVersion = 1;
	
		if (log.isDebugEnabled())
			log.debug("decodePduTempHumidSensorHumidTrap: processing snmpv" + snmpVersion + " 'tempHumidSensorHumidEvent' trap...");
		
		if (log.isDebugEnabled())
			log.debug("decodePduTempHumidSensorHumidTrap: iterating over varbinds...");
				
		/* Get status bit */

		String tempHumidSensorHumidStatusVbStr = null;
		for (VariableBinding vb : theSnmpPDU.toArray()) {
			if (log.isDebugEnabled())
				log.debug("decodePduTempHumidSensorHumidTrap: processing vb: " + vb.getOid());
			
			// The last non-empty status varbind wins; the humidity value itself is added through
			// the shared map.
			if (vb.getOid().startsWith(OID_TEMP_HUMID_SENSOR_HUMID_STATUS))
				if (vb.getVariable() != null && vb.getVariable().toString().length() > 0)
					tempHumidSensorHumidStatusVbStr = vb.getVariable().toString();
		}
	
		// A missing or unrecognised status leaves the config id unset, but params are still added
		// below.
		if ( TOO_HIGH.equals( tempHumidSensorHumidStatusVbStr ) ) {
			event.setEventConfigId(  EventConstants.Name.envOverHumidityCritical.getConfigId() );
		} else if ( TOO_LOW.equals( tempHumidSensorHumidStatusVbStr ) ) {
			event.setEventConfigId(  EventConstants.Name.envUnderHumidityCritical.getConfigId() );
		} else if ( NORMAL.equals( tempHumidSensorHumidStatusVbStr ) ) {
			event.setEventConfigId(  EventConstants.Name.envOverHumidityCriticalClear.getConfigId() );	
		}
		
		List<EventParam> params = varBindsToEventParams(theSnmpPDU.toArray(), s_oidToParamMap);
		for(EventParam eventParam : params){
			event.addEventParam(eventParam);
		}
		return event;
		
	}
	
	
	
	/**
	 * Builds one param for each map key whose variable is found in the varbinds with a non-empty
	 * value. Load values are hundredths of an amp, so 1234 becomes "12.34". Infeed IDs get an "I"
	 * prefix, e.g. "AA" becomes "IAA". Outlet and sensor IDs drop their first character, e.g.
	 * "AA3" becomes "A3".
	 */
	private static List<EventParam> varBindsToEventParams(
			VariableBinding[] varbinds, Map<OID, ParamKey> oidToParamMap) {
		ThreadLogger log = ThreadLogger.getLogger(Trap.class);
		List<EventParam> params = new ArrayList<EventParam>();
		// HashMap iteration order is unspecified, so the order of the returned params is not
		// fixed.
		for (OID oid : oidToParamMap.keySet()) {
			Variable variable = SnmpUtils.getVariableFromArray(varbinds, oid);
			if (variable != null && variable.toString().length() > 0) {
				
				if (oid.equals(OID_INFEED_ID)) {
					EventParam param = new EventParam();
					param.setParamKey(oidToParamMap.get(oid).toString());
					param.setParamValue("I" + variable.toString());
					params.add(param);
				} else if (oid.equals(OID_INFEED_LOAD_VALUE) || oid.equals(OID_OUTLET_LOAD_VALUE)) {
					String currentInHundredthsOfAnAmpStr = variable.toString();
					if (log.isTraceEnabled())
						log.trace("varBindsToEventParams: currentInHundredthsOfAnAmpStr=" + currentInHundredthsOfAnAmpStr);
					Integer currentInHundredthsOfAnAmp = null;
					try {
						// A non-numeric load value is logged and only that param is skipped; the
						// other params are still built.
						currentInHundredthsOfAnAmp = Integer.valueOf(currentInHundredthsOfAnAmpStr);
						double currentInAmps = currentInHundredthsOfAnAmp / 100D;
						if (log.isTraceEnabled())
							log.trace("varBindsToEventParams: currentInAmps=" + currentInAmps);
						EventParam param = new EventParam();
						param.setParamKey(oidToParamMap.get(oid).toString());
						param.setParamValue(String.valueOf(currentInAmps));
						params.add(param);
					} catch (NumberFormatException ex) {
						log.error("Failed to convert infeed load value (" + currentInHundredthsOfAnAmpStr + ") to integer");
					}
				} else if ( oid.equals(OID_OUTLET_ID) || oid.equals(OID_TEMP_HUMID_SENSOR_ID)) {
					EventParam param = new EventParam();
					param.setParamKey(oidToParamMap.get(oid).toString());
					// Safe from index errors, because the enclosing check requires at least one
					// character.
					param.setParamValue(variable.toString().substring(1));
					params.add(param);
				} else {
					EventParam param = new EventParam();
					param.setParamKey(oidToParamMap.get(oid).toString());
					param.setParamValue(variable.toString());
					params.add(param);
				}
			}
		}
		return params;
	}
	
	private String getTowerIdFromInletId( String inletId ) {
		
		String towerId = null;
		if ( ( inletId != null ) && ( inletId.length() > 0 ) ) {
			// Returns the first character, e.g. "BA3" gives "B"; a null or empty ID gives null.
			towerId = inletId.substring( 0, 1 );
		}
		
		return towerId;
	}

	/**
	 * Returns null when no tower ID can be taken or the lookup yields null; handleSpecificTrap
	 * then creates no event.
	 */
	private Integer getTowerNumberFromId(String inletId) {
		String towerId = getTowerIdFromInletId ( inletId );
		Integer towerNumber = null;
		if ( towerId != null) {
			towerNumber = getNumberFromId ( towerId );
		}
		return towerNumber;
	}

	/**
	 * Delegates to TrapData.getNumberFromId; a null result stops event creation in
	 * handleSpecificTrap.
	 */
	private Integer getNumberFromId(String id) {
		return TrapData.getNumberFromId(id);
	
	}

}
