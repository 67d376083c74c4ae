/*
 * Writes an event bundle for namespace plugin.ns under $JALTATIA_LOG/mgmt/resource, routes logger
 * coded to two file appenders (one with LocalizedMessage), logs four coded events, and checks each
 * file for the format 2 or format 1 line. The namespace plugin.ns is looked up as the folder
 * plugin/ns. The last event is logged with the default locale set to Germany, restored in a
 * finally block so later tests keep the JVM's locale.
 */
package com.jaltatia.common.logging.client;

import static org.junit.Assert.assertTrue;

import com.jaltatia.common.logging.helper.EventCode;
import com.jaltatia.common.logging.helper.ResourceKey;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.util.Locale;

import org.apache.log4j.Level;
import org.junit.Test;

/**
 * A coded event is written as its parameter message (format 2), or, with LocalizedMessage,
 * as the pattern of its namespace's EventCodes bundle (format 1): from the classpath, else from
 * $JALTATIA_LOG/mgmt/resource, else the parameter message. A decimal parameter is encoded alike in every locale.
 */
public class CodedEventTest
	{
	@Test
	public void codedEventsAreWrittenInTheParameterOrTheLocalizedForm() throws Exception
		{
		File pluginBundle = new File(System.getenv("JALTATIA_LOG"), "mgmt/resource/plugin/ns/EventCodes.properties");
		// The resource folders may not exist yet, and FileWriter does not create them.
		pluginBundle.getParentFile().mkdirs();
		try (Writer writer = new FileWriter(pluginBundle))
			{
			writer.write("PL00001=Plugin {0} started\n");
			}
		File parameterLog = new File(LogTestSupport.logDirectory(), "coded.parameter.log");
		File localizedLog = new File(LogTestSupport.logDirectory(), "coded.localized.log");
		// The appenders add to an existing file, so both logs are deleted first and the contains
		// checks see only this run's lines.
		parameterLog.delete();
		localizedLog.delete();
		LogTestSupport.configure(LogTestSupport.join(LogTestSupport.join(
				LogTestSupport.fileAppender("parameter", parameterLog),
				LogTestSupport.fileAppender("localized", localizedLog, "LocalizedMessage=true")),
				"log4j.logger.coded=INFO, parameter, localized"));

		Logger logger = Logger.getLogger("coded");
		logger.logEvent(new EventCode("CE00001", "com.test", Level.WARN), "/var", 95);
		// A ResourceKey parameter is replaced by its key's bundle text, so the localized line
		// reads Plugin Plugin {0} started started: the inserted {0} is not expanded again.
		logger.logEvent(new EventCode("PL00001", "plugin.ns", Level.INFO), new ResourceKey("PL00001"));
		logger.logEvent(new EventCode("NO00001", "no.bundle", Level.INFO), "x");
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try
			{
			logger.logEvent(new EventCode("CE00001", "com.test", Level.WARN), "/home", 95.5);
			}
		finally
			{
			Locale.setDefault(locale);
			}

		String parameter = LogTestSupport.read(parameterLog);
		assertTrue(parameter, parameter.contains("| 2 com.test CE00001 \"/var\" 95"));
		// The parameter form writes 95.5 as 9.55E1 even under the German locale, while the
		// localized line shows 95,5.
		assertTrue(parameter, parameter.contains("| 2 com.test CE00001 \"/home\" 9.55E1"));
		String localized = LogTestSupport.read(localizedLog);
		assertTrue(localized, localized.contains("| 1 com.test CE00001 Disk /var is 95 percent full"));
		assertTrue(localized, localized.contains("| 1 plugin.ns PL00001 Plugin Plugin {0} started started"));
		assertTrue(localized, localized.contains("| 1 no.bundle NO00001 \"x\""));
		assertTrue(localized, localized.contains("| 1 com.test CE00001 Disk /home is 95,5 percent full"));
		}
	}
