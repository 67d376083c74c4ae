/*
 * Writes log4j.properties routing logger reload to one file and points log4j.configuration at it.
 * It logs once, rewrites the file to route to a second file, waits past the watch interval and
 * logs again, so each message must land in exactly one file.
 */
package com.jaltatia.common.logging.client;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;

/**
 * A modified log4j.properties is applied once COMMON_LOG_PROP_WATCH seconds (1 in the build) have passed.
 */
public class ReloadTest
	{
	@Test
	public void aModifiedConfigurationIsApplied() throws Exception
		{
		File before = new File(LogTestSupport.logDirectory(), "reload.before.log");
		File after = new File(LogTestSupport.logDirectory(), "reload.after.log");
		before.delete();
		after.delete();
		File configuration = new File(LogTestSupport.logDirectory(), "log4j.properties");
		write(configuration, LogTestSupport.join(LogTestSupport.fileAppender("before", before), "log4j.logger.reload=INFO, before"));
		System.setProperty("log4j.configuration", configuration.toURI().toURL().toString());

		Logger logger = Logger.getLogger("reload");
		logger.info("first");
		write(configuration, LogTestSupport.join(LogTestSupport.fileAppender("after", after), "log4j.logger.reload=INFO, after"));
		// Setting the modification time 5 seconds ahead means the change is seen even if both
		// writes fall within one tick of the file system's clock.
		configuration.setLastModified(System.currentTimeMillis() + 5000);
		// 1.5 seconds outlasts the 1-second watch interval.
		Thread.sleep(1500);
		logger.info("second");

		String beforeLines = LogTestSupport.read(before);
		String afterLines = LogTestSupport.read(after);
		assertTrue(beforeLines, beforeLines.contains("| 0 first"));
		assertFalse(beforeLines, beforeLines.contains("second"));
		assertTrue(afterLines, afterLines.contains("| 0 second"));
		}

	/**
	 * Properties.store escapes the values, so the file reads back as the same properties,
	 * including backslashes in paths.
	 */
	private static void write(File file, String[] lines) throws Exception
		{
		try (OutputStream out = new FileOutputStream(file))
			{
			LogTestSupport.properties(lines).store(out, null);
			}
		}
	}
