package com.cydavik.polaris.data.pdudescriptor.types;

/**
 * Stand-in for the host platform's descriptor type OperationalStatusTypes.
 */
public enum OperationalStatusTypes { OK, NOAUTH, NOCONTACT, LOSTCOMM }
