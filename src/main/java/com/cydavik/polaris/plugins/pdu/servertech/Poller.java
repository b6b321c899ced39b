/*
 * Polls one power distribution unit and returns its layout and readings as a PduDescriptor inside
 * PollResults. doPoll resolves the address, proxy index, model name and SNMP credentials, then
 * runs the collectors in a fixed order: system data, one InletData per infeed, the outlets of
 * every infeed into one flat list, and temperature and humidity sensors on proxy index 1 only.
 * getDynamicPduDescriptor loads the model's static descriptor and, for the default model only,
 * builds outlets, inlets and probes from the collected data. populatePduDescriptor then writes
 * scaled readings into whatever meters that descriptor holds, outlets before inlets because inlet
 * power can fall back to outlet readings.
 */
package com.cydavik.polaris.plugins.pdu.servertech;

import com.cydavik.ccnoc.common.java.ThreadLogger;
import com.cydavik.polaris.data.pdudescriptor.ActivePowerMeter;
import com.cydavik.polaris.data.pdudescriptor.ApparentPowerMeter;
import com.cydavik.polaris.data.pdudescriptor.CurrentMeter;
import com.cydavik.polaris.data.pdudescriptor.EnvironmentalProbe;
import com.cydavik.polaris.data.pdudescriptor.EnvironmentalProbeMeters;
import com.cydavik.polaris.data.pdudescriptor.EnvironmentalProbes;
import com.cydavik.polaris.data.pdudescriptor.HumidityMeter;
import com.cydavik.polaris.data.pdudescriptor.Inlet;
import com.cydavik.polaris.data.pdudescriptor.InletMeters;
import com.cydavik.polaris.data.pdudescriptor.InletPole;
import com.cydavik.polaris.data.pdudescriptor.InletPoleMeters;
import com.cydavik.polaris.data.pdudescriptor.InletPoles;
import com.cydavik.polaris.data.pdudescriptor.Inlets;
import com.cydavik.polaris.data.pdudescriptor.Outlet;
import com.cydavik.polaris.data.pdudescriptor.OutletMeters;
import com.cydavik.polaris.data.pdudescriptor.OutletSensors;
import com.cydavik.polaris.data.pdudescriptor.Outlets;
import com.cydavik.polaris.data.pdudescriptor.PduDescriptor;
import com.cydavik.polaris.data.pdudescriptor.PowerFactorMeter;
import com.cydavik.polaris.data.pdudescriptor.Property;
import com.cydavik.polaris.data.pdudescriptor.ReadingValue;
import com.cydavik.polaris.data.pdudescriptor.SwitchStateSensor;
import com.cydavik.polaris.data.pdudescriptor.TemperatureMeter;
import com.cydavik.polaris.data.pdudescriptor.Unit;
import com.cydavik.polaris.data.pdudescriptor.VoltageMeter;
import com.cydavik.polaris.data.pdudescriptor.WattHoursMeter;
import com.cydavik.polaris.data.pdudescriptor.types.InletType;
import com.cydavik.polaris.data.pdudescriptor.types.OperationalStatusTypes;
import com.cydavik.polaris.data.pdudescriptor.types.OutletType;
import com.cydavik.polaris.data.pdudescriptor.types.PhaseType;
import com.cydavik.polaris.data.pdudescriptor.types.SensorStateType;
import com.cydavik.polaris.data.pdudescriptor.utils.PduDescriptorHelper;
import com.cydavik.polaris.plugins.pdu.api.AbstractAccountFactory;
import com.cydavik.polaris.plugins.pdu.api.AbstractIdentityFactory;
import com.cydavik.polaris.plugins.pdu.api.AbstractPduDescriptorFactory;
import com.cydavik.polaris.plugins.pdu.api.AccountFactory;
import com.cydavik.polaris.plugins.pdu.api.IdentityFactory;
import com.cydavik.polaris.plugins.pdu.api.PduDescriptorFactory;
import com.cydavik.polaris.plugins.pdu.api.PluginApiPersistenceException;
import com.cydavik.polaris.plugins.pdu.api.ProxyPluginPollThrottler;
import com.cydavik.polaris.plugins.pdu.api.data.Constants;
import com.cydavik.polaris.plugins.pdu.api.data.Credentials;
import com.cydavik.polaris.plugins.pdu.api.data.Identity;
import com.cydavik.polaris.plugins.pdu.api.data.PollResults;
import com.cydavik.polaris.plugins.pdu.core.AbstractPduPoller;
import com.cydavik.polaris.plugins.pdu.servertech.collectors.EnvMonitorDataCollector;
import com.cydavik.polaris.plugins.pdu.servertech.collectors.EnvSensorDataCollector;
import com.cydavik.polaris.plugins.pdu.servertech.collectors.InletDataCollector;
import com.cydavik.polaris.plugins.pdu.servertech.collectors.OutletDataCollector;
import com.cydavik.polaris.plugins.pdu.servertech.collectors.SystemDataCollector;
import com.cydavik.polaris.plugins.pdu.servertech.data.EnvMonitorData;
import com.cydavik.polaris.plugins.pdu.servertech.data.EnvSensorData;
import com.cydavik.polaris.plugins.pdu.servertech.data.InletData;
import com.cydavik.polaris.plugins.pdu.servertech.data.OutletData;
import com.cydavik.polaris.plugins.pdu.servertech.data.SystemData;
import com.cydavik.polaris.plugins.pdu.servertech.utils.InfeedOutletCombo;
import com.cydavik.polaris.plugins.pdu.servertech.utils.ServertechUtils;

import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Has no instance fields; the only state shared between polls is the static throttler below.
 */
public class Poller extends AbstractPduPoller {
	
	// log4j category
	private static final String LOG4J_CATEGORY = "Polaris.ServerTech.Plugin";
	/**
	 * Base name of the fallback descriptor resource, read from the pduDescriptors folder when a
	 * model has no XML of its own; getStaticPduDescriptor caches that fallback under the requested
	 * model name.
	 */
	public static final String PDU_DEFAULT_MODEL_NAME = "ServerTech-Default";
	
	/**
	 * Static, so every Poller instance shares it; doPoll pairs each startPoll with an endPoll in
	 * its finally block.
	 */
	private static final ProxyPluginPollThrottler s_throttler = new ProxyPluginPollThrottler();         // throttles concurrent polls to proxy addresses
	
    /**
     * Every return hands back the same pollResults object. Its status starts as Unknown and ends
     * as Failed, Failed_NoCredentials or Success depending on which step ends the poll.
     */
    @Override
    public PollResults doPoll(Identity identity) {
        // Pushed before the try and popped in its finally block, so the early returns inside the
        // try still restore the prefix.
        ThreadLogger.pushPrefix(LOG4J_CATEGORY);
        
        // prepare return structure
        PollResults pollResults = new PollResults();
        pollResults.setPollStatus(Constants.PollStatusEnum.Unknown);
        
        // Declared outside the try so the finally block can hand it to endPoll.
        String ipAddress = null;
        // True when proxyIndex was replaced by the default 1; the descriptor then keeps its own
        // proxy index instead of being overwritten with that default.
        boolean proxyIndexSetManually = false;
        try {
            IdentityFactory identityFactory = AbstractIdentityFactory.getInstance();
            ipAddress = identityFactory.getIpAddress(identity);
            // May be null or below 1 here; it is corrected further down, after the credentials are
            // found.
            Integer proxyIndex = AbstractIdentityFactory.getInstance().getProxyIndex(identity);
            
            ThreadLogger log = ThreadLogger.getLogger(this.getClass());
            log.info("Starting doPoll() [this=" + this.toString() + "] for target " + identity.toString() + " : " + ipAddress);
            
            // Entered once the address is known and left in the finally block, which also runs on
            // the early returns for a missing model name or missing credentials.
            s_throttler.startPoll(ipAddress);    // throttle concurrent polls to proxy addresses
            
            AccountFactory accountFactory = AbstractAccountFactory.getInstance();
            
            /****** START INITIALIZE/VALIDATE REQUISITE OBJECTS IN PREP FOR POLL *******/
            String fullModelName = identityFactory.getModelName(identity);
            // Without a model name no descriptor can be looked up, so the poll stops with Failed.
            if (fullModelName == null) {
            	log.error("Failed to perform poll of system " + identity.toString() + " reason: Unable to retrieve model name");
                pollResults.setPollStatus(Constants.PollStatusEnum.Failed);
            	return pollResults;
            }
            
            /******** RETRIEVE SYSTEM CREDENTIALS, SNMPv3 FIRST *******/
            Credentials credentials = null;
            // SNMPv3 credentials win, and the plain SNMP account is asked for only when the v3
            // lookup returns null. If the v3 lookup throws, the SNMP lookup is skipped too and
            // credentials stay null, which the check below turns into Failed_NoCredentials.
            try {
                credentials = accountFactory.getCredentials(AccountFactory.AccountType.SNMPV3, identity);
                if (credentials == null) { // if no snmpv3 credentials are available, fall back to snmp creds
                	credentials = accountFactory.getCredentials(AccountFactory.AccountType.SNMP, identity);
                }
            } catch (PluginApiPersistenceException e) {
                log.error("PluginApiPersistenceException while attempting to retreive PDU " + AccountFactory.AccountType.SNMP +
                          " credentials", e);
            }
            // A credentials object without a user name counts as missing.
            if (credentials == null || credentials.getUserName() == null) {
                log.error("Failed to perform poll of system " + identity.toString() +  " reason: Failed to retrieve SNMP credentials");
                pollResults.setPollStatus(Constants.PollStatusEnum.Failed_NoCredentials);
                return pollResults;
            } else {
                log.info("doPoll: successfully retrieved credentials for system " + identity.toString());
            }
            
            /* If proxy index is null or is less than 1, initialize it correctly to 1 */
            if (proxyIndex == null || proxyIndex < 1) {
            	log.info("discover: proxy index of " + ipAddress + " is null or is less than 1. Defualting to 1");
            	// Example: a stored index of 0, or none at all, polls proxy 1 and sets the flag so
            	// the descriptor keeps its own proxy index; a stored 1 polls the same proxy and is
            	// written into the descriptor.
            	proxyIndex = 1;
                proxyIndexSetManually = true;
            }
            /****** END INITIALIZE/VALIDATE REQUISITE OBJECTS IN PREP FOR POLL *******/
 
            /******* START COLLECTING SYSTEM INFO ********/
            log.info("doPoll: collecting system data");
            SystemDataCollector systemDataCollector = new SystemDataCollector();
            // Every later step depends on this result: the infeed count and the environmental
            // monitor count both come from systemData.
            SystemData systemData = systemDataCollector.collect(ipAddress, proxyIndex, credentials);
            // A null result is treated as lost communication rather than failure: the poll reports
            // Success with the model's static descriptor marked LOSTCOMM, and it fails only when
            // not even that descriptor can be loaded.
            if (systemData == null) {
            	log.error("doPoll: Failed to retrieve system level info from " + ipAddress);
                pollResults.setPollStatus(Constants.PollStatusEnum.Success);
                PduDescriptor pduDescriptor = getStaticPduDescriptor(fullModelName);
                // Without any descriptor, not even the default one, the poll fails.
                if (pduDescriptor == null) {
                    pollResults.setPollStatus(Constants.PollStatusEnum.Failed);
                    return pollResults;
                }
                // No readings are written in this path; only the address, the proxy index and the
                // status are set.
                pduDescriptor.getUnit().setIpAddress(ipAddress);
                if (!proxyIndexSetManually) {
                    pduDescriptor.getUnit().setProxyIndex(proxyIndex);
                }
                pduDescriptor.getUnit().setOperationalStatus(OperationalStatusTypes.LOSTCOMM);
                pollResults.setPduDescriptor(pduDescriptor);
            	return pollResults;
            }
			
            /******* START COLLECTING INLET INFO ********/
            log.info("doPoll: collecting inlet data");
            InletDataCollector inletDataCollector = new InletDataCollector();
            InletData[] inletData;
            // Infeeds are numbered from 1 on the device and stored from index 0, so infeed i lands
            // in inletData[i-1]. A count of 0 gives an empty array, so no outlets are collected
            // and no inlets are built later.
            if (systemData.getTowerInfeedCount() != null) {
            	if (log.isDebugEnabled())
            		log.debug("doPoll: found " + systemData.getTowerInfeedCount() + " infeeds");
            	inletData = new InletData[systemData.getTowerInfeedCount()];
            	for (int i = 1; i <= systemData.getTowerInfeedCount(); i++) {
            		inletData[i-1] = inletDataCollector.collect(ipAddress, proxyIndex, i, credentials);
            
            		if (log.isDebugEnabled())
            			log.debug("doPoll: collected data for infeed " + inletData[i-1].getId());
            	}
            } else {
            	/* The number of infeeds is unknown: assume a single infeed
            	 * and collect data for it */
            	if (log.isDebugEnabled())
            		log.debug("doPoll: could not find the number of infeeds. Defaulting to 1 infeed and collecting data for it");
            	// An unknown count still yields exactly one InletData, read as infeed 1.
            	inletData = new InletData[1];
        		inletData[0] = inletDataCollector.collect(ipAddress, proxyIndex, 1, credentials);
            }
            
            /******* START COLLECTING OUTLET INFO *******/
            OutletDataCollector outletDataCollector = new OutletDataCollector();
            // One flat list for all infeeds; list index plus one becomes the outlet ordinal used
            // by addOutletsToDynamicPduDescriptor and populateOutletInfo.
            ArrayList<OutletData> outletData = new ArrayList<OutletData>();
            for (int i = 0; i < inletData.length; i++) {
            	Integer numOutlets = inletData[i].getNumOutlets();
            	// A missing or negative count skips this infeed with a log message; a count of 0
            	// passes this check and simply adds nothing.
            	if (numOutlets == null || numOutlets < 0) {
            		if (log.isDebugEnabled())
            			log.debug("doPoll: could not find number of outlets on infeed " + inletData[i].getId() +
            					". Skipping outlet data collection for it");
            		continue;
            	}
            	
            	if (log.isDebugEnabled())
            		log.debug("doPoll: found " + numOutlets + " outlets on infeed " + inletData[i].getId());
            	
	       		for (int j = 1; j <= numOutlets; j++) {
	    		    // The collector gets the 1-based infeed number and the outlet number within
	    		    // that infeed. Example: with 8 outlets on infeed 1, infeed 2 outlet 3 is
	    		    // collected as (2, 3) and becomes list element 10, ordinal 11.
	    		    OutletData outletDataObj = outletDataCollector.collect(ipAddress, proxyIndex, i+1, j, credentials);
	    		    outletData.add(outletDataObj);
	    		    
	    		    if (log.isDebugEnabled())
	    		    	log.debug("doPoll: collected data for infeed " + inletData[i].getId() + " outlet " +
	    		    			outletDataObj.getId());
	        	}
            }
            
            // Stays empty on any proxy index other than 1, and then no probes are added or
            // populated.
            ArrayList<EnvSensorData> envSensorData = new ArrayList<EnvSensorData>();
            // Sensors are read only for proxy index 1, including an index defaulted to 1 above;
            // the monitor and sensor collectors take no proxy index.
            if (proxyIndex == 1) {
	            /******* START COLLECTING ENVIRONMENTAL SENSOR DATA ********/
	            if (systemData.getSystemEnvMonitorCount() == null || systemData.getSystemEnvMonitorCount() <= 0) {
	            	if (log.isDebugEnabled())
	            		log.debug("doPoll: could not find number of environmental monitors. skipping environmental data collection");
	            } else {
	            	if (log.isDebugEnabled())
	            		log.debug("doPoll: found " + systemData.getSystemEnvMonitorCount() + " environmental monitors.");
	            	
	            	EnvMonitorDataCollector envMonitorDataCollector = new EnvMonitorDataCollector();
	            	// Monitors are numbered from 1; a monitor whose collector returns null is
	            	// skipped without ending the loop.
	            	for (int i = 1; i <= systemData.getSystemEnvMonitorCount(); i++) {
	            		EnvMonitorData envMonitorData = envMonitorDataCollector.collect(ipAddress, i, credentials);
	            		if (envMonitorData == null) 
	            			continue;
	            		
	            		Integer tempHumiditySensorCount = envMonitorData.getTempHumiditySensorCount();
	            		if (tempHumiditySensorCount == null || tempHumiditySensorCount <= 0) {
	            			if (log.isDebugEnabled())
	            				log.debug("doPoll: could not find count of temperature and humidity sensors. skipping environmental data collection");
	            		} else {
	            			if (log.isDebugEnabled())
	            				log.debug("doPoll: found " + tempHumiditySensorCount + " temperature/humidity sensors");
	            			
	            			EnvSensorDataCollector envSensorDataCollector = new EnvSensorDataCollector();
	            			// Sensors of all monitors go into one list in monitor order. Example:
	            			// with two sensors per monitor, monitor 2 sensor 1 is element 2 and
	            			// later gets probe ordinal 3.
	            			for (int j = 1; j <= tempHumiditySensorCount; j++) {
	            				EnvSensorData tempHumiditySensorData = envSensorDataCollector.collect(ipAddress, i, j, credentials);
	            				envSensorData.add(tempHumiditySensorData);
	            				if (log.isDebugEnabled())
	            					log.debug("doPoll: collecting data for environmental monitor " + i + " temperature/humidity sensor " + tempHumiditySensorData.getSensorId());	
	            			}
	            		}
	            	}
	            }
            }
            
            /******* START POPULATING DESCRIPTOR WITH COLLECTED DATA *******/
            PduDescriptor pduDescriptor = getDynamicPduDescriptor(fullModelName, systemData, inletData, outletData, envSensorData);
            // Null when getStaticPduDescriptor finds no descriptor for this model, not even the
            // default one.
            if (pduDescriptor == null) {
                log.error("doPoll: Failed to perform poll of system " + identity.toString() +  " reason: Failed to retrieve system's PduDescriptor");
                pollResults.setPollStatus(Constants.PollStatusEnum.Failed);
                return pollResults;
            } else {
                if (log.isInfoEnabled()) {
                    log.info("doPoll: Have base PDU descriptor, manufacturer: " + pduDescriptor.getUnit().getManufacturer() + ", model: " + pduDescriptor.getUnit().getModel());
                }
            }
            // Set after the descriptor is built and before population, following the same proxy
            // index rule as the lost-communication path above.
            pduDescriptor.getUnit().setIpAddress(ipAddress);
            if (!proxyIndexSetManually) {
                pduDescriptor.getUnit().setProxyIndex(proxyIndex);
            }

            //Set the values retrieved in the response into the descriptor that will be returned
            pduDescriptor = populatePduDescriptor(pduDescriptor, systemData, inletData, outletData, envSensorData, ipAddress, proxyIndex, credentials);
            
            pollResults.setPduDescriptor(pduDescriptor);
            pollResults.setPollStatus(Constants.PollStatusEnum.Success);
            log.info("doPoll: Poll of PDU at " + ipAddress + " completed successfully.");
        } finally {
            // Released before the prefix is popped, reversing the order in which the two were
            // taken.
            s_throttler.endPoll(ipAddress);
        	ThreadLogger.popPrefix();
        }
        return pollResults;
    }

	/**
	 * The order of calls matters: populateOutletInfo must run before populateInletInfo, because
	 * inlet active and apparent power fall back to the outlet readings written in the step before.
	 * populateSystemInfo runs first and stamps the poll time and OK status.
	 */
	private PduDescriptor populatePduDescriptor(PduDescriptor pduDescriptor, SystemData systemData, InletData[] inletData,
			ArrayList<OutletData> outletData, ArrayList<EnvSensorData> envSensorData, String ipAddress, int proxyIndex, Credentials credentials) {
		pduDescriptor = populateSystemInfo(pduDescriptor, systemData);
		pduDescriptor = populateOutletInfo(pduDescriptor, outletData);
		pduDescriptor = populateInletInfo(pduDescriptor, inletData, systemData, ipAddress, proxyIndex, credentials);
		pduDescriptor = populateEnvSensorInfo(pduDescriptor, envSensorData);
		
		return pduDescriptor;
	}

	/**
	 * Walks the descriptor's probes rather than the collected list, so a probe without collected
	 * data gets no readings and a collected sensor without a probe is ignored. Probe ordinal n
	 * reads element n-1, matching the ordinals given by addEnvSensorsToDynamicPduDescriptor even
	 * where skipped sensors leave gaps.
	 */
	private PduDescriptor populateEnvSensorInfo(PduDescriptor pduDescriptor,
			ArrayList<EnvSensorData> envSensorData) {
		ThreadLogger log = ThreadLogger.getLogger(Poller.class);
		if (log.isDebugEnabled())
			log.debug("populateEnvSensorInfo: populating environmental sensor info...");
		
		EnvironmentalProbes definedEnvProbes = pduDescriptor.getEnvironmentalProbes();
		if (definedEnvProbes == null) {
			if (log.isDebugEnabled())
				log.debug("populateEnvSensorInfo: PDU descriptor does not contain any environmental probes to be populated...");
			
			return pduDescriptor;
		}
		
		for (EnvironmentalProbe probe : definedEnvProbes.getEnvironmentalProbe()) {
			int descriptorOrdinal = probe.getOrdinal();
			if (log.isDebugEnabled())
				log.debug("populateEnvSensorInfo: processing descriptor environmental probe " + descriptorOrdinal);
			
			/* Use the element of the collected data selected
			 * by the ordinal of the sensor in the PDU descriptor, if one was collected */
			EnvSensorData probeData = (descriptorOrdinal <= envSensorData.size()) ? envSensorData.get(descriptorOrdinal - 1) : null;
			if (probeData != null) {
				// Name and label change only when the collected value is non-null; otherwise the
				// descriptor's own values stay.
				if (probeData.getSensorName() != null)
					probe.setName(probeData.getSensorName());
				if (probeData.getSensorId() != null)
					probe.setLabel(probeData.getSensorId());
				
				if (probe.getMeters() != null) {
					/* Populate temperature meter */
					if (probe.getMeters().getTemperatureMeter() != null) {
						TemperatureMeter tempMeter = probe.getMeters().getTemperatureMeter();
						// Raw temperature is in tenths of a degree, so 241 becomes 24.1. A
						// negative raw value stores no reading.
						if (probeData.getTempSensorValue() != null && probeData.getTempSensorValue() >= 0) {
							double temperature = (double)probeData.getTempSensorValue()/10;
							
							/* If Units is in fahrenheit, we need to convert to celcius before storing in reading. */
							if (probeData.getTempSensorUnit() != null && probeData.getTempSensorUnit() == 1) {
								// Example: raw 755 is 75.5, converted to 43.5 × 5 / 9 = 24.1666…,
								// then rounded to 24.2. Values in the other unit are stored
								// without this rounding.
								temperature = convertFarhenheitToCelcius(temperature);
								temperature = roundOneDecimalPlace(temperature);
							}
							

							ReadingValue rValue = new ReadingValue();
							rValue.setValue(temperature);
							tempMeter.addReadingValues(rValue);
						}
					}
					
					/* Populate humidity meter */
					if (probe.getMeters().getHumidityMeter() != null) {
						HumidityMeter humidityMeter = probe.getMeters().getHumidityMeter();
						if (probeData.getHumiditySensorValue() != null && probeData.getHumiditySensorValue() >= 0) {
							// Stored as the raw integer with no scaling, unlike temperature.
							double humidity = probeData.getHumiditySensorValue();
							
							ReadingValue rValue = new ReadingValue();
							rValue.setValue(humidity);
							humidityMeter.addReadingValues(rValue);
						}
					}
				}
			}
		}
		
		return pduDescriptor;
	}	

	/**
	 * Converts the given number from Fahrenheit to Celcius.
	 * @param fahrenheit
	 */
	private double convertFarhenheitToCelcius(double fahrenheit) {
		// Example: 75.5 gives (75.5 − 32) × 5 / 9 = 24.1666…; the result is left unrounded for the
		// caller to round.
		return (fahrenheit-32)*5/9;
	}

	/**
	 * Rounds the given fraction to one decimal place
	 * @param fraction
	 */
	private double roundOneDecimalPlace(double fraction) {
		// The pattern has no fixed decimal place, so 24.44 formats as "24.4" and 25.0 as "25".
		// DecimalFormat rounds HALF_EVEN by default. The string is parsed back with
		// Double.valueOf, so it uses US symbols, whose decimal separator is '.'.
		DecimalFormat onePlaceFormat = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US));
		return Double.valueOf(onePlaceFormat.format(fraction));
	}

	/**
	 * Fills readings only into meters the descriptor already has; a null meter is skipped, so
	 * which readings appear depends on addOutletsToDynamicPduDescriptor or the model's XML. Every
	 * matched outlet gets the label O plus its ordinal, replacing any label it had. Meters are
	 * filled in a fixed order so the active power step can read back the power factor and apparent
	 * power just stored for the same outlet.
	 */
	private PduDescriptor populateOutletInfo(PduDescriptor pduDescriptor,
			ArrayList<OutletData> outletData) {
		ThreadLogger log = ThreadLogger.getLogger(Poller.class);
		if (log.isDebugEnabled())
			log.debug("populateOutletInfo: populating outlet info...");
		
		Outlets definedOutlets = pduDescriptor.getOutlets();
		if (definedOutlets == null) {
			if (log.isDebugEnabled())
				log.debug("populateOutletInfo: PDU descriptor does not contain any outlets to be populated...");
			
			return pduDescriptor;
		}
		
		for (Outlet outlet : definedOutlets.getOutlet()) {
			if (log.isDebugEnabled())
				log.debug("populateOutletInfo: processing descriptor outlet " + outlet.getOrdinal());
			
			int descriptorOrdinal = outlet.getOrdinal();
			// An outlet ordinal is its position in the flat outletData list, which doPoll builds
			// infeed by infeed. Ordinal 1 is element 0, and the outlets of infeed 2 follow
			// directly after those of infeed 1. An outlet beyond the collected ones gets no
			// readings.
			if (descriptorOrdinal > outletData.size())
				continue;
			OutletData data = outletData.get(descriptorOrdinal-1);
			outlet.setLabel("O" + descriptorOrdinal);
			if (data.getName() != null) {
				outlet.setName(data.getName());
			}
			
			OutletMeters outletMeters = outlet.getMeters();
			
			/* Populate current meter */
			if (outletMeters.getCurrentMeter() != null) {
				if (data.getCurrent() != null && data.getCurrent() >= 0) {
					// Current is in hundredths: raw 1234 becomes 12.34.
					double current = (double)data.getCurrent()/100;
					ReadingValue rValue = new ReadingValue();
					rValue.setValue(current);
					outletMeters.getCurrentMeter().addReadingValues(rValue);
				}
			}
			
			/* Populate voltage meter */
			if (outletMeters.getVoltageMeter() != null) {
				if (data.getVoltage() != null && data.getVoltage() >= 0) {
					// Voltage is in tenths: raw 2081 becomes 208.1.
					double voltage = (double)data.getVoltage()/10;
					ReadingValue rValue = new ReadingValue();
					rValue.setValue(voltage);
					outletMeters.getVoltageMeter().addReadingValues(rValue);
				}
			}
			
			/* Populate power factor meter */
			if (outletMeters.getPowerFactorMeter() != null) {
				if (data.getPowerFactor() != null && data.getPowerFactor() >= 0) {
					// Power factor is in hundredths: raw 95 becomes 0.95.
					double powerFactor = (double)data.getPowerFactor()/100;
					ReadingValue rValue = new ReadingValue();
					rValue.setValue(powerFactor);
					outletMeters.getPowerFactorMeter().addReadingValues(rValue);
				} else {
					// If power factor is not found, set it to default value of 1.0
					ReadingValue rValue = new ReadingValue();
					// For descriptors built by addOutletsToDynamicPduDescriptor this branch is not
					// reached, because that method creates a power factor meter only when a
					// non-negative power factor was collected for the same outlet; it applies to
					// meters defined in the model's XML.
					rValue.setValue(1);
					outletMeters.getPowerFactorMeter().addReadingValues(rValue);
				}
			}
			
			/* Populate apparent power meter */
			if (outletMeters.getApparentPowerMeter() != null) {
				if (data.getApparentPower() != null && data.getApparentPower() >= 0) {
					ReadingValue rValue = new ReadingValue();
					// A collected apparent power is stored unscaled.
					rValue.setValue(data.getApparentPower());
					outletMeters.getApparentPowerMeter().addReadingValues(rValue);
				} else {
					// If apparent power is not available, calculate it using current and voltage
					if (data.getCurrent() != null && data.getCurrent() >= 0 &&
							data.getVoltage() != null && data.getVoltage() >= 0) {
						// Example: raw current 1234 and voltage 2081 give 12.34 × 208.1 =
						// 2567.954.
						double appPwr = ((double)data.getCurrent()/100)*((double)data.getVoltage()/10);
						ReadingValue rValue = new ReadingValue();
						rValue.setValue(appPwr);
						outletMeters.getApparentPowerMeter().addReadingValues(rValue);
					}
				}
			}
			
			/* Populate active power meter */
			if (outletMeters.getActivePowerMeter() != null) {
				if (data.getActivePower() != null && data.getActivePower() >= 0) {
					ReadingValue rValue = new ReadingValue();
					// A collected active power is stored unscaled.
					rValue.setValue(data.getActivePower());
					outletMeters.getActivePowerMeter().addReadingValues(rValue);
				} else {
					/* If active power is not available, we first try to calculate using apparent power and power factor */
					if (outletMeters.getApparentPowerMeter() != null &&outletMeters.getApparentPowerMeter().getReadingValuesCount() > 0 &&
							outletMeters.getPowerFactorMeter() != null && outletMeters.getPowerFactorMeter().getReadingValuesCount() > 0) {
						// Reads reading 0 of each meter, filled by the steps above. Example:
						// 2567.954 × 0.95 ≈ 2439.56.
						double appPwr = outletMeters.getApparentPowerMeter().getReadingValues(0).getValue();
						double powerFactor = outletMeters.getPowerFactorMeter().getReadingValues(0).getValue();
						double actvPower = appPwr*powerFactor;
						ReadingValue rValue = new ReadingValue();
						rValue.setValue(actvPower);
						outletMeters.getActivePowerMeter().addReadingValues(rValue);
					} else if (outletMeters.getApparentPowerMeter() != null &&
							outletMeters.getApparentPowerMeter().getReadingValuesCount() > 0) {
						/* if active power can not be calculated using apparent power and power factor, check if
						 * apparent power was found. This could be available either using a SNMP query or could have
						 * been calculated using current and voltage */
						ReadingValue rValue = new ReadingValue();
						// With apparent power but no power factor reading, the apparent power
						// itself is stored as active power, the same result as a power factor of
						// 1.
						rValue.setValue(outletMeters.getApparentPowerMeter().getReadingValues(0).getValue());
						outletMeters.getActivePowerMeter().addReadingValues(rValue);
					}
				}
			}
						
			/* Populate watt hours meter */
			if (outletMeters.getWattHoursMeter() != null) {
				if (data.getEnergy() != null && data.getEnergy() >= 0) {
					ReadingValue rValue = new ReadingValue();
					// Energy is in hundredths here: raw 12345 becomes 123.45.
					rValue.setValue((double)data.getEnergy()/100);
					outletMeters.getWattHoursMeter().addReadingValues(rValue);
				}
			}
			
			OutletSensors outletSensors = outlet.getSensors();
			// addOutletsToDynamicPduDescriptor gives every outlet an OutletSensors object, holding
			// a switch-state sensor only when a status was collected.
			SwitchStateSensor sensor = outletSensors.getSwitchStateSensor();
			if (sensor != null) {
				Integer sensorStatus = data.getStatus();
				if (sensorStatus != null) {
					// On maps to CLOSED and off to OPEN; any other status marks the sensor
					// unavailable, and a null status leaves it as it was.
					if (sensorStatus == OutletDataCollector.OUTLET_STATE_ON) {
						sensor.setState(SensorStateType.CLOSED);
					} else if (sensorStatus == OutletDataCollector.OUTLET_STATE_OFF) {
						sensor.setState(SensorStateType.OPEN);
					} else {
						sensor.setAvailable(false);
					}
				}
			}
		}
		return pduDescriptor;
	}

	/**
	 * Picks one of two layouts from the tower capabilities bitmap, the same test
	 * addInletsToDynamicPduDescriptor used to build the inlets, so both agree on whether inletData
	 * is read per pole or per inlet. Without a capabilities string nothing is written. It reads
	 * outlet readings already stored by populateOutletInfo, and in single-phase mode calls
	 * getActualOutletIndex with the poll's address, proxy index and credentials to learn each
	 * outlet's infeed.
	 */
	private PduDescriptor populateInletInfo(PduDescriptor pduDescriptor,
			InletData[] inletData, SystemData systemData,  String ipAddress, int proxyIndex, Credentials credentials) {
		ThreadLogger log = ThreadLogger.getLogger(Poller.class);
		if (log.isDebugEnabled())
			log.debug("populateInletInfo: populating inlet info...");

		if (pduDescriptor.getInlets() == null) {
			log.warn("populateInletInfo: PDU descriptor contains no inlet information, nothing to populate...");
			return pduDescriptor;
		}

		if (systemData.getTowerCapabilities() == null) {
			return pduDescriptor;
		}

		int bitMap;
		try {
			// The string is read as hexadecimal first, so "A0" gives 160. A string that does not
			// parse, such as "zz", falls back to the code of its first character, 'z' = 122.
			bitMap = Integer.parseInt(systemData.getTowerCapabilities(), 16);
		} catch (NumberFormatException nfe) {
			// If getTowerCapabilities() is not a hexdecimal number, we assume it is an ascii char that is representing the bit string
			bitMap = systemData.getTowerCapabilities().isEmpty() ? 0 : systemData.getTowerCapabilities().charAt(0);
			
			if (log.isDebugEnabled())
				log.debug("Tower Capabilities Bit String is non-hexdecimal: Setting Bitmap to ascii value" + bitMap);
		}
		
		//Case 1: 3-Phase. We need to populate 3-poles per each inlet
		if (ServertechUtils.isThreePhasePDU(bitMap)) {			
			// Outlets already counted toward an inlet's active/apparent power total
			HashSet<Integer> outletsUsedForCalculatingApparentPower = new HashSet<Integer>();
			// Both sets live outside the inlet loop, so an outlet summed into one inlet's fallback
			// total is skipped for every later inlet; the first inlet that needs the fallback
			// takes all outlet readings and later ones get 0 from it.
			HashSet<Integer> outletsUsedForCalculatingActivePower = new HashSet<Integer>();

			for (Inlet inlet : pduDescriptor.getInlets().getInlet()) {
				if (log.isDebugEnabled())
					log.debug("populateInletInfo: populating inlet " + inlet.getLabel());
				
				// In three-phase mode inletData holds one entry per pole, grouped three per inlet.
				// Inlet ordinal 2, for example, reads entries 3, 4 and 5. An inlet beyond the
				// collected infeeds gets no readings.
				int inletPoleOneIndex = (inlet.getOrdinal()-1)*3;
				int inletPoleTwoIndex = inletPoleOneIndex+1;
				int inletPoleThreeIndex = inletPoleTwoIndex+1;
				if (inletPoleThreeIndex >= inletData.length)
					continue;
				
				InletPoles poles = inlet.getPoles();
				
				//Pole1
				InletData inletPole1Data = inletData[inletPoleOneIndex];
				// Poles are taken by position 0 to 2, the order in which
				// addInletsToDynamicPduDescriptor adds poles 1 to 3.
				InletPole pole1 = poles.getPole(0);
				InletPoleMeters pole1Meters = pole1.getMeters();
				if (pole1Meters.getCurrentMeter() != null) {
					if (inletPole1Data.getCurrent() != null && inletPole1Data.getCurrent() >= 0) {
						ReadingValue rValue = new ReadingValue();
						// Same scaling as for outlets: current in hundredths, voltage in tenths.
						rValue.setValue((double)inletPole1Data.getCurrent()/100);
						pole1Meters.getCurrentMeter().addReadingValues(rValue);
					}
				}
				
				if (pole1Meters.getVoltageMeter() != null) {
					if (inletPole1Data.getVoltage() != null && inletPole1Data.getVoltage() >= 0) {
						ReadingValue rValue = new ReadingValue();
						rValue.setValue((double)inletPole1Data.getVoltage()/10);
						pole1Meters.getVoltageMeter().addReadingValues(rValue);
					}
				}
				
				//Pole2
				InletData inletPole2Data = inletData[inletPoleTwoIndex];
				InletPole pole2 = poles.getPole(1);
				InletPoleMeters pole2Meters = pole2.getMeters();
				if (pole2Meters.getCurrentMeter() != null) {
					if (inletPole2Data.getCurrent() != null && inletPole2Data.getCurrent() >= 0) {
						ReadingValue rValue = new ReadingValue();
						rValue.setValue((double)inletPole2Data.getCurrent()/100);
						pole2Meters.getCurrentMeter().addReadingValues(rValue);
					}
				}
				
				if (pole2Meters.getVoltageMeter() != null) {
					if (inletPole2Data.getVoltage() != null && inletPole2Data.getVoltage() >= 0) {
						ReadingValue rValue = new ReadingValue();
						rValue.setValue((double)inletPole2Data.getVoltage()/10);
						pole2Meters.getVoltageMeter().addReadingValues(rValue);
					}
				}				
				
				//Pole3
				InletData inletPole3Data = inletData[inletPoleThreeIndex];
				InletPole pole3 = poles.getPole(2);
				InletPoleMeters pole3Meters = pole3.getMeters();
				if (pole3Meters.getCurrentMeter() != null) {
					if (inletPole3Data.getCurrent() != null && inletPole3Data.getCurrent() >= 0) {
						ReadingValue rValue = new ReadingValue();
						rValue.setValue((double)inletPole3Data.getCurrent()/100);
						pole3Meters.getCurrentMeter().addReadingValues(rValue);
					}
				}
				
				if (pole3Meters.getVoltageMeter() != null) {
					if (inletPole3Data.getVoltage() != null && inletPole3Data.getVoltage() >= 0) {
						ReadingValue rValue = new ReadingValue();
						rValue.setValue((double)inletPole3Data.getVoltage()/10);
						pole3Meters.getVoltageMeter().addReadingValues(rValue);
					}
				}
				
				//Aggregate poles and add to inlet
				if (inlet.getMeters() != null) {
					InletMeters inletMeters = inlet.getMeters();
					if (inletMeters.getActivePowerMeter() != null) {
						// Pole values are summed unscaled when at least one pole reports active
						// power; only when none does are the outlet active readings summed
						// instead. Example: poles reporting 1200, nothing and 800 give 2000.
						double totalActivePower = 0;
						//If SNMP is giving us active power, use it
						if((inletPole1Data.getActivePower() != null && inletPole1Data.getActivePower() >= 0) ||
								(inletPole2Data.getActivePower() != null && inletPole2Data.getActivePower() >= 0) ||
								(inletPole3Data.getActivePower() != null && inletPole3Data.getActivePower() >= 0)) {
							if (inletPole1Data.getActivePower() != null && inletPole1Data.getActivePower() >= 0)
								totalActivePower += inletPole1Data.getActivePower();
							if (inletPole2Data.getActivePower() != null && inletPole2Data.getActivePower() >= 0)
								totalActivePower += inletPole2Data.getActivePower();
							if (inletPole3Data.getActivePower() != null && inletPole3Data.getActivePower() >= 0)
								totalActivePower += inletPole3Data.getActivePower();							
						}
						else
						{
							// Calculate total outlet active power
							if(pduDescriptor.getOutlets() != null) {
								for(Outlet outlet: pduDescriptor.getOutlets().getOutlet()) {
									// Add outlet active power if the outlet has not been counted yet
									if(!outletsUsedForCalculatingActivePower.contains(outlet.getOrdinal()) && outlet.getMeters() != null && outlet.getMeters().getActivePowerMeter() != null && outlet.getMeters().getActivePowerMeter().getReadingValuesCount()>0) {
										totalActivePower += outlet.getMeters().getActivePowerMeter().getReadingValues(0).getValue();
										outletsUsedForCalculatingActivePower.add(outlet.getOrdinal());
									}
								}
							}
						}

						// When nothing was added the total stays 0, which passes this check, so a
						// reading of 0 is stored.
						if (totalActivePower >= 0) {
							ReadingValue rValue = new ReadingValue();
							rValue.setValue(totalActivePower);
							inletMeters.getActivePowerMeter().addReadingValues(rValue);
						}
					}
					
					if (inletMeters.getApparentPowerMeter() != null) {
						// Same rule as for active power: the unscaled pole sum if any pole reports
						// apparent power, otherwise the outlet apparent readings not yet counted.
						double totalApparentPower = 0;
						//If SNMP is giving us apparent power, use it
						if((inletPole1Data.getApparentPower() != null && inletPole1Data.getApparentPower() >= 0) ||
								(inletPole2Data.getApparentPower() != null && inletPole2Data.getApparentPower() >= 0) ||
								(inletPole3Data.getApparentPower() != null && inletPole3Data.getApparentPower() >= 0)) {
							if (inletPole1Data.getApparentPower() != null && inletPole1Data.getApparentPower() >= 0)
								totalApparentPower += inletPole1Data.getApparentPower();
							if (inletPole2Data.getApparentPower() != null && inletPole2Data.getApparentPower() >= 0)
								totalApparentPower += inletPole2Data.getApparentPower();
							if (inletPole3Data.getApparentPower() != null && inletPole3Data.getApparentPower() >= 0)
								totalApparentPower += inletPole3Data.getApparentPower();							
						}
						else
						{
							// Calculate total outlet apparent power
							if(pduDescriptor.getOutlets() != null) {
								for(Outlet outlet: pduDescriptor.getOutlets().getOutlet()) {
									// Add outlet apparent power if the outlet has not been counted yet
									if(!outletsUsedForCalculatingApparentPower.contains(outlet.getOrdinal()) && outlet.getMeters() != null && outlet.getMeters().getApparentPowerMeter() != null && outlet.getMeters().getApparentPowerMeter().getReadingValuesCount()>0) {
										totalApparentPower += outlet.getMeters().getApparentPowerMeter().getReadingValues(0).getValue();
										outletsUsedForCalculatingApparentPower.add(outlet.getOrdinal());
									}
								}
							}
						}
						
						if (totalApparentPower >= 0) {
							ReadingValue rValue = new ReadingValue();
							rValue.setValue(totalApparentPower);
							inletMeters.getApparentPowerMeter().addReadingValues(rValue);
						}
					}

					if (inletMeters.getWattHoursMeter() != null) {
						// Poles without a non-negative energy value add nothing; when no pole has
						// one, 0 Wh is stored.
						double totalEnergyWh = 0;
						// Aggregate inlet poles energy values
						if((inletPole1Data.getEnergy() != null && inletPole1Data.getEnergy() >= 0) ) {
							totalEnergyWh += inletPole1Data.getEnergy();
						} 
						if (inletPole2Data.getEnergy() != null && inletPole2Data.getEnergy() >= 0) {
							totalEnergyWh += inletPole2Data.getEnergy();
						}
						if (inletPole3Data.getEnergy() != null && inletPole3Data.getEnergy() >= 0) {
							totalEnergyWh += inletPole3Data.getEnergy();
						}
						
						// Convert from tenths of kWh to Wh
						if(totalEnergyWh >= 0) {
							// Example: pole values 12, 15 and 13 sum to 40, which is 4.0 kWh and
							// is stored as 4000 Wh.
							totalEnergyWh  = totalEnergyWh/10;
							totalEnergyWh = totalEnergyWh * 1000;
							ReadingValue rValue = new ReadingValue();
							rValue.setValue(totalEnergyWh);
							inletMeters.getWattHoursMeter().addReadingValues(rValue);
						}
					}
				}
			}
		} else {
			/*Case 2: Single phase. We first try to search the power factor, current and voltage of
			 * the inlet from SNMP query result. We populate the inlet by first searching in this order:
			 * 1) Use the inlet's outlets to find missing inlet attribute values, if available
			 * 2) We try to calculate it using other inlet attributes values
			 * 3) If apparent power was not found via SNMP query or from outlet, we try to calculate using
			 * voltage and current that we found from SNMP query.
			 */
			for (Inlet inlet : pduDescriptor.getInlets().getInlet()) {
				if (log.isDebugEnabled())
					log.debug("populateInletInfo: populating inlet " + inlet.getLabel());
				
				// An inlet without meters gets no readings at all, its pole meters included.
				if (inlet.getMeters() == null) {
					continue;
				}
				
				// In single-phase mode each inlet ordinal maps to one inletData entry, with
				// ordinal 1 at element 0; an inlet beyond the collected infeeds has none.
				InletData inletAndPoleData = (inlet.getOrdinal() <= inletData.length) ? inletData[inlet.getOrdinal()-1] : null;
				
				if (inletAndPoleData != null) {
					// Populate power factor in inlet meter
					InletMeters inletMeters = inlet.getMeters();
					// Power factor is stored first because the active power fallback below
					// multiplies by it.
					if (inletMeters.getPowerFactorMeter() != null) {
						if (inletAndPoleData.getPowerFactor() != null && inletAndPoleData.getPowerFactor() >= 0) {
							ReadingValue rValue = new ReadingValue();
							// In hundredths, as for outlets: raw 98 becomes 0.98.
							rValue.setValue((double)inletAndPoleData.getPowerFactor()/100);
							inletMeters.getPowerFactorMeter().addReadingValues(rValue);
						}
					}
					
					// Try to populate apparent power in inlet meter
					if (inletMeters.getApparentPowerMeter() != null) {
						// Sources are tried in order: the inlet's own value, then the outlets on
						// this infeed, then current × voltage.
						if (inletAndPoleData.getApparentPower() != null && inletAndPoleData.getApparentPower() >= 0) {
							ReadingValue rValue = new ReadingValue();
							rValue.setValue(inletAndPoleData.getApparentPower());
							inletMeters.getApparentPowerMeter().addReadingValues(rValue);
						} else {
							//If apparent power is missing from inlet attributes, we first try to get it from the inlet's outlets, if they exist
							boolean isApparentPowerAvailableFromOutlets = false;
							double totalApparentPowerFromOutlets = 0;
							if(pduDescriptor.getOutlets() != null) {
								for(Outlet outlet: pduDescriptor.getOutlets().getOutlet()) {
									// Called once per outlet for every inlet, and again in the
									// active power block. An outlet counts for this inlet only
									// when the returned infeed index equals the inlet ordinal; a
									// null result or a null infeed index leaves it out.
									InfeedOutletCombo inletOutletCombo = ServertechUtils.getActualOutletIndex(ipAddress, proxyIndex, credentials, outlet.getOrdinal());
									
									if (inletOutletCombo != null &&
											inletOutletCombo.getInfeedIndex() != null &&
											inletOutletCombo.getInfeedIndex() == inlet.getOrdinal()) {
										/* If there are multiple outlets on this inlet, then we aggregate all
										 * the apparent powers of the outlets to form apparent power of the inlet. */
										if (outlet.getMeters() != null &&
												outlet.getMeters().getApparentPowerMeter() != null &&
												outlet.getMeters().getApparentPowerMeter().getReadingValuesCount() > 0) {
											totalApparentPowerFromOutlets += outlet.getMeters().getApparentPowerMeter().getReadingValues(0).getValue();
											// Set only when a matching outlet has a reading, so
											// matching outlets without readings still let the
											// current × voltage step run.
											isApparentPowerAvailableFromOutlets = true;
										}
									}
								}
							}
							
							if (isApparentPowerAvailableFromOutlets) { 
								//found apparent power on outlets, return it
								ReadingValue rValue = new ReadingValue();
								rValue.setValue(totalApparentPowerFromOutlets);
								inletMeters.getApparentPowerMeter().addReadingValues(rValue);
							} else {
								/* If apparent power couldn't be obtained from inlet and outlet query,
								 * we calculate apparent power using voltage and current from the query */
								if (inletAndPoleData.getCurrent() != null && inletAndPoleData.getCurrent() >= 0 && 
										inletAndPoleData.getVoltage() != null && inletAndPoleData.getVoltage() >= 0) {
									// Example: raw 1600 and 2080 give 16.00 × 208.0 = 3328.0.
									double appPower = ((double)inletAndPoleData.getCurrent()/100)*((double)inletAndPoleData.getVoltage()/10);
									ReadingValue rValue = new ReadingValue();
									rValue.setValue(appPower);
									inletMeters.getApparentPowerMeter().addReadingValues(rValue);
								}
							}
						}
					}
					
					// Populate active power meter
					if (inletMeters.getActivePowerMeter() != null) {
						// Order: the inlet's own value, then the outlets on this infeed, then
						// apparent power × power factor, both read back from the meters filled
						// above.
						if (inletAndPoleData.getActivePower() != null && inletAndPoleData.getActivePower() >= 0) {
							ReadingValue rValue = new ReadingValue();
							rValue.setValue(inletAndPoleData.getActivePower());
							inletMeters.getActivePowerMeter().addReadingValues(rValue);
						} else {
							// If it is not available from inlet, we check for it on the inlet's outlets
							boolean isActivePowerAvailableFromOutlets = false;
							double totalActivePowerFromOutlets = 0;
							if(pduDescriptor.getOutlets() != null) {
								for(Outlet outlet: pduDescriptor.getOutlets().getOutlet()) {
									InfeedOutletCombo inletOutletCombo = ServertechUtils.getActualOutletIndex(ipAddress, proxyIndex, credentials, outlet.getOrdinal());
									
									if (inletOutletCombo != null &&
											inletOutletCombo.getInfeedIndex() != null &&
											inletOutletCombo.getInfeedIndex() == inlet.getOrdinal()) {
										/* If there are multiple outlets on this inlet, then we aggregate all
										 * the active powers of the outlets to form active power of the inlet. */
										if (outlet.getMeters() != null && 
												outlet.getMeters().getActivePowerMeter() != null && 
												outlet.getMeters().getActivePowerMeter().getReadingValuesCount() > 0) {
											
											totalActivePowerFromOutlets += outlet.getMeters().getActivePowerMeter().getReadingValues(0).getValue();
											isActivePowerAvailableFromOutlets = true;
										}
									}
								}
							}
							
							if (isActivePowerAvailableFromOutlets) {
								// found active power on outlets, return it
								ReadingValue rValue = new ReadingValue();
								rValue.setValue(totalActivePowerFromOutlets);
								inletMeters.getActivePowerMeter().addReadingValues(rValue);
							} else {
								/* If active power was not found on outlets, we try to calculate it using
								 * apparent power and power factor. */
								if ((inletMeters.getApparentPowerMeter() != null && inletMeters.getApparentPowerMeter().getReadingValuesCount() > 0) &&
										inletMeters.getPowerFactorMeter() != null && inletMeters.getPowerFactorMeter().getReadingValuesCount() > 0) {
									// Example: 3328.0 × 0.98 = 3261.44. Without a power factor
									// reading no active power is stored here, unlike the outlet
									// path, which falls back to apparent power alone.
									double activePower = inletMeters.getApparentPowerMeter().getReadingValues(0).getValue()*inletMeters.getPowerFactorMeter().getReadingValues(0).getValue();
									ReadingValue rValue = new ReadingValue();
									rValue.setValue(activePower);
									inletMeters.getActivePowerMeter().addReadingValues(rValue);
								}
							}
						}
					}
					
					
					// Populate energy in inlet meter
					if(inletMeters.getWattHoursMeter() != null) {
						if(inletAndPoleData.getEnergy() != null && inletAndPoleData.getEnergy() >= 0) {
							// Tenths of kWh to Wh: raw 125 is 12.5 kWh and is stored as 12500.
							double energyWh = (double)inletAndPoleData.getEnergy()/10;
							energyWh = energyWh*1000;
							ReadingValue rValue = new ReadingValue();
							rValue.setValue(energyWh);
							inletMeters.getWattHoursMeter().addReadingValues(rValue);
						}
					}
					InletPoles poles = inlet.getPoles();
					if (poles != null && poles.getPoleCount() > 0) {
						// Only pole 0 receives the inlet's current and voltage; in the layout from
						// addInletsToDynamicPduDescriptor the other pole carries no meters.
						InletPole pole = poles.getPole(0);
						if (pole.getMeters() != null) {
							// Populate current meter in pole meter
							if (pole.getMeters().getCurrentMeter() != null) {
								if (inletAndPoleData.getCurrent() != null && inletAndPoleData.getCurrent() >= 0) {
									ReadingValue rValue = new ReadingValue();
									rValue.setValue((double)inletAndPoleData.getCurrent()/100);
									pole.getMeters().getCurrentMeter().addReadingValues(rValue);
								}
							}
							
							// Populate voltage meter in pole meter
							if (pole.getMeters().getVoltageMeter() != null) {
								if (inletAndPoleData.getVoltage() != null && inletAndPoleData.getVoltage() >= 0) {
									ReadingValue rValue = new ReadingValue();
									rValue.setValue((double)inletAndPoleData.getVoltage()/10);
									pole.getMeters().getVoltageMeter().addReadingValues(rValue);
								}
							}
						}
					}	
				}
			}
		}
		
		return pduDescriptor;
	}

	/**
	 * Stamps the poll time and marks the unit OK before any readings are written, then copies the
	 * system fields that were collected; null fields leave the descriptor's values. A model number
	 * replaces the unit's whole property list with a single SNMP.ModelName entry, and the
	 * capabilities bitmap sets the phase.
	 */
	private PduDescriptor populateSystemInfo(
			PduDescriptor pduDescriptor, SystemData systemData) {
		ThreadLogger log = ThreadLogger.getLogger(this.getClass());
		pduDescriptor.setPollTime(new Date());
		Unit unit = pduDescriptor.getUnit();
		unit.setOperationalStatus(OperationalStatusTypes.OK);
		if (systemData != null) {
			if (systemData.getTowerModelNumber() != null) {
				List<Property> properties = new ArrayList<Property>(1);
				Property property = new Property();
				property.setName("SNMP.ModelName");
				property.setValue(systemData.getTowerModelNumber());
				properties.add(property);
				pduDescriptor.getUnit().setProperty(properties);
			}
			if (systemData.getSysName() != null) {
				unit.setName(systemData.getSysName());
			}
			if (systemData.getSysContact() != null) {
				unit.setContact(systemData.getSysContact());
			}
			if (systemData.getSysLocation() != null) {
				unit.setLocation(systemData.getSysLocation());
			}
			if (systemData.getSystemVersion() != null) {
				unit.setFirmwareRevision(systemData.getSystemVersion());
			}
			if (systemData.getTowerCapabilities() != null) {
				int bitMap;
				try {
					// Same hexadecimal-or-first-character parse as in populateInletInfo, so the
					// phase set here agrees with the layout used there.
					bitMap = Integer.parseInt(systemData.getTowerCapabilities(), 16);
				} catch (NumberFormatException nfe) {
					// If getTowerCapabilities() is not a hexdecimal number, we assume it is an ascii char that is representing the bit string
					bitMap = systemData.getTowerCapabilities().isEmpty() ? 0 : systemData.getTowerCapabilities().charAt(0);
					
					if (log.isDebugEnabled())
						log.debug("Tower Capabilities Bit String is non-hexdecimal: Setting Bitmap to ascii value" + bitMap);
				}
				
				if (ServertechUtils.isThreePhasePDU(bitMap)) {
					unit.setPhase(PhaseType.THREE_PHASE);
				} else {
					unit.setPhase(PhaseType.SINGLE_PHASE);
				}
			}
		}
		return pduDescriptor;
	}

	/**
	 * Returns null only when no static descriptor is found. A descriptor not flagged as the
	 * default model is returned as loaded from XML, and the collected data is not used here; only
	 * the default model gets outlets, inlets and probes built from the data.
	 */
	private PduDescriptor getDynamicPduDescriptor(String modelName, SystemData systemData, InletData[] inletData, ArrayList<OutletData> outletData, ArrayList<EnvSensorData> envSensorData){
		ThreadLogger.pushPrefix(LOG4J_CATEGORY);
		try {
			ThreadLogger log = ThreadLogger.getLogger(this.getClass());
	
			if (log.isDebugEnabled())
				log.debug("getDynamicPduDescriptor: model name: " + modelName);
	
			PduDescriptor pduDescriptor = getStaticPduDescriptor(modelName);
			if (pduDescriptor == null) {
				log.error("getDynamicPduDescriptor: Failed to unmarshall static PDU descriptor XML file for model: " + modelName);
				return null;
			} else {
				log.info("getDynamicPduDescriptor: Have static PDU descriptor, manufacturer: " + pduDescriptor.getUnit().getManufacturer() + 
						", model: " + pduDescriptor.getUnit().getModel());
			}
			
			if (log.isDebugEnabled())
				log.debug("getDynamicPduDescriptor: successfully generated base pdu descriptor...");
	
			if(!pduDescriptor.getUnit().isIsDefaultModel()) {
				return pduDescriptor;
			}
			if (log.isInfoEnabled()) {
				log.info("getDynamicPduDescriptor: Have static PDU descriptor, manufacturer: " + pduDescriptor.getUnit().getManufacturer() + 
						", model: " + pduDescriptor.getUnit().getModel());
				if (log.isDebugEnabled())
					log.debug("getDynamicPduDescriptor: successfully generated base pdu descriptor...");	
			}
			
			if (log.isDebugEnabled())
				log.debug("getDynamicPduDescriptor: adding outlets to dynamic PDU descriptor...");
			// Outlets go first because addInletsToDynamicPduDescriptor checks these outlet meters
			// when deciding whether an inlet gets power meters.
			pduDescriptor = addOutletsToDynamicPduDescriptor(pduDescriptor, outletData);
			
			if (log.isDebugEnabled())
				log.debug("getDynamicPduDescriptor: adding inlets to dynamic PDU descriptor...");
			pduDescriptor = addInletsToDynamicPduDescriptor(pduDescriptor, inletData, systemData);
			
			if (log.isDebugEnabled())
				log.debug("getDynamicPduDescriptor: adding environmental sensors to dynamic PDU descriptor...");
			pduDescriptor = addEnvSensorsToDynamicPduDescriptor(pduDescriptor, envSensorData);
			
			// Nothing above sets the phase, so it is whatever the default XML holds; when that is
			// null the factory derives it from the inlets just added. populateSystemInfo later
			// overwrites it whenever a capabilities string was collected.
			if (pduDescriptor.getUnit().getPhase() == null)
				pduDescriptor.getUnit().setPhase(AbstractPduDescriptorFactory.getInstance().determinePhaseTypeFromInletInfo(pduDescriptor));
	
			return pduDescriptor;
		} finally {
			ThreadLogger.popPrefix();
		}
	}

	/**
	 * Builds a probe for each collected sensor whose status is 0, with ordinal equal to list
	 * position + 1 so populateEnvSensorInfo finds its data by index; skipped sensors leave gaps,
	 * so if element 0 is skipped the first probe has ordinal 2. Temperature meters get 1 decimal
	 * digit and humidity meters 0. The descriptor's probes are replaced only when at least one
	 * probe was built.
	 */
	private PduDescriptor addEnvSensorsToDynamicPduDescriptor(PduDescriptor pduDescriptor, ArrayList<EnvSensorData> envSensorData) {
		ThreadLogger log = ThreadLogger.getLogger(this.getClass());
		if (envSensorData == null || envSensorData.size() == 0) {
			log.info("addEnvSensorsToDynamicPduDescriptor: No collected environmental sensor data to add");
			return pduDescriptor;
		}
		
		EnvironmentalProbes probes = new EnvironmentalProbes();
		for (int i = 0; i < envSensorData.size(); i++) {
			if (log.isDebugEnabled())
				log.debug("addEnvSensorsToDynamicPduDescriptor: Adding environmental sensor " + envSensorData.get(i).getSensorId());
			
			if (envSensorData.get(i).getSensorStatus() == null || envSensorData.get(i).getSensorStatus() != 0) {
				if (log.isDebugEnabled())
					log.debug("addEnvSensorsToDynamicPduDescriptor: status of environmental sensor " + envSensorData.get(i).getSensorId() +
							" is either null or not 0 (found)");
				continue;
			}
				
			
			EnvironmentalProbe probe = new EnvironmentalProbe();
			probe.setOrdinal(i+1);
			EnvironmentalProbeMeters probeMeters = new EnvironmentalProbeMeters();
			
			// A temperature status of null or 1 gives no temperature meter, any other value adds
			// one, and the probe is still added when it ends up with neither meter.
			if (envSensorData.get(i).getTempSensorStatus() == null ||
					envSensorData.get(i).getTempSensorStatus() == 1) {
				if (log.isDebugEnabled())
					log.debug("addEnvSensorsToDynamicPduDescriptor: status of temperature sensor on environmental probe " + envSensorData.get(i).getSensorId() +
							" is either null or 1(notFound). Not adding a temperature meter for it.");
			} else {
				probeMeters.setTemperatureMeter(createTemperatureMeter(1));
			}
			
			if (envSensorData.get(i).getHumiditySensorStatus() == null ||
					envSensorData.get(i).getHumiditySensorStatus() == 1) {
				if (log.isDebugEnabled())
					log.debug("addEnvSensorsToDynamicPduDescriptor: status of humidity sensor on environmental probe " + envSensorData.get(i).getSensorId() +
							" is either null or 1(notFound). Not adding a humidity meter for it.");
			} else {
				probeMeters.setHumidityMeter(createHumidityMeter(0));
			}
			
			probe.setMeters(probeMeters);
			probes.addEnvironmentalProbe(probe);	
		}
		
		if (probes.getEnvironmentalProbeCount() > 0) {
			pduDescriptor.setEnvironmentalProbes(probes);
		}
		
		return pduDescriptor;
	}

	/**
	 * Replaces the descriptor's outlets with one outlet per collected entry, ordinals 1 to n in
	 * list order, and creates a meter only where populateOutletInfo has data to fill or derive it.
	 */
	private PduDescriptor addOutletsToDynamicPduDescriptor(PduDescriptor pduDescriptor, ArrayList<OutletData> outletData) {
		ThreadLogger log = ThreadLogger.getLogger(this.getClass());
		if (outletData == null || outletData.size() == 0) {
			log.info("addOutletsToDynamicPduDescriptor: No collected outlet info to add, skipping...");
			return pduDescriptor;
		}
		
		Outlets outlets = new Outlets();
		for (int i = 0; i < outletData.size(); i++) {
			if (log.isDebugEnabled())
				log.debug("addOutletsToDynamicPduDescriptor: Adding outlet " + outletData.get(i).getId());
			
			OutletData data = outletData.get(i);
			Outlet outlet = new Outlet();
			OutletMeters outletMeters = new OutletMeters();
			outlet.setOrdinal(i+1);
			outlet.setType(OutletType.UNKNOWN);
			
			if (data.getCurrent() != null && data.getCurrent() >= 0) {
				CurrentMeter cMeter = createCurrentMeter(2);
				outletMeters.setCurrentMeter(cMeter);
			}
			
			if (data.getVoltage() != null && data.getVoltage() >= 0) {
				VoltageMeter vMeter = createVoltageMeter(2);
				outletMeters.setVoltageMeter(vMeter);
			}
			
			// Active power also gets a meter when both current and voltage are present, because
			// populateOutletInfo can then derive apparent power and copy or scale it into active
			// power.
			if (((data.getActivePower() != null && data.getActivePower() >= 0) ||
				((data.getCurrent() != null && data.getCurrent() >= 0) && (data.getVoltage() != null && data.getVoltage() >= 0)))) {
				ActivePowerMeter actvPwrMeter = createActivePowerMeter(2);
				outletMeters.setActivePowerMeter(actvPwrMeter);
			}
			
			if (((data.getApparentPower() != null && data.getApparentPower() >= 0) ||
				((data.getCurrent() != null && data.getCurrent() >= 0) && (data.getVoltage() != null && data.getVoltage() >= 0)))) {
				ApparentPowerMeter appPwrMeter = createApparentPowerMeter(2);
				outletMeters.setApparentPowerMeter(appPwrMeter);
			}
			
			if (data.getPowerFactor() != null && data.getPowerFactor() >= 0) {
				PowerFactorMeter pfMeter = createPowerFactorMeter(2);
				outletMeters.setPowerFactorMeter(pfMeter);
			}
			
			if (data.getEnergy() != null && data.getEnergy() >= 0) {
				WattHoursMeter whMeter = createWattHoursMeter(2);
				outletMeters.setWattHoursMeter(whMeter);
			}
			
			outlet.setMeters(outletMeters);
			
			OutletSensors outletSensors = new OutletSensors();
			// A switch-state sensor is added only when a status was collected; it starts available
			// and populateOutletInfo marks it unavailable for an unrecognized state.
			if (data.getStatus() != null) {
				SwitchStateSensor sensor = new SwitchStateSensor();
				sensor.setAvailable(true);
				outletSensors.setSwitchStateSensor(sensor);
			}
			outlet.setSensors(outletSensors);
			outlets.addOutlet(outlet);
		}
		pduDescriptor.setOutlets(outlets);
		return pduDescriptor;
	}

	/**
	 * Replaces the inlets with a layout chosen by the capabilities bitmap: three InletData entries
	 * per inlet in three-phase mode, one per inlet in single-phase mode. With no inlet data or no
	 * capabilities string the descriptor's inlets stay as loaded, and populateInletInfo then
	 * writes nothing either for lack of capabilities.
	 */
	private PduDescriptor addInletsToDynamicPduDescriptor(PduDescriptor pduDescriptor, InletData[] inletData, SystemData systemData) {
		ThreadLogger log = ThreadLogger.getLogger(this.getClass());
		if (inletData == null || inletData.length == 0) {
			log.info("addInletsToDynamicPduDescriptor: No collected inlet info to add, skipping...");
			return pduDescriptor;
		}
		
		if (systemData.getTowerCapabilities() == null) {
			log.warn("addInletsToDynamicPduDescriptor: Unable to determine the phase. Not adding any inlets");
			return pduDescriptor;
		}
		
		int bitMap;
		try {
			// Same parse as at the other two call sites; all three must stay identical so building
			// and populating take the same branch.
			bitMap = Integer.parseInt(systemData.getTowerCapabilities(), 16);
		} catch (NumberFormatException nfe) {
			// If getTowerCapabilities() is not a hexdecimal number, we assume it is an ascii char that is representing the bit string
			bitMap = systemData.getTowerCapabilities().isEmpty() ? 0 : systemData.getTowerCapabilities().charAt(0);
			
			if (log.isDebugEnabled())
				log.debug("Tower Capabilities Bit String is non-hexdecimal: Setting Bitmap to ascii value" + bitMap);
		}
		Inlets inlets = new Inlets();
		if (ServertechUtils.isThreePhasePDU(bitMap)) {
			// Three-phase infeeds are counted per pole, so the inlet count is the number of
			// collected infeeds (one when the count is unknown) divided by 3. For example, 6
			// infeeds give 2 inlets, and integer division drops any remainder, so 7 also gives 2.
			int numInlets = inletData.length/3;
			for (int i = 0; i < numInlets; i++) {
				Inlet inlet = new Inlet();
				// Inlet i is built from entries 3i, 3i+1 and 3i+2, computed just below.
				inlet.setOrdinal(i+1);
				// Labelled with the id of the inlet's own first pole
				if (inletData[i*3].getId() != null) {
					inlet.setLabel(inletData[i*3].getId());
				} else {
					inlet.setLabel("I" + (1+i));
				}
				inlet.setType(InletType.UNKNOWN);
				
				int firstInletPoleIndex = i*3;
				int secondInletPoleIndex = firstInletPoleIndex+1;
				int thirdInletPoleIndex = secondInletPoleIndex+1;
				
				InletMeters inletMeters = new InletMeters();
				/* For each inlet, search through the inlet's poles to see if any
				 * of the poles have active power and if they do, add an active power meter
				 * at the inlet level */
				if ((inletData[firstInletPoleIndex].getActivePower() != null && inletData[firstInletPoleIndex].getActivePower() >= 0) ||
						(inletData[secondInletPoleIndex].getActivePower() != null && inletData[secondInletPoleIndex].getActivePower() >= 0) ||
						(inletData[thirdInletPoleIndex].getActivePower() != null && inletData[thirdInletPoleIndex].getActivePower() >= 0)) {
					inletMeters.setActivePowerMeter(createActivePowerMeter(2));
				} else {
					/* If active power was not found via SNMP query, check if it is available at Outlet level. */
					Outlets outlets = pduDescriptor.getOutlets();
					// Checks every outlet in the descriptor, not only those on this inlet, and
					// stops at the first one with an active power meter.
					if (outlets != null && outlets.getOutletCount() > 0) {
						boolean foundActivePowerMeterOnOutlet = false; 
						Iterator<Outlet> outletIterator = outlets.iterateOutlet();
						while (outletIterator != null && outletIterator.hasNext() && !foundActivePowerMeterOnOutlet) {
							Outlet outlet = outletIterator.next();
							if (outlet.getMeters() != null &&
									outlet.getMeters().getActivePowerMeter() != null) {
								inletMeters.setActivePowerMeter(createActivePowerMeter(2));
								foundActivePowerMeterOnOutlet = true;
							}
						}
					}
				}
				
				/* For each inlet, search through the inlet's poles to see if any
				 * of the poles have apparent power and if they do, add an apparent power meter
				 * at the inlet level */
				if ((inletData[firstInletPoleIndex].getApparentPower() != null && inletData[firstInletPoleIndex].getApparentPower() >= 0) ||
						(inletData[secondInletPoleIndex].getApparentPower() != null && inletData[secondInletPoleIndex].getApparentPower() >= 0) ||
						(inletData[thirdInletPoleIndex].getApparentPower() != null && inletData[thirdInletPoleIndex].getApparentPower() >= 0)) {
					inletMeters.setApparentPowerMeter(createApparentPowerMeter(2));
				} else {
					/* If apparent power was not found via SNMP query, check if it is available at Outlet level. */
					Outlets outlets = pduDescriptor.getOutlets();
					if (outlets != null && outlets.getOutletCount() > 0) {
						boolean foundApparentPowerMeterOnOutlet = false;
						Iterator<Outlet> outletIterator = outlets.iterateOutlet();
						while (outletIterator != null && outletIterator.hasNext() && !foundApparentPowerMeterOnOutlet) {
							Outlet outlet = outletIterator.next();
							if (outlet.getMeters() != null &&
									outlet.getMeters().getApparentPowerMeter() != null) {
								inletMeters.setApparentPowerMeter(createApparentPowerMeter(2));
								foundApparentPowerMeterOnOutlet = true;
							}
						}
					}
				}
				
				// check if any of the poles has an energy rating. If it does, create an energy meter at inlet level
				if ((inletData[firstInletPoleIndex].getEnergy() != null && inletData[firstInletPoleIndex].getEnergy() >= 0) ||
						(inletData[secondInletPoleIndex].getEnergy() != null && inletData[secondInletPoleIndex].getEnergy() >= 0) ||
						(inletData[thirdInletPoleIndex].getEnergy() != null && inletData[thirdInletPoleIndex].getEnergy() >= 0)) {
					// The inlet watt-hours meter exists when any of the three poles reports
					// energy, matching the pole sum in populateInletInfo.
					inletMeters.setWattHoursMeter(createWattHoursMeter(2));
				}
				inlet.setMeters(inletMeters);
				
				InletPoles poles = new InletPoles();
				
				// Poles are added in the order 1, 2, 3, which populateInletInfo relies on when it
				// reads poles 0 to 2 by position.
				InletPole pole1 = PduDescriptorHelper.createInletPole(1);
				InletPoleMeters pole1Meters = new InletPoleMeters();
				if (inletData[firstInletPoleIndex].getCurrent() != null && inletData[firstInletPoleIndex].getCurrent() >= 0) {
					pole1Meters.setCurrentMeter(createCurrentMeter(2));
				}
				if (inletData[firstInletPoleIndex].getVoltage() != null && inletData[firstInletPoleIndex].getVoltage() >= 0) {
					pole1Meters.setVoltageMeter(createVoltageMeter(2));
				}
				pole1.setMeters(pole1Meters);
				poles.addPole(pole1);
				
				InletPole pole2 = PduDescriptorHelper.createInletPole(2);
				InletPoleMeters pole2Meters = new InletPoleMeters();
				if (inletData[secondInletPoleIndex].getCurrent() != null && inletData[secondInletPoleIndex].getCurrent() >= 0) {
					pole2Meters.setCurrentMeter(createCurrentMeter(2));
				}
				if (inletData[secondInletPoleIndex].getVoltage() != null && inletData[secondInletPoleIndex].getVoltage() >= 0) {
					pole2Meters.setVoltageMeter(createVoltageMeter(2));
				}
				pole2.setMeters(pole2Meters);
				poles.addPole(pole2);
				
				InletPole pole3 = PduDescriptorHelper.createInletPole(3);
				InletPoleMeters pole3Meters = new InletPoleMeters();
				if (inletData[thirdInletPoleIndex].getCurrent() != null && inletData[thirdInletPoleIndex].getCurrent() >= 0) {
					pole3Meters.setCurrentMeter(createCurrentMeter(2));
				}
				if (inletData[thirdInletPoleIndex].getVoltage() != null && inletData[thirdInletPoleIndex].getVoltage() >= 0) {
					pole3Meters.setVoltageMeter(createVoltageMeter(2));
				}
				pole3.setMeters(pole3Meters);
				poles.addPole(pole3);
				
				// A fourth pole with index 4 is added without meters, so it never receives
				// readings.
				InletPole poleGnd = PduDescriptorHelper.createInletPole(4);
				poles.addPole(poleGnd);
					
				inlet.setPoles(poles);
				inlets.addInlet(inlet);
			}
		} else {
			// Single-phase: one inlet per InletData entry with ordinal i+1, so populateInletInfo
			// reads inletData[ordinal-1].
			for (int i = 0; i < inletData.length; i++) {
				Inlet inlet = new Inlet();
				inlet.setOrdinal(i+1);
				if (inletData[i].getId() != null) {
					inlet.setLabel(inletData[i].getId());
				} else {
					inlet.setLabel("I" + (1+i));
				}
				inlet.setType(InletType.UNKNOWN);
				InletMeters inletMeters = new InletMeters();
				// If the inlet reports a power factor, create an inlet power factor meter
				if (inletData[i].getPowerFactor() != null && inletData[i].getPowerFactor() >= 0) {
					inletMeters.setPowerFactorMeter(createPowerFactorMeter(2));
				}
				
				// If the inlet reports apparent power, create an apparent power meter at inlet level
				if (inletData[i].getApparentPower() != null && inletData[i].getApparentPower() >= 0) {
					inletMeters.setApparentPowerMeter(createApparentPowerMeter(2));
				} else {
					/* If apparent power was not found via SNMP query, check if it is available at Outlet level. */
					Outlets outlets = pduDescriptor.getOutlets();
					// Meter sources in order: the reported value, then any outlet in the
					// descriptor with an apparent power meter, then current and voltage both
					// present.
					boolean foundApparentPowerMeterOnOutlet = false;
					if (outlets != null && outlets.getOutletCount() > 0) {
						Iterator<Outlet> outletIterator = outlets.iterateOutlet();
						while (outletIterator != null && outletIterator.hasNext() && !foundApparentPowerMeterOnOutlet) {
							Outlet outlet = outletIterator.next();
							if (outlet.getMeters() != null &&
									outlet.getMeters().getApparentPowerMeter() != null) {
								inletMeters.setApparentPowerMeter(createApparentPowerMeter(2));
								foundApparentPowerMeterOnOutlet = true;
							}
						}
					}
					
					if (!foundApparentPowerMeterOnOutlet && inletData[i].getCurrent() != null && inletData[i].getCurrent() >= 0 &&
							inletData[i].getVoltage() != null && inletData[i].getVoltage() >= 0) { //we can calculate apparent power using current and voltage
						inletMeters.setApparentPowerMeter(createApparentPowerMeter(2));
					}
				}
				
				// If the inlet reports active power, create an active power meter at inlet level
				if (inletData[i].getActivePower() != null && inletData[i].getActivePower() >= 0) {
					inletMeters.setActivePowerMeter(createActivePowerMeter(2));
				} else {
					/* If active power was not found via SNMP query, check if it is available at Outlet level. */
					Outlets outlets = pduDescriptor.getOutlets();
					boolean foundActivePowerMeterOnOutlet = false;
					if (outlets != null && outlets.getOutletCount() > 0) {
						Iterator<Outlet> outletIterator = outlets.iterateOutlet();
						while (outletIterator != null && outletIterator.hasNext() && !foundActivePowerMeterOnOutlet) {
							Outlet outlet = outletIterator.next();
							if (outlet.getMeters() != null &&
									outlet.getMeters().getActivePowerMeter() != null) {
								inletMeters.setActivePowerMeter(createActivePowerMeter(2));
								foundActivePowerMeterOnOutlet = true;
							}
						}
					}
					
					// Relies on the apparent power and power factor meters decided above, so those
					// blocks must stay before this one.
					if (!foundActivePowerMeterOnOutlet && inletMeters.getApparentPowerMeter() != null && inletMeters.getPowerFactorMeter() != null) {
						/* we can calculate active power using power factor and apparent power.
						 * We checked apparent power and power factor above and if it was found
						 * we would have added respective meters */
						inletMeters.setActivePowerMeter(createActivePowerMeter(2));
					}	
				}
				
				// If the inlet reports energy, create an energy meter at inlet level
				if (inletData[i].getEnergy() != null && inletData[i].getEnergy() >= 0) {
					inletMeters.setWattHoursMeter(createWattHoursMeter(2));
				}
				inlet.setMeters(inletMeters);
				
				InletPoles poles = new InletPoles();
				
				InletPole pole1 = PduDescriptorHelper.createInletPole(1);
				InletPoleMeters pole1Meters = new InletPoleMeters();
				if (inletData[i].getCurrent() != null && inletData[i].getCurrent() >= 0) {
					pole1Meters.setCurrentMeter(createCurrentMeter(2));
				}
				if (inletData[i].getVoltage() != null && inletData[i].getVoltage() >= 0) {
					pole1Meters.setVoltageMeter(createVoltageMeter(2));
				}
				pole1.setMeters(pole1Meters);
				poles.addPole(pole1);
				
				// Pole 4 is added without meters, as in the three-phase layout.
				InletPole poleGnd = PduDescriptorHelper.createInletPole(4);
				poles.addPole(poleGnd);
				
				inlet.setPoles(poles);
				inlets.addInlet(inlet);
			}
		}
		
		pduDescriptor.setInlets(inlets);
		return pduDescriptor;
	}
	
	/**
	 * Each create method returns a new meter marked available with the given decimal digits and no
	 * readings; callers pass 2 for every electrical meter.
	 */
	private CurrentMeter createCurrentMeter(int decimalDigits) {
		CurrentMeter currentMeter = new CurrentMeter();
		currentMeter.setAvailable(true);
		currentMeter.setDecimalDigits(decimalDigits);
		return currentMeter;
	}
	
	private VoltageMeter createVoltageMeter(int decimalDigits) {
		VoltageMeter voltageMeter = new VoltageMeter();
		voltageMeter.setAvailable(true);
		voltageMeter.setDecimalDigits(decimalDigits);
		return voltageMeter;
	}
	
	private ActivePowerMeter createActivePowerMeter(int decimalDigits) {
		ActivePowerMeter actvPwrMeter = new ActivePowerMeter();
		actvPwrMeter.setAvailable(true);
		actvPwrMeter.setDecimalDigits(decimalDigits);
		return actvPwrMeter;
	}
	
	private ApparentPowerMeter createApparentPowerMeter(int decimalDigits) {
		ApparentPowerMeter appPwrMeter = new ApparentPowerMeter();
		appPwrMeter.setAvailable(true);
		appPwrMeter.setDecimalDigits(decimalDigits);
		return appPwrMeter;
	}
	
	private PowerFactorMeter createPowerFactorMeter(int decimalDigits) {
		PowerFactorMeter pfMeter = new PowerFactorMeter();
		pfMeter.setAvailable(true);
		pfMeter.setDecimalDigits(decimalDigits);
		return pfMeter;
	}
	
	private WattHoursMeter createWattHoursMeter(int decimalDigits) {
		WattHoursMeter whMeter = new WattHoursMeter();
		whMeter.setAvailable(true);
		whMeter.setDecimalDigits(decimalDigits);
		return whMeter;
	}
	
	/**
	 * Called with 0 decimal digits for probe humidity.
	 */
	private HumidityMeter createHumidityMeter(int decimalDigits) {
		HumidityMeter humidityMeter = new HumidityMeter();
		humidityMeter.setAvailable(true);
		humidityMeter.setDecimalDigits(decimalDigits);
		return humidityMeter;
	}
	
	/**
	 * Called with 1 decimal digit for probe temperature.
	 */
	private TemperatureMeter createTemperatureMeter(int decimalDigits) {
		TemperatureMeter tempMeter = new TemperatureMeter();
		tempMeter.setAvailable(true);
		tempMeter.setDecimalDigits(decimalDigits);
		return tempMeter;
	}

	/**
	 * Readings-only polls are not supported by this plugin.
	 */
	public PollResults doReadingsOnlyPoll(Identity identity) {
		ThreadLogger log = ThreadLogger.getLogger(Poller.class);

		log.error("Plugin does not support 'readings-only' polls");
		// The result is null, not a PollResults carrying a failure status.
		return null;
	}
	
	/**
	 * Return a pduDescriptor from the xml cache
	 *
	 * @param modelName
	 */
	public PduDescriptor getStaticPduDescriptor(String modelName) {
		// Lookup order: the factory cache under modelName, then the model's own XML resource, then
		// the default XML. Whichever stream is found is stored in the cache under the requested
		// modelName, so a model served by the default XML is found in the cache directly next
		// time.
		ThreadLogger.pushPrefix(LOG4J_CATEGORY);
		try {
			ThreadLogger log = ThreadLogger.getLogger(this.getClass());
		    
		    PduDescriptorFactory descriptorFactory = AbstractPduDescriptorFactory.getInstance();
	        // A cache hit skips the resource lookup entirely, including the default-descriptor
	        // warning.
	        PduDescriptor descriptor = descriptorFactory.getCachedStaticPduDescriptor(modelName);
	        if (descriptor == null) {
	            InputStream inputStream = this.getClass().getClassLoader().getResourceAsStream("pduDescriptors/" + modelName + ".xml");
	            if (inputStream == null) {
	                log.info("Plugin does not contain a PDU descriptor XML document for model " + modelName + ", checking for default descriptor");
	                inputStream = this.getClass().getClassLoader().getResourceAsStream("pduDescriptors/"+PDU_DEFAULT_MODEL_NAME+".xml");
	                if (inputStream == null) {
	                    log.error("Plugin does not contain a PDU descriptor XML document for model "+PDU_DEFAULT_MODEL_NAME);
	                }
	                else{
	                    log.warn("Using default PDU descriptor for PDU model " + modelName);
	                }
	            }
	            if (inputStream != null) {
	                descriptor = AbstractPduDescriptorFactory.getInstance().updateStaticPduDescriptorCacheFromStream(modelName, inputStream);
	            }
	        }
	        // A default-model descriptor takes the requested model name, so the unit reports the
	        // polled model rather than the default name; getDynamicPduDescriptor tests the same
	        // isIsDefaultModel flag to decide whether to build the layout from data.
	        if(descriptor != null && descriptor.getUnit().isIsDefaultModel()) {
	            descriptor.getUnit().setModel(modelName);
	        }
	        return descriptor;
		} finally {
			ThreadLogger.popPrefix();
		}
	}
}
