package com.cydavik.polaris.data.pdudescriptor;

/**
 * Stand-in for the host platform's PDU descriptor model: a meter of energy in Wh.
 */
public class WattHoursMeter extends Meter {

}
