package com.jaltatia.common.logging.client;

import org.apache.log4j.Level;

/**
 * The finer grained levels of the Common Logging Framework, below INFO:
 * FINE (at DEBUG's level) &gt; FINER &gt; FINEST (at TRACE's level).
 *
 */
public class LogLevel extends Level
	{
	private static final long serialVersionUID = 1L;

	/**
	 * Syslog equivalent of the fine levels (debug).
	 */
	private static final int SYSLOG_DEBUG = 7;

	/**
	 * FINE shares DEBUG's value, so a logger set to DEBUG also enables FINE.
	 */
	public static final int FINE_INT = Level.DEBUG_INT;
	/**
	 * With log4j's DEBUG_INT 10000 and TRACE_INT 5000 this is 7500, placing FINER between FINE and
	 * FINEST.
	 */
	public static final int FINER_INT = (Level.DEBUG_INT + Level.TRACE_INT) / 2;
	public static final int FINEST_INT = Level.TRACE_INT;

	public static final LogLevel FINE = new LogLevel(FINE_INT, "FINE", SYSLOG_DEBUG);
	public static final LogLevel FINER = new LogLevel(FINER_INT, "FINER", SYSLOG_DEBUG);
	public static final LogLevel FINEST = new LogLevel(FINEST_INT, "FINEST", SYSLOG_DEBUG);

	protected LogLevel(int level, String levelStr, int syslogEquivalent)
		{
		super(level, levelStr, syslogEquivalent);
		}
	}
