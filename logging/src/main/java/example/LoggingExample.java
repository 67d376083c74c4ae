package example;

import com.jaltatia.common.logging.client.JDOThread;
import com.jaltatia.common.logging.client.Logger;
import com.jaltatia.common.logging.helper.EventCode;

import org.apache.log4j.Level;

/**
 * Example of the Common Logging Framework: plain messages at several levels, one coded event
 * with parameters and two JDOThreads, each with its own process id.
 * With no log4j configuration on the classpath the lines go to $JALTATIA_LOG/mgmt/logs/default.debug.log.
 *
 */
public class LoggingExample
	{
	private static final Logger LOGGER = Logger.getLogger(LoggingExample.class);

	public static void main(String[] args) throws InterruptedException
		{
		// These are set on the shared LOGGER before the first message is logged.
		LOGGER.setHostname("localhost");
		LOGGER.setProcessName("example");
		LOGGER.setLogProductType("Example");

		LOGGER.fatal("a fatal message");
		LOGGER.error("an error message");
		LOGGER.warn("a warning message");
		LOGGER.info("an info message");
		LOGGER.fine("a fine message");
		LOGGER.finer("a finer message");

		// the localized pattern of EX00001 is in example/EventCodes.properties
		LOGGER.logEvent(new EventCode("EX00001", "example", Level.INFO), "alice", 3);

		Thread[] threads = new Thread[2];
		for (int i = 0; i < threads.length; i++)
			{
			// Each JDOThread is run by a Thread of its own; the names t1 and t2 tell them apart.
			JDOThread jdoThread = new JDOThread();
			jdoThread.setName("t" + (i + 1));
			jdoThread.setRepeat(2);
			threads[i] = new Thread(jdoThread);
			threads[i].start();
			}
		for (Thread thread : threads)
			{
			// Joining keeps main alive until both threads have finished logging.
			thread.join();
			}
		}
	}
