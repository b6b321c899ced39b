package com.cydavik.polaris.plugins.pdu.servertech;

import java.util.Date;

/**
 *  Holds data for a Snmp Infeed Entry
 */
class SnmpInfeedEntry {

    /* The index identifying the tower which this Infeed is in  */
    int    m_towerIndex = -1;

    /* The index identifying this Infeed */
    int    m_infeedIndex = -1;
    
    /* The ordinal (order in which it was returned) */
    int    m_ordinal = -1;

    /* The Infeed Identifier */
    String m_identifier = null;

    /* The Infeed Name */
    String m_name = null;

    /*
    255: all capabilities
      1: OCpM - Overcurrent protection module
      2: FBM - Fused branch monitoring
      4: PSS - Power switching supported
      8: DON - Default on
    16: SD - Shutdown occur at power corrupt enter
    32: PS - Power control support
    64: OLS - Over load sensing support
    128: OAS - On and Alarm sensing support
    */
    String m_capabilities = null;

    /*
    255: All infeed status
      1: OC - Overcurrent
      2: UN - Unavailable
      4: ON - Load on
      8: AL - Alarm generated
    16: LF - Load fail
    32: OL - Overload
    */
    String  m_status = null;

    /*
    Bit String
    0: All disabled flags.
    1: Over Current Protection (OCP) enabled (1) or disabled (0)
    2: Over Load enable (1) or disable (0)
    3: The load specified by the LowCurrentThreshold is On (1) or Off (0)
    4: The load specified by the LowLoadThreshold is On (1) or Off (0)
    5: A low current alarm is Enabled (1) or Disabled (0)
    6: Reserved
    7: Reserved
    */
    String  m_loadStatus = null;
    
    /**
     * Load, voltage and power stay -1 until set. The collector stores the agent's raw integers
     * without any scaling.
     */
    int  m_load = -1;

    int  m_voltage = -1;

    int  m_power = -1;

    Date m_readingTime = null;
    

    public SnmpInfeedEntry() {
    }

    public void setTowerIndex(int index) {
        this.m_towerIndex = index;
    }

    public void setInfeedIndex(int index) {
        this.m_infeedIndex = index;
    }
    
    public void setOrdinal(int ordinal) {
        this.m_ordinal = ordinal;
    }

    public void setIdentifier(String id) {
        this.m_identifier = id;
    }

    public void setName(String name) {
        this.m_name = name;
    }

    public void setCapabilities(String capabilities) {
        this.m_capabilities = capabilities;
    }

    public String getCapabilities() {
        return m_capabilities;
    }
    
    public void setStatus(String status) {
        this.m_status = status;
    }

    // Get bit String values indicated by mask.  
    // bit String are defined with bit 0 as MSB.
    // Masks correspond to the bits themselves as
    // defined above.
    private boolean hasCapability(int mask) {
        // A null or empty capabilities string means no capability is reported.
        if (null == m_capabilities || m_capabilities.length() == 0) {
            return false;
        }
        // Only the first character is tested, so bits in any later character are ignored. Example:
        // a first character of value 0x24 makes hasPowerControlCapability and
        // hasOwnInFeedCapability true and the others false.
        return (m_capabilities.charAt(0) & mask) != 0;
    }
    
    /**
     * Each mask matches a value listed above m_capabilities. No accessor tests 0x01.
     */
    public boolean hasOnSenseCapability() {
        return hasCapability(0x0080);
    }
    
    public boolean hasLoadSenseCapability() {
        return hasCapability(0x0040);
    }

    public boolean hasPowerControlCapability() {
        return hasCapability(0x0020);
    }

    public boolean hasShutDownCapability() {
        return hasCapability(0x0010);
    }

    public boolean hasDefaultOnCapability() {
        return hasCapability(0x0008);
    }

    public boolean hasOwnInFeedCapability() {
        return hasCapability(0x0004);
    }

    public boolean hasFusedBranchCapability() {
        return hasCapability(0x0002);
    }

    public String getStatus() {
        return m_status;
    }
    
    public void setLoadStatus(String loadStatus) {
        this.m_loadStatus = loadStatus;
    }

    public String getLoadStatus() {
        return m_loadStatus;
    }
    
    public void setLoad(int load) {
        this.m_load = load;
    }

    public void setVoltage(int voltage) {
        this.m_voltage = voltage;
    }
    
    public void setPower(int power) {
        this.m_power = power;
    }
    
    public void setReadingTime( Date date ) {
        this.m_readingTime = date;
    }

    public int getTowerIndex() {
        return m_towerIndex;
    }
    
    public int getInfeedIndex() {
        return m_infeedIndex;
    }
    
    public int getOrdinal() {
        return m_ordinal;
    }

    public String getIdentifier() {
        return m_identifier;
    }

    public String getName() {
        return m_name;
    }

    public int getLoad() {
        return m_load;
    }

    public Date getReadingTime() {
        return m_readingTime;
    }

    public int getVoltage() {
        return m_voltage;
    }
    
    public int getPower() {
        return m_power;
    }
}
