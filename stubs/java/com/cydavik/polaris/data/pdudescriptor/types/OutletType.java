package com.cydavik.polaris.data.pdudescriptor.types;

/**
 * Stand-in for the host platform's descriptor type OutletType.
 */
public enum OutletType { UNKNOWN }
