package com.cydavik.polaris.data.pdudescriptor;

/**
 * Stand-in for the host platform's PDU descriptor model: a meter of relative humidity in percent.
 */
public class HumidityMeter extends Meter {

}
