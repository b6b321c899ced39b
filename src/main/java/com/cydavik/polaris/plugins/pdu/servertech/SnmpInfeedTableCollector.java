/*
 * Reads the infeed table from a remote SNMP agent and returns one SnmpInfeedEntry per row. The
 * constructor binds SnmpUtils to the session held by the Activator's session manager. collect
 * first checks that the address resolves, then requests every row of eight columns. For each row
 * it takes the tower and infeed indexes from the first usable binding's OID, then routes every
 * binding to a field by column prefix. Entries come back in row order, with ordinals counting from
 * 1 and one collection time shared by all.
 */
package com.cydavik.polaris.plugins.pdu.servertech;

import com.cydavik.ccnoc.common.java.ThreadLogger;
import com.cydavik.polaris.plugins.pdu.api.data.Credentials;
import com.cydavik.polaris.plugins.pdu.api.utils.SnmpUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.snmp4j.Snmp;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.VariableBinding;

/**
 * This class collects the SNMP infeed table and returns the result
 */
class SnmpInfeedTableCollector {
    
    // Define the OID for the Infeed Table
    private static final OID infeedIdentifierOID         = new OID(new int[] {1, 3, 6, 1, 4, 1, 1718, 3, 2, 2, 1, 2});
    /**
     * Each row's bindings carry one of these column prefixes followed by the tower and infeed
     * indexes, which collect reads back from the OID.
     */
    private static final OID infeedNameOID               = new OID(new int[] {1, 3, 6, 1, 4, 1, 1718, 3, 2, 2, 1, 3});
    private static final OID infeedCapabilitiesOID       = new OID(new int[] {1, 3, 6, 1, 4, 1, 1718, 3, 2, 2, 1, 4});
    private static final OID infeedStatusOID             = new OID(new int[] {1, 3, 6, 1, 4, 1, 1718, 3, 2, 2, 1, 5});
    private static final OID infeedLoadStatusOID         = new OID(new int[] {1, 3, 6, 1, 4, 1, 1718, 3, 2, 2, 1, 6});
    private static final OID infeedLoadValueOID          = new OID(new int[] {1, 3, 6, 1, 4, 1, 1718, 3, 2, 2, 1, 7});
    private static final OID infeedVoltageOID            = new OID(new int[] {1, 3, 6, 1, 4, 1, 1718, 3, 2, 2, 1, 11});
    private static final OID infeedPowerOID              = new OID(new int[] {1, 3, 6, 1, 4, 1, 1718, 3, 2, 2, 1, 12});

    // Define the corresponding varbinds
    private static final VariableBinding  infeedIdentifierVb        
        = new VariableBinding(infeedIdentifierOID); 

    /**
     * Like the one above, these bindings are used only for their OIDs, as prefixes that route an
     * incoming binding to a field.
     */
    private static final VariableBinding  infeedNameVb     
        = new VariableBinding(infeedNameOID); 

    private static final VariableBinding  infeedCapabilitiesVb       
        = new VariableBinding(infeedCapabilitiesOID); 

    private static final VariableBinding  infeedStatusVb             
        = new VariableBinding(infeedStatusOID); 

    private static final VariableBinding  infeedLoadStatusVb         
        = new VariableBinding(infeedLoadStatusOID); 

    private static final VariableBinding  infeedLoadValueVb          
        = new VariableBinding(infeedLoadValueOID); 

    private static final VariableBinding  infeedVoltageVb            
        = new VariableBinding(infeedVoltageOID); 

    private static final VariableBinding  infeedPowerVb              
        = new VariableBinding(infeedPowerOID); 
    
    // An SNMP Session for generating requests
    private Snmp m_snmpSession = null;
    
    // Generates and sends requests using the SNMP Session.
    private SnmpUtils m_snmpUtils = null;
    
    public SnmpInfeedTableCollector() {

        // Requires the Activator singleton to hold a session manager before any collector is
        // built.
        m_snmpSession = Activator.getInstance().getSnmpSessionManager().getSnmpSession();

        m_snmpUtils = new SnmpUtils(m_snmpSession);
    }

    public List<SnmpInfeedEntry> collect(String ipAddress, Credentials credentials) {
        
        ThreadLogger log = ThreadLogger.getLogger(getClass());

        if (log.isDebugEnabled()) log.debug("collect: ipaddr=" + ipAddress + " credentials = " + credentials); 
        
        // Create an empty list
        List<SnmpInfeedEntry> infeeds = new ArrayList<SnmpInfeedEntry>();
        
        // Verify the IP address
        try {
            // getByName accepts a literal address or a host name, which it resolves. The result is
            // discarded; the call is made only for its UnknownHostException.
            InetAddress.getByName(ipAddress).getHostAddress();

        } catch (UnknownHostException e) {
            log.error("collect: Invalid IP address for SNMP query: " + e.getMessage());
            // An unresolvable address returns the empty list without sending any request. Callers
            // then see the same result as a table with no rows, and only the log tells the two
            // apart.
            return infeeds;
        }
        
        // Collect the rows: Identifier, Name, Capabilities, Status, LoadStatus, LoadValue, Voltage, Power
        OID[] columnOids = new OID[] {    infeedIdentifierOID, 
                                                    infeedNameOID, 
                                                    infeedCapabilitiesOID, 
                                                    infeedStatusOID, 
                                                    infeedLoadStatusOID, 
                                                    infeedLoadValueOID, 
                                                    infeedVoltageOID, 
                                                    infeedPowerOID
                                            };
        // Uses the overload without the version flag, unlike the environmental meter collector, so
        // the SNMP version is left to SnmpUtils.
        List<VariableBinding[]> vbRows = m_snmpUtils.collectTabularDataAllRows(ipAddress, credentials, columnOids);
        
        // One timestamp, taken after the request returns, is shared by every entry from this call.
        Date collectionTime = new Date(System.currentTimeMillis());
        
        if (vbRows.size() > 0) {
            
            if (log.isDebugEnabled()) log.debug("collect: creating SnmpInfeedEntry objects...");
            
            Iterator<VariableBinding[]> iter = vbRows.iterator();
            // Ordinals number the rows from 1 in the order SnmpUtils returned them.
            int index = 1;
            
            while (iter.hasNext()) {
                
                VariableBinding[] varBinds = iter.next();
                SnmpInfeedEntry infeed = new SnmpInfeedEntry();
                // Ensures the indexes are parsed once per row, from the first binding that passes
                // the checks below.
                boolean firstPass = true;
                
                for (VariableBinding varbind : varBinds) {
                    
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
                        
                    // Only the first pass through the loop
                    // Get the tower index and infeed index
                    // from one of the OIDs
                    else {
                        
                        if (firstPass) {
                            
                            // Every column of a row shares the same index suffix, so any valid
                            // binding serves. For an OID ending 2.2.1.7.1.3, the tower index is 1
                            // and the infeed index is 3. The last two sub-identifiers of the whole
                            // OID are taken.
                            int[] subIdentifierArray = varbind.getOid().getValue();
                            infeed.setTowerIndex(subIdentifierArray[subIdentifierArray.length - 2]);
                            infeed.setInfeedIndex(subIdentifierArray[subIdentifierArray.length - 1]);
                        
                            if (log.isDebugEnabled()) log.debug("collect: towerIndex=" + infeed.getTowerIndex());
                            if (log.isDebugEnabled()) log.debug("collect: infeedIndex=" + infeed.getInfeedIndex());
                            // Cleared only after a valid binding, so skipped bindings leave the
                            // indexes to the next one. A row with no valid binding keeps both
                            // indexes at -1.
                            firstPass = false;
                        }
                            
                        // The identifier prefix ending 1.2 does not match power bindings ending
                        // 1.12, because startsWith compares sub-identifiers, not text.
                        if (varbind.getOid().startsWith(infeedIdentifierVb.getOid()) ) {
                            infeed.setIdentifier(varbind.getVariable().toString());
                            if (log.isDebugEnabled()) log.debug("collect: identifier=" + infeed.getIdentifier());
                        }
                        else if (varbind.getOid().startsWith(infeedNameVb.getOid()) ) {
                            infeed.setName(varbind.getVariable().toString());
                            if (log.isDebugEnabled()) log.debug("collect: name=" + infeed.getName());
                        }
                        else if (varbind.getOid().startsWith(infeedCapabilitiesVb.getOid()) ) {
                            // Capabilities are kept as their octets, one character each, because
                            // toString turns an octet with the high bit set into hex text. Status
                            // and load status are kept as the variable's toString text.
                            // hasCapability tests only the first character.
                            infeed.setCapabilities(new String(((OctetString) varbind.getVariable()).getValue(), StandardCharsets.ISO_8859_1));
                            // ISO-8859-1 maps each octet to one char of the same value. A first
                            // octet 0xC0 becomes char 192, for which hasOnSenseCapability (0x80)
                            // and hasLoadSenseCapability (0x40) are true and the other checks
                            // false. The cast throws ClassCastException out of collect if the
                            // agent returns this column as another type.
                            if (log.isDebugEnabled()) log.debug("collect: infeedCapabilities=" + SnmpUtils.toBitString(infeed.getCapabilities()));
                        }
                        else if (varbind.getOid().startsWith(infeedStatusVb.getOid()) ) {
                            infeed.setStatus(varbind.getVariable().toString());
                            // toBitString is applied only for the log; the entry keeps the plain
                            // text.
                            if (log.isDebugEnabled()) log.debug("collect: infeedStatus=" + SnmpUtils.toBitString(infeed.getStatus()));
                        }
                        else if (varbind.getOid().startsWith(infeedLoadStatusVb.getOid()) ) {
                            infeed.setLoadStatus(varbind.getVariable().toString());
                            if (log.isDebugEnabled()) log.debug("collect: infeedLoadStatus=" + SnmpUtils.toBitString(infeed.getLoadStatus()));
                        }
                        else if (varbind.getOid().startsWith(infeedLoadValueVb.getOid()) ) {
                            // Load, voltage and power are stored as the raw integers from toInt,
                            // with no scaling applied.
                            infeed.setLoad(varbind.getVariable().toInt());
                            if (log.isDebugEnabled()) log.debug("collect: load=" + infeed.getLoad());
                        }
                        else if (varbind.getOid().startsWith(infeedVoltageVb.getOid()) ) {
                            infeed.setVoltage(varbind.getVariable().toInt());
                            if (log.isDebugEnabled()) log.debug("collect: voltage=" + infeed.getVoltage());
                        }
                        else if (varbind.getOid().startsWith(infeedPowerVb.getOid()) ) {
                            infeed.setPower(varbind.getVariable().toInt());
                            if (log.isDebugEnabled()) log.debug("collect: power=" + infeed.getPower());
                        }
                                              
                    }
                }
                
                // Time and ordinal are set after the bindings are read. The entry is added even
                // when every binding in the row was skipped.
                infeed.setReadingTime(collectionTime);
                infeed.setOrdinal(index++);
                if (log.isDebugEnabled()) {
                    log.debug("collect: finished processing infeed " + infeed.getOrdinal());
                }
                infeeds.add(infeed);
            }
        }
        
        // Empty when the table returned no rows or the address did not resolve.
        return infeeds;
    }
}
