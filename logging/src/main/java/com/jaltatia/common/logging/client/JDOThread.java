package com.jaltatia.common.logging.client;

import com.jaltatia.common.logging.helper.EventCode;

/**
 * This thread is used to test the instancing of the Logs in this program.
 * This allows us to change the ProcessID on the fly
 *
 */
public class JDOThread implements Runnable
	{
	
	private static final Logger PANTHER_LOGGER = Logger.getLogger("testConsole");
	private int count = 0;
	private int limit = 0;
	private String name = "thread";
	
	public JDOThread()
		{
		}
	
	public void setName(String nameIn)
		{
		name=nameIn;
		}
	
	public void setRepeat(int input)
		{
		limit = input;
		}
	
	public void run()
		{
		
		// Each thread sets its own process id from its name, suffixed with "sleep".
		PANTHER_LOGGER.setInstanceProcessId(name+"sleep");
		
		try
			{
			// The first run on an instance uses org.nameSpace0.
			EventCode logCode = new EventCode("AU01652","org.nameSpace"+(count++),LogLevel.FINE);
			

			// Logs limit times, one second apart; a limit of zero or less logs nothing.
			for (int i=limit;i>0;i--)
				{
				PANTHER_LOGGER.logEvent(logCode,null);
				Thread.sleep(1000);
				}
			}
		catch (Exception e)
			{
			e.printStackTrace();
			}
		}

	}
