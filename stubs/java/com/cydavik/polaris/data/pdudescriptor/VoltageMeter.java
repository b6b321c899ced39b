package com.cydavik.polaris.data.pdudescriptor;

/**
 * Stand-in for the host platform's PDU descriptor model: a meter of voltage in V.
 */
public class VoltageMeter extends Meter {

}
