package com.cydavik.polaris.plugins.pdu.core;

import com.cydavik.polaris.plugins.pdu.api.data.Identity;
import com.cydavik.polaris.plugins.pdu.api.data.PollResults;

/**
 * Stand-in for the host platform's poller base class: the methods a plug-in implements.
 */
public abstract class AbstractPduPoller {
	public abstract PollResults doPoll(Identity identity);

	public abstract PollResults doReadingsOnlyPoll(Identity identity);
}
