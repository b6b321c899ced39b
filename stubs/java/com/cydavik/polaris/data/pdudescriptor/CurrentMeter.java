package com.cydavik.polaris.data.pdudescriptor;

/**
 * Stand-in for the host platform's PDU descriptor model: a meter of current in A.
 */
public class CurrentMeter extends Meter {

}
