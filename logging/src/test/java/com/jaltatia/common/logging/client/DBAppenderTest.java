/*
 * Runs sql/log_store.sql from the classpath on the test database and only then configures logger
 * dbtest with a DBAppender of buffer size 2 and a file appender, so the table exists when inserts
 * start. It logs a WARN and an INFO event, reads the rows back by message prefix, checks host,
 * process, priority and text, and then checks the file's lines.
 */
package com.jaltatia.common.logging.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

/**
 * A DBAppender configured in log4j properties inserts each event into LOG_STORE
 * of the PostgreSQL database that .ci/run starts on this machine, each buffered event with
 * its own values, while a file appender of the same logger still writes the syslog lines.
 */
public class DBAppenderTest
	{
	static final String URL = "jdbc:postgresql://127.0.0.1:5432/logging";

	@Test
	public void eventsAreInsertedIntoLogStore() throws Exception
		{
		try (Connection connection = DriverManager.getConnection(URL, "logging", "logging");
				InputStream schema = getClass().getClassLoader().getResourceAsStream("sql/log_store.sql"))
			{
			try (Statement statement = connection.createStatement())
				{
				statement.execute(new String(schema.readAllBytes(), StandardCharsets.UTF_8));
				}
			File file = new File(LogTestSupport.logDirectory(), "dbtest.log");
			file.delete();
			LogTestSupport.configure(LogTestSupport.join(LogTestSupport.fileAppender("file", file),
					"log4j.logger.dbtest=INFO, db, file",
					"log4j.appender.db=com.jaltatia.common.logging.client.DBAppender",
					"log4j.appender.db.URL=" + URL,
					"log4j.appender.db.driver=org.postgresql.Driver",
					"log4j.appender.db.user=logging",
					"log4j.appender.db.password=logging",
					"log4j.appender.db.bufferSize=2",
					"log4j.appender.db.layout=com.jaltatia.common.logging.client.CommonLoggingLayout"));
			// nanoTime makes the message unique, so the like query finds only this run's two rows
			// even when old rows remain; the apostrophe must reach the row unchanged.
			String message = "it's stored " + System.nanoTime();
			Logger logger = Logger.getLogger("dbtest");
			logger.setHostname("dbhost");
			logger.setProcessName("dbproc");
			logger.warn(message);
			logger.info(message + " again");

			try (PreparedStatement query = connection.prepareStatement(
					"select host_name, process_name, priority_facility_num, english_message_text from log_store where log_message_text like ? order by priority_facility_num"))
				{
				query.setString(1, message + "%");
				try (ResultSet row = query.executeQuery())
					{
					assertTrue(row.next());
					assertEquals("dbhost", row.getString(1));
					assertEquals("dbproc", row.getString(2));
					// priority_facility_num is facility times 8 plus severity: 12 is facility 1
					// with warning (4) and 14 is facility 1 with informational (6), so ordering by
					// it puts the WARN row first.
					assertEquals(12, row.getInt(3));
					assertEquals(message, row.getString(4));
					assertTrue(row.next());
					assertEquals(14, row.getInt(3));
					assertEquals(message + " again", row.getString(4));
					}
				}
			String log = LogTestSupport.read(file);
			// The first message is a prefix of the second, so without the newline the second line
			// would also pass this check.
			assertTrue(log, log.contains("| 0 " + message + "\n"));
			assertTrue(log, log.contains("| 0 " + message + " again"));
			assertFalse(log, log.toLowerCase().contains("insert into"));
			}
		}
	}
