package com.cydavik.polaris.plugins.pdu.servertech;

import java.util.Date;

/**
 * Holds data for an Snmp Outlet entry
 */
class SnmpOutletEntry {

    /* The index identifying the tower this Outlet is on */
    int    m_towerIndex = -1;

    /* The index identifying the Infeed this Outlet is on */
    int    m_infeedIndex = -1;
    
    /* The ordinal (order in which it was returned) */
    int    m_ordinal = -1;

    /* The Outlet identifier */
    String m_identifier = null;
    
    /* The Outlet name */
    String m_name = null;
    
    /* The Outlet load */
    int m_load = -1;
    
    /* The date this outlet was read */
    Date m_readingTime = null;

    /*
     255: All Capabilities
       1: OCpM - Overcurrent protection module
       2: FBM - Fused branch monitoring
       4: PSS - Power switching supported
       8: DON - Default on
     16: SD - Shutdown occur at power corrupt enter
     32: PS - Power control support
     64: OLS - Over load sensing support
    128: OAS - On and/or alarm sensing support
    */   
    String m_capabilities = null;
    
    /*
    255: All Outlet statuses
      1: OC - Overcurrent
      2: UN - Unavailable
      4: ON - Load on
      8: AL - Alarm generated
    16: LF - Load fail
    32: OL - Overload
    */
    int m_status = -1;
   
    /* The load status depends upon the capability.  
     * If the capability Over Current Protection is supported:
    /*   255: All Outlet statuses
    /*     0: OCP - disabled
    /*     1: OCP - enabled
    /*     2: Over Load enabled
    /*     3: Load below low current threshold
    /*     4: Load below low load threshold
    /*     5: Can Frequency Alarm enabled
    /* If the capability Load Sensing is supported:
    /*     0: OCP - disabled
    /*     1: OCP - enabled
    /*     8: LS - Load sensing enable
    /*    16: UCT - Load below low current threshold
    /*    32: LLT - Load below low threshold
    /* Invalid is 0xFF;
    /**/
    int  m_loadStatus = -1; 

    public SnmpOutletEntry() {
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
    
    public void setStatus(int status) {
        this.m_status = status;
    }
    
    /**
     * A null or empty capabilities string means no capability. Only the first character is tested
     * against the mask. Example: a first character of value 0xC0 makes hasOnSenseCapability and
     * hasLoadSenseCapability true and the others false.
     */
    private boolean hasCapability(int mask) {
        if (null == m_capabilities || m_capabilities.length()==0) {
            return false;
        }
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

    /**
     * Returns -1 until setStatus is called.
     */
    public int getStatus() {
        return m_status;
    }

    public void setLoadStatus(int loadStatus) {
        this.m_loadStatus = loadStatus;
    }

    /**
     * Returns -1 until setLoadStatus is called. This is separate from the 0xFF invalid value
     * listed above.
     */
    public int getLoadStatus() {
        return m_loadStatus;
    }

    /**
     * The load stays -1 until set, so -1 means no reading rather than zero load.
     */
    public void setLoad(int load) {
        this.m_load = load;
    }

    public void setReadingTime( Date date ) {
        this.m_readingTime = date;
    }

    /**
     * Tower and infeed index stay -1 when they were never set.
     */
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
}
