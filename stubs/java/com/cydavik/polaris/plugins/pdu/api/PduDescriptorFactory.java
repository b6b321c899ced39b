package com.cydavik.polaris.plugins.pdu.api;

import com.cydavik.polaris.data.pdudescriptor.PduDescriptor;
import com.cydavik.polaris.data.pdudescriptor.types.PhaseType;

import java.io.InputStream;

/**
 * Stand-in for the host platform's descriptor cache.
 */
public interface PduDescriptorFactory {
	PduDescriptor getCachedStaticPduDescriptor(String modelName);

	PduDescriptor updateStaticPduDescriptorCacheFromStream(String modelName, InputStream inputStream);

	PhaseType determinePhaseTypeFromInletInfo(PduDescriptor pduDescriptor);
}
