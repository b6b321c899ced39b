package com.cydavik.polaris.data.pdudescriptor;

/**
 * Stand-in for the host platform's PDU descriptor model: a meter of power factor.
 */
public class PowerFactorMeter extends Meter {

}
