package com.cydavik.polaris.data.db.event;

/**
 * Stand-in for the host platform's event configuration, known by its name.
 */
public class EventConfig {
	private final String name;

	public EventConfig(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
