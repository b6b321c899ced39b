package com.cydavik.polaris.data.pdudescriptor.types;

/**
 * Stand-in for the host platform's descriptor type InletType.
 */
public enum InletType { UNKNOWN }
