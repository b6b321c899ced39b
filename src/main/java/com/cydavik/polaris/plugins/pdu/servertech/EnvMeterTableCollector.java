/*
 * Reads the environmental sensor table from a remote SNMP agent and turns each returned row into
 * an EnvMeterEntry. The constructor takes the SNMP session from the Activator's session manager
 * and wraps it in SnmpUtils. collect then asks SnmpUtils for every row of five columns, walks each
 * row's variable bindings, and routes each one to a field by matching its OID against the column
 * prefixes. The raw temperature is held back until the same row's scale column is read, because
 * the stored value is converted according to that scale.
 */
package com.cydavik.polaris.plugins.pdu.servertech;

import com.cydavik.ccnoc.common.java.ThreadLogger;
import com.cydavik.polaris.plugins.pdu.api.data.Credentials;
import com.cydavik.polaris.plugins.pdu.api.utils.SnmpUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.snmp4j.Snmp;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

/**
 * This class collects the SNMP environmental meter table and returns the result
 */
class EnvMeterTableCollector {

    // Define the OID for the Environmental Meter Table
    private static final OID sensorIdOID    
        = new OID(new int[] {1, 3, 6, 1, 4, 1, 1718, 3, 2, 5, 1, 2});

    private static final OID sensorNameOID    
        = new OID(new int[] {1, 3, 6, 1, 4, 1, 1718, 3, 2, 5, 1, 3});
        
    private static final OID sensorTempValueOID
        = new OID(new int[] {1, 3, 6, 1, 4, 1, 1718, 3, 2, 5, 1, 6});
            
    private static final OID sensorHumidityValueOID
        = new OID(new int[] {1, 3, 6, 1, 4, 1, 1718, 3, 2, 5, 1, 10});
    
    private static final OID sensorTempHumidityScaleOID
        = new OID(new int[] {1, 3, 6, 1, 4, 1, 1718, 3, 2, 5, 1, 13});
    
    // Define the corresponding varbinds
    private static final VariableBinding  sensorIDVb
        = new VariableBinding(sensorIdOID); 

    /**
     * Each of these bindings is used only for its OID. That OID is the prefix that routes an
     * incoming binding to a field in collect.
     */
    private static final VariableBinding  sensorNameVb
        = new VariableBinding(sensorNameOID); 
        
    private static final VariableBinding  sensorTempValueVb
        = new VariableBinding(sensorTempValueOID); 
    
    private static final VariableBinding  sensorHumidityValueVb
            = new VariableBinding(sensorHumidityValueOID);
    
    private static final VariableBinding  sensorTempHumidityScaleVb
            = new VariableBinding(sensorTempHumidityScaleOID);

    private static final boolean FORCE_SNMPv1 = true;
    
    // An SNMP Session for generating requests
    private Snmp m_snmpSession = null;
    
    // Generates and sends requests using the SNMP Session.
    private SnmpUtils m_snmpUtils = null;
    
    public EnvMeterTableCollector() {

        // Requires the Activator singleton to hold a session manager before any collector is
        // built. The session is obtained from it rather than opened here.
        m_snmpSession = Activator.getInstance().getSnmpSessionManager().getSnmpSession();

        m_snmpUtils = new SnmpUtils(m_snmpSession);
    }

    /**
     * This method collects the EnvMeter data from the remote agent
     */
    public List<EnvMeterEntry> collect(String ipAddress, Credentials credentials) {
        ThreadLogger log = ThreadLogger.getLogger(getClass());
        
        List<EnvMeterEntry> envMeters = new ArrayList<EnvMeterEntry>();
        
        // Collect the rows: ID, Name, TempValue, HumidityValue, TempHumidityScale
        // We are forcing this request to generate an SNMP v1 request.
        OID[] columnOids = new OID[] { sensorIdOID, sensorNameOID, sensorTempValueOID, sensorHumidityValueOID,  sensorTempHumidityScaleOID };
        // Each array in vbRows is one table row with the bindings for the requested columns. The
        // conversion below needs a row's temperature binding to be met before its scale binding,
        // which is the order columnOids lists them.
        List<VariableBinding[]> vbRows = m_snmpUtils.collectTabularDataAllRows(
                ipAddress, credentials, columnOids, FORCE_SNMPv1);
        
        // One timestamp, taken after the request returns, is shared by every entry built in this
        // call.
        Date collectionTime = new Date(System.currentTimeMillis());
        
        if (vbRows.size() > 0) {
            
            if (log.isDebugEnabled()) log.debug("collect: creating EnvMeter objects:  Number of Rows" + vbRows.size());
            
            Iterator<VariableBinding[]> iter = vbRows.iterator();
            // Ordinals number the rows from 1 in the order SnmpUtils returned them.
            int meterIndex = 1;
            // Overwritten by each row's scale column and compared only right after being read, so
            // a value left from an earlier row has no effect.
            int scale = -1;
            // Holds the row's raw temperature until its scale column arrives. It is cleared at the
            // start of each row, so a row without a temperature does not scale the previous one.
            double temp = 0;
            
            while (iter.hasNext()) {
                
                VariableBinding[] varBinds = iter.next();
                temp = 0;
                EnvMeterEntry envMeter = new EnvMeterEntry();
                envMeter.setReadingTime(collectionTime);
                envMeter.setOrdinal(meterIndex);
                // The entry is added before its bindings are read. A row whose bindings are all
                // skipped still yields an entry with its ordinal and time set and every other
                // field at its default.
                envMeters.add(envMeter);
                
                for (VariableBinding varbind : varBinds) {
                    
                    // Null, exception-state, OID-less and value-less bindings are logged and
                    // skipped. The rest of the row is still processed.
                    if (null == varbind) {
                        log.info("collect: skipping NULL varbind...");
                    } else if (varbind.isException()) {
                        log.info("collect: skipping varbind in EXCEPTION state...");
                    } else if (null == varbind.getOid()) {
                        log.error("collect: variable binding missing oid!!!");
                    } else if (null == varbind.getVariable()) {
                        log.error("collect: variable binding for oid " 
                                + varbind.getOid() + " missing variable!!!");
                    } 
                    
                    else {
                        
                        if (log.isDebugEnabled())  log.debug("varbind: " + varbind.toString());
                    
                        if (varbind.getOid().startsWith(sensorIDVb.getOid()) ) {
                            envMeter.setIdentifier(varbind.getVariable().toString());
                            if (log.isDebugEnabled()) log.debug("collect: identifier=" + envMeter.getIdentifier());
                        }
                        else if (varbind.getOid().startsWith(sensorNameVb.getOid()) ) {
                            envMeter.setName(varbind.getVariable().toString());
                            if (log.isDebugEnabled()) log.debug("collect: name=" + envMeter.getName());
                        }
                        else if (varbind.getOid().startsWith(sensorTempValueVb.getOid()) ) {
                            // The raw integer is stored only when the scale column arrives.
                            temp = varbind.getVariable().toInt();
                        }
                        else if (varbind.getOid().startsWith(sensorHumidityValueVb.getOid()) ) {
                            // Humidity is stored as the raw integer, with no scaling applied.
                            envMeter.setHumidity(varbind.getVariable().toInt());
                            if (log.isDebugEnabled()) log.debug("collect: Humidity Value =" + envMeter.getHumidity());
                        }                        
                        else if (varbind.getOid().startsWith(sensorTempHumidityScaleVb.getOid()) ) {
                            scale = varbind.getVariable().toInt();
                            // Scale 1 treats the raw value as tenths of a degree Fahrenheit and
                            // stores Celsius truncated to one decimal. For example, raw 800 gives
                            // 80.0, then 5/9 × 48.0 = 26.67, then (int)266.67 = 266, stored as
                            // 26.6.
                            if ((1 == scale) && (0 < temp)) {
                                temp = 5.0/9.0 * ((temp/10) - 32.0);
                                int singleVal = (int)(temp * 10);
                                temp = singleVal / 10.0;
                                envMeter.setTemp(temp);                                
                            } else if ((0 == scale) && (0 < temp)) {
                                temp = temp/10.0;
                                envMeter.setTemp(temp);                                                           
                            }
                            if (log.isDebugEnabled()) log.debug("collect: TempValue =" + envMeter.getTemp());
                        }
                                              
                        else {
                            if (log.isDebugEnabled()) log.debug("unknown object identifier " + varbind.toString());
                        }
                    }
                }
                meterIndex ++;
            }
        }
        return envMeters;
    }
    
}
