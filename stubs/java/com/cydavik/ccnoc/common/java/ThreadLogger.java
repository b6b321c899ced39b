package com.cydavik.ccnoc.common.java;

import java.text.MessageFormat;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stand-in for the host platform's ThreadLogger: a logger with a per-thread prefix stack that
 * hands every line on to java.util.logging. An Object[] argument is formatted into the message's
 * {0}-style placeholders with MessageFormat.
 */
public class ThreadLogger {

	private static final ThreadLocal<Deque<String>> s_prefixes = ThreadLocal.withInitial(ArrayDeque::new);

	private final Logger m_logger;

	private ThreadLogger(Logger logger) {
		m_logger = logger;
	}

	public static ThreadLogger getLogger(Class<?> clazz) {
		return new ThreadLogger(Logger.getLogger(clazz.getName()));
	}

	public static void pushPrefix(String prefix) {
		s_prefixes.get().push(prefix);
	}

	public static void popPrefix() {
		s_prefixes.get().poll();
	}

	public boolean isTraceEnabled() {
		return m_logger.isLoggable(Level.FINER);
	}

	public boolean isDebugEnabled() {
		return m_logger.isLoggable(Level.FINE);
	}

	public boolean isInfoEnabled() {
		return m_logger.isLoggable(Level.INFO);
	}

	public void trace(String message) { log(Level.FINER, message, null, null); }
	public void trace(String message, Object[] args) { log(Level.FINER, message, args, null); }
	public void trace(String message, Throwable t) { log(Level.FINER, message, null, t); }
	public void debug(String message) { log(Level.FINE, message, null, null); }
	public void debug(String message, Object[] args) { log(Level.FINE, message, args, null); }
	public void info(String message) { log(Level.INFO, message, null, null); }
	public void info(String message, Object[] args) { log(Level.INFO, message, args, null); }
	public void info(String message, Throwable t) { log(Level.INFO, message, null, t); }
	public void warn(String message) { log(Level.WARNING, message, null, null); }
	public void warn(String message, Object[] args) { log(Level.WARNING, message, args, null); }
	public void error(String message) { log(Level.SEVERE, message, null, null); }
	public void error(String message, Object[] args) { log(Level.SEVERE, message, args, null); }
	public void error(String message, Throwable t) { log(Level.SEVERE, message, null, t); }

	private void log(Level level, String message, Object[] args, Throwable t) {
		if (!m_logger.isLoggable(level)) {
			return;
		}
		String text = (args == null) ? message : MessageFormat.format(message, args);
		String prefix = s_prefixes.get().peek();
		m_logger.log(level, (prefix == null) ? text : "[" + prefix + "] " + text, t);
	}
}
