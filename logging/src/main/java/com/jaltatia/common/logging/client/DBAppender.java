/*
 * Writes log4j events to a database through JDBCAppender. Every message is turned into a
 * LogRecordJDO tagged with the database type guessed from the connection URL, and the inherited
 * layout then builds the SQL from it. Buffered events are written over one connection, each
 * removed from the buffer once its statement succeeds.
 */
package com.jaltatia.common.logging.client;

import com.jaltatia.common.logging.helper.LogRecordJDO;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;

import org.apache.log4j.helpers.LogLog;
import org.apache.log4j.jdbc.JDBCAppender;
import org.apache.log4j.spi.ErrorCode;
import org.apache.log4j.spi.LoggingEvent;

/**
 * This class is used to log information to the common logging database.
 * The database type (Postgres or Oracle) is derived from the connection URL.
 *
 */
public class DBAppender extends JDBCAppender
	{
	private static final String POSTGRES = "POSTGRES";
	private static final String ORACLE = "ORACLE";
	private static final String DATABASE_TYPE = "databaseType";

	@Override
	protected String getLogStatement(LoggingEvent event)
		{
		LogRecordJDO lrJDO = new LogRecordJDO();
		if (event.getMessage() instanceof LogRecordJDO)
			{
			// Cloned so that setting the database type below does not alter the JDO the caller
			// passed in the event.
			lrJDO = ((LogRecordJDO) event.getMessage()).clone();
			}
		else
			{
			lrJDO.setLogMessage(event.getMessage().toString());
			}
		if (getURL().toUpperCase().contains(POSTGRES))
			{
			lrJDO.setDatabaseType(LogRecordJDO.Database.POSTGRES);
			event.setProperty(DATABASE_TYPE, POSTGRES);
			}
		else if (getURL().toUpperCase().contains(ORACLE))
			{
			lrJDO.setDatabaseType(LogRecordJDO.Database.ORACLE);
			event.setProperty(DATABASE_TYPE, ORACLE);
			}
		// The rebuilt event carries the JDO as its message, so the layout formatting the SQL
		// receives the tagged record.
		LoggingEvent newEvent = new LoggingEvent(event.getFQNOfLoggerClass(),event.getLogger(),event.getTimeStamp(),event.getLevel(),lrJDO,event.getThreadName(),event.getThrowableInformation(),event.getNDC(),event.getLocationInformation(),event.getProperties());
		LogLog.debug("Database type is: "+ lrJDO.getDatabaseType());
		return super.getLogStatement(newEvent);
			
		}
	
    protected void execute(Connection conn, String sql) throws SQLException 
		{
		Statement stmt = null;
		try 
			{			
			stmt = conn.createStatement();
			stmt.executeUpdate(sql);									
			} 
		catch (SQLException e)
			{
			// Closes the statement on failure before rethrowing so flushBuffer can report the
			// error.
			if (stmt != null) 
				stmt.close();
			throw e;					
			}
		stmt.close();
		}
    
    /**
     * Executes each buffered event on one connection and removes it from the buffer.
     * SQL failures are reported to the error handler.
     *
     */
    public void flushBuffer()
    	{
    	
    		Connection connection=null;

			//Do the actual logging
			removes.ensureCapacity(buffer.size());
			try 
				{
				connection = getConnection();
				for(Iterator<?> i = buffer.iterator(); i.hasNext();) 
					{
					LoggingEvent logEvent = (LoggingEvent) i.next();
					execute(connection,getLogStatement(logEvent));
					removes.add(logEvent);
					i.remove();
					}
				}
			catch(SQLException e) 
				{
				// The loop stops at the first failure, so the failing event and all events after
				// it stay buffered for the next flush.
				errorHandler.error("Failed to excute sql", e,ErrorCode.FLUSH_FAILURE);
				}
			
			closeConnection(connection);
			removes.clear();				

    	}
	}
