package com.cydavik.polaris.data.pdudescriptor;

/**
 * Stand-in for the host platform's PDU descriptor model: a meter of active power in W.
 */
public class ActivePowerMeter extends Meter {

}
