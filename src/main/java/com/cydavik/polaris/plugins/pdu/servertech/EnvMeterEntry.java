/*
 * Holds one environmental sensor row. EnvMeterTableCollector fills it through the setters, and
 * callers read it back through the getters. Numeric fields start at -1 and references at null, and
 * those starting values mean the column was never set.
 */
package com.cydavik.polaris.plugins.pdu.servertech;

import java.util.Date;

/**
 * Contains data entry for an environmental meter
 */
class EnvMeterEntry {

    int    m_envMonitorIndex = -1;
    int    m_ordinal = -1;
    String m_sensorId = null;
    String m_sensorName = null;
    /**
     * -1 doubles as "no reading". A temperature or humidity left unset, or set to exactly -1,
     * makes the matching is...Sensor method return false.
     */
    double m_temp = -1;
    double m_humidity = -1;
    Date   m_readingTime = null;
    

    public EnvMeterEntry() {
    }

    public void setEnvMonitorIndex(int index) {
        this.m_envMonitorIndex = index;
    }

    /**
     * True once setTemp stored anything other than -1. The collector calls setTemp only for a raw
     * reading above zero with a scale of 0 or 1.
     */
    public boolean isTempSensor() {
        if (-1 != m_temp) {return true;}
        else {return false;}
    }
    
    public boolean isHumiditySensor() {
        if (-1 != m_humidity) {return true;}
        else {return false;}
    }
    
    public void setOrdinal(int ordinal) {
        this.m_ordinal = ordinal;
    }

    public void setIdentifier(String id) {
        this.m_sensorId = id;
    }

    public void setName(String name) {
        this.m_sensorName = name;
    }

    public void setTemp(double temp) {
        this.m_temp = temp;
    }
    
    public void setHumidity(double humidity) {
        this.m_humidity = humidity;
    }
    
    public int getOrdinal() {
        return m_ordinal;
    }

    public String getIdentifier() {
        return m_sensorId;
    }

    public String getName() {
        return m_sensorName;
    }

    public double getTemp() {
        return m_temp;
    }
    
    public double getHumidity() {
        return m_humidity;
    }
    
    public void setReadingTime( Date date ) {
        this.m_readingTime = date;
    }

    public Date getReadingTime() {
        return m_readingTime;
    }
}
