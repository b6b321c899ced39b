package com.cydavik.polaris.data.pdudescriptor;

/**
 * Stand-in for the host platform's PDU descriptor model: a meter of apparent power in VA.
 */
public class ApparentPowerMeter extends Meter {

}
