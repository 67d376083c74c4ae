/*
 * Starts the PsConnectorSubscriptionManager on a container-managed thread when the bootstrap's
 * init thread calls run through the local EJB interface.
 */
package com.jaltatia.zephyr.services.psconnector;

import com.jaltatia.common.logging.client.Logger;
import com.jaltatia.zephyr.services.psconnector.eventing.PsConnectorSubscriptionManager;

import javax.ejb.Asynchronous;
import javax.ejb.Stateless;

@Stateless
public class PsConnectorBootStrapAsyncContextInit implements PsConnectorAsynchronousInvocator {
	private static final Logger LOG = Logger.getLogger(PsConnectorBootStrapAsyncContextInit.class);

	@Override
	@Asynchronous
	public void run() {
		LOG.info("PsConnectorBootStrapAsyncContextInit#run()");
		try {
			PsConnectorSubscriptionManager.getInstance().start();
		} catch (Exception e) {
			LOG.error("PsConnectorBootStrapAsyncContextInit#run() exception while initializing", e);
			// Because run is asynchronous and returns void, the caller does not receive this
			// wrapped exception; the log entry above is where it shows.
			throw new RuntimeException(e);
		}
		LOG.info("PsConnectorBootStrapAsyncContextInit#run() done");
	}

}
