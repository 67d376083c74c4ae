/*
 * Starts and stops the PS connector along with this application's servlet context, and ignores
 * other contexts by comparing the context name with the service name and version. On start it
 * registers with the collaboration data factory and the service attribute DAOs on the container
 * thread. It then hands the slow work to a background thread: create the local data grid,
 * initialize the cluster monitor, start the LpsProvider (retrying while the PS space is
 * unavailable), upload the event catalog and finally start subscriptions through an asynchronous
 * EJB. On shutdown it first interrupts and waits for that thread, then stops the parts in roughly
 * reverse order.
 */
package com.jaltatia.zephyr.services.psconnector;

import com.jaltatia.apas.lps.api.LpsProvider;
import com.jaltatia.apas.lps.api.exceptions.InvalidStatusException;
import com.jaltatia.apas.lps.api.exceptions.ServiceException;
import com.jaltatia.asm.datamgr.DMFactory;
import com.jaltatia.collaboration.bus.factory.CollaborationBusFactory;
import com.jaltatia.collaboration.dal.factory.CollaborationDataFactory;
import com.jaltatia.common.logging.client.Logger;
import com.jaltatia.zephyr.platform.dal.api.ServiceDescriptor;
import com.jaltatia.zephyr.platform.dal.api.ServiceUtil;
import com.jaltatia.zephyr.services.psconnector.datagrid.PsConnectorClusterMonitor;
import com.jaltatia.zephyr.services.psconnector.datagrid.PsConnectorLocalDataGridDeployer;
import com.jaltatia.zephyr.services.psconnector.datagrid.PscLocalDataGridImpl;
import com.jaltatia.zephyr.services.psconnector.eventing.PsConnectorSubscriptionManager;
import com.jaltatia.zephyr.services.psconnector.rest.PsEventUploader;
import com.jaltatia.zephyr.services.psconnector.util.logger.PsConnectorLogger;

import java.util.HashMap;
import java.util.Map;

import javax.naming.InitialContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * Listener to initialize/destroy the PS connector
 *
 */
public final class PsConnectorBootStrap implements ServletContextListener {

	private static final Logger LOGGER = Logger.getLogger(PsConnectorBootStrap.class);
	/**
	 * Pause between LpsProvider start attempts: 15 * 1000 = 15000 ms, or 15 seconds.
	 */
	private static final long PS_SPACE_START_DELAY_MS = 15 * 1000L;

	private final ServiceDescriptor serviceDescriptor;
	private final String appName;
	private final LpsProvider lpsProvider;
	/**
	 * Created in the constructor but registered only when the matching context starts.
	 */
	private final PsConnectorServiceAttributeDmListener serviceAttributeDmListener;
	/**
	 * Set only by contextInitialized for this app's context. Null means initialization never
	 * began, and contextDestroyed checks for that before interrupting.
	 */
	private Thread contextInitThread;
	
	/**
	 * The provider's application detail is set here, when the listener is created, so it is
	 * already in place when the init thread calls start.
	 */
	public PsConnectorBootStrap() {
		serviceDescriptor = ServiceUtil.getServiceDescriptor();
		// compared against the servlet context name to recognize this app
		appName = serviceDescriptor.getName() + "-" + serviceDescriptor.getVersion();
		lpsProvider = LpsProvider.getLpsProvider();

		HashMap<String, String> appDetail = new HashMap<String, String>();
		appDetail.put("name", serviceDescriptor.getName());
		appDetail.put("version", serviceDescriptor.getVersion());
		lpsProvider.setApplicationDetail(appDetail);
		serviceAttributeDmListener = new PsConnectorServiceAttributeDmListener();
	}

	@Override
	public void contextInitialized(ServletContextEvent contextEvent) {
		// Any exception here, including one from the registrations, is only logged. The context
		// keeps starting, and the init thread may never be created.
		try {
			final String contextName = contextEvent.getServletContext().getServletContextName();
			if (!contextName.equals(appName)) {
				LOGGER.info("contextInitialized(): Not PS connector app, ignore");
				return;
			}
			
			// register to data factory before any data managers are looked up
			CollaborationDataFactory.register(this);
			serviceAttributeDmListener.registerToServiceAttributeDaos();
			
			// Running the slow startup on its own thread lets contextInitialized return at once,
			// since the retry loop below can block for as long as the PS space is down.
			contextInitThread = new ContextInitThread();
			contextInitThread.setName("context-init-thread");
			contextInitThread.start();
		} catch (Exception e) {
			LOGGER.error("contextInitialized() error while initializing", e);
		}
		LOGGER.info("contextInitialized() done");
	}

	@Override
	public void contextDestroyed(ServletContextEvent contextEvent) {
		final String contextName = contextEvent.getServletContext().getServletContextName();
		if (!contextName.equals(appName)) {
			LOGGER.info("contextDestroyed(): Not PS connector app, ignore");
			return;
		}
		
		try {
			if ((contextInitThread != null) && contextInitThread.isAlive()) {
				LOGGER.info("contextDestroyed() contextInitThread still alive; interrupting!");
				contextInitThread.interrupt(); 
				PsConnectorLocalDataGridDeployer.getDeployer().interrupt(); 
				// wait for it, so that nothing it starts is started after the shutdown below
				contextInitThread.join();
			}
		} catch (Exception e) {
			LOGGER.error("contextDestroyed() failed to interrupt contextInitThread", e);
		}
		
		// All shutdown steps share one try, so an exception from any step skips every later step.
		// Subscriptions stop before the provider, and the collaboration bus closes last.
		try {
			LOGGER.info("contextDestroyed()");
			
			PsConnectorSubscriptionManager.getInstance().stop();
			lpsProvider.stop();
			
			PsConnectorClusterMonitor.getInstance().shutdown();
			PscLocalDataGridImpl.getInstance().shutdown();
			
			DMFactory.getInstance().unRegister();
			PsConnectorLogger.getInstance().stop();
		
			LOGGER.info("contextDestroyed() closing collab bus");
			CollaborationBusFactory.closeBus();
		} catch (Exception e) {
			LOGGER.error("contextDestroyed() error while destroying", e);
		}
		LOGGER.info("contextDestroyed() done");
	}	

	protected class ContextInitThread extends Thread {
		/**
		 * Each step needs the one before it: the grid and cluster monitor exist before the
		 * provider starts, and subscriptions start only after the catalog upload. Any Exception or
		 * Error ends the sequence where it happened and is only logged. This includes the
		 * InterruptedException thrown when contextDestroyed interrupts the wait.
		 */
		@Override
		public void run() {
			try {
				LOGGER.info("ContextInitThread#run()");
				PscLocalDataGridImpl.getInstance();
				LOGGER.info("PscLocalDataGridImpl.getInstance() done");
				
				PsConnectorClusterMonitor.getInstance().initialize();
				LOGGER.info("PsConnectorClusterMonitor.getInstance() done");
				
				startLpsProvider();
				
				new PsEventUploader().uploadEventsToSmgr();

				// start the subscription manager through the asynchronous EJB
				final PsConnectorAsynchronousInvocator psConnectorAsynchronousInvocator = (PsConnectorAsynchronousInvocator)
						new InitialContext().lookup("ejblocal:"+PsConnectorAsynchronousInvocator.class.getName());
				// The call returns without waiting, and the subscription manager starts on a
				// container thread, so this thread can finish while that start-up is still in
				// progress.
				psConnectorAsynchronousInvocator.run();
			} catch (Exception e) {
				LOGGER.error("ContextInitThread#run() Exception while initializing", e);
			} catch (Error e) {
				LOGGER.error("ContextInitThread#run() Error while initializing", e);
			}
			LOGGER.info("ContextInitThread#run() done");
		}
		
		/**
		 * Configuration is read once before the loop, so every retry uses the same properties.
		 * InvalidStatusException is not retried and leaves the loop at once.
		 */
		private void startLpsProvider() throws InvalidStatusException, InterruptedException {
			// The PS space might not be started yet. If PS is not available,
			// LpsProvider will throw the exception ServiceException.
			// If so, wait for the PS space to start, by sleeping for a while and trying
			// again. The wait/sleep will be retried indefinitely, until this thread
			// is interrupted.
			boolean done = false;
			ServiceAttributeReader attributeReader = new ServiceAttributeReader();
	        Map<String, String> properties = attributeReader.getLpsProviderConfiguration();
			while (!done) {
				try
				{
					lpsProvider.start(properties);
					lpsProvider.getStatus();
					LOGGER.info("startLpsProvider() done, status=" + lpsProvider.getStatus());
					done = true;
				}
				catch (ServiceException se)
				{
					LOGGER.warn("startLpsProvider() failed " + se.getMessage() + ", try again");
					waitForPsSpace();
				}
			}
		}
		
		/**
		 * Rethrows after logging, so an interrupt ends the retry loop instead of starting another
		 * attempt.
		 */
		private void waitForPsSpace() throws InterruptedException {
			// sleep a while and try again
			try {
				Thread.sleep(PS_SPACE_START_DELAY_MS);
			} catch (InterruptedException e) {
				LOGGER.error("waitForPsSpace() interrupted", e);
				throw e;
			}			
		}
	}
}
