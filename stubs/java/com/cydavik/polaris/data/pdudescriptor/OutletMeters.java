package com.cydavik.polaris.data.pdudescriptor;

/**
 * Stand-in for the host platform's PDU descriptor model: an outlet's meters, the same as an inlet's.
 */
public class OutletMeters extends InletMeters {
}
