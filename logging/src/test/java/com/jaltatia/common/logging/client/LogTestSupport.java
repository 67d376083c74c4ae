package com.jaltatia.common.logging.client;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import org.apache.log4j.PropertyConfigurator;

/**
 * Shared steps of the logging tests: the log folder under $JALTATIA_LOG, reading a log file,
 * and a log4j configuration given as properties lines, as a user writes it.
 */
final class LogTestSupport
	{
	private LogTestSupport()
		{
		}

	/**
	 * The folder is created if absent. If JALTATIA_LOG is unset, the path is relative to the
	 * working directory.
	 */
	static File logDirectory()
		{
		File directory = new File(System.getenv("JALTATIA_LOG"), "mgmt" + File.separator + "logs");
		directory.mkdirs();
		return directory;
		}

	static String read(File file) throws IOException
		{
		// A missing file reads as "", so assertions fail with the log text shown instead of
		// throwing.
		return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
		}

	/**
	 * Each argument is one properties line.
	 */
	static Properties properties(String... lines) throws IOException
		{
		Properties properties = new Properties();
		// Properties.load treats a backslash as an escape; doubling keeps paths such as C:\logs as
		// written.
		properties.load(new StringReader(String.join("\n", lines).replace("\\", "\\\\")));
		return properties;
		}

	static void configure(String... lines) throws IOException
		{
		PropertyConfigurator.configure(properties(lines));
		}

	/**
	 * Properties lines of a file appender with the common layout writing to the given file.
	 */
	static String[] fileAppender(String name, File file, String... layoutOptions)
		{
		String prefix = "log4j.appender." + name;
		// Three fixed lines plus one per option; two options give 5 lines.
		String[] lines = new String[3 + layoutOptions.length];
		lines[0] = prefix + "=org.apache.log4j.FileAppender";
		lines[1] = prefix + ".File=" + file.getAbsolutePath();
		lines[2] = prefix + ".layout=com.jaltatia.common.logging.client.CommonLoggingLayout";
		for (int i = 0; i < layoutOptions.length; i++)
			{
			// E.g. "Facility=3" becomes "log4j.appender.<name>.layout.Facility=3".
			lines[3 + i] = prefix + ".layout." + layoutOptions[i];
			}
		return lines;
		}

	static String[] join(String[] first, String... more)
		{
		// Lines of first come before the lines of more.
		String[] all = new String[first.length + more.length];
		System.arraycopy(first, 0, all, 0, first.length);
		System.arraycopy(more, 0, all, first.length, more.length);
		return all;
		}
	}
