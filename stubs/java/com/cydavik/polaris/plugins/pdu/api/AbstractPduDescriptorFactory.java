package com.cydavik.polaris.plugins.pdu.api;

import com.cydavik.ccnoc.common.java.ThreadLogger;
import com.cydavik.polaris.data.pdudescriptor.Inlet;
import com.cydavik.polaris.data.pdudescriptor.PduDescriptor;
import com.cydavik.polaris.data.pdudescriptor.types.PhaseType;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the host platform's descriptor factory: caches the static descriptor XML of each
 * model and reads it with JAXB on every call: each call hands out its own copy, which the Poller
 * fills in.
 */
public class AbstractPduDescriptorFactory implements PduDescriptorFactory {

	private static final AbstractPduDescriptorFactory s_instance = new AbstractPduDescriptorFactory();

	private final Map<String, byte[]> m_cache = new ConcurrentHashMap<String, byte[]>();

	public static PduDescriptorFactory getInstance() {
		return s_instance;
	}

	@Override
	public PduDescriptor getCachedStaticPduDescriptor(String modelName) {
		byte[] xml = m_cache.get(modelName);
		return (xml == null) ? null : read(new ByteArrayInputStream(xml));
	}

	@Override
	public PduDescriptor updateStaticPduDescriptorCacheFromStream(String modelName, InputStream inputStream) {
		try {
			byte[] xml = inputStream.readAllBytes();
			PduDescriptor descriptor = read(new ByteArrayInputStream(xml));
			if (descriptor != null) {
				m_cache.put(modelName, xml);
			}
			return descriptor;
		} catch (IOException e) {
			ThreadLogger.getLogger(getClass()).error("Failed to read the PDU descriptor of model " + modelName, e);
			return null;
		}
	}

	/**
	 * Three-phase when any inlet has more than two poles (three lines and ground), single-phase
	 * otherwise, and null when there are no inlets.
	 */
	@Override
	public PhaseType determinePhaseTypeFromInletInfo(PduDescriptor pduDescriptor) {
		if (pduDescriptor.getInlets() == null || pduDescriptor.getInlets().getInlet().isEmpty()) {
			return null;
		}
		for (Inlet inlet : pduDescriptor.getInlets().getInlet()) {
			if (inlet.getPoles() != null && inlet.getPoles().getPoleCount() > 2) {
				return PhaseType.THREE_PHASE;
			}
		}
		return PhaseType.SINGLE_PHASE;
	}

	private PduDescriptor read(InputStream inputStream) {
		try {
			return (PduDescriptor) JAXBContext.newInstance(PduDescriptor.class).createUnmarshaller().unmarshal(inputStream);
		} catch (JAXBException e) {
			ThreadLogger.getLogger(getClass()).error("Failed to read a PDU descriptor", e);
			return null;
		}
	}
}
