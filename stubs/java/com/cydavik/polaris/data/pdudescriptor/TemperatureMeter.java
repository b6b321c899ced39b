package com.cydavik.polaris.data.pdudescriptor;

/**
 * Stand-in for the host platform's PDU descriptor model: a meter of temperature in degrees Celsius.
 */
public class TemperatureMeter extends Meter {

}
