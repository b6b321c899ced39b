package com.cydavik.polaris.data.pdudescriptor.types;

/**
 * Stand-in for the host platform's descriptor type PhaseType.
 */
public enum PhaseType { SINGLE_PHASE, THREE_PHASE }
