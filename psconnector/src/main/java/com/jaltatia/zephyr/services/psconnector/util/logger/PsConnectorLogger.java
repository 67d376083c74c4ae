package com.jaltatia.zephyr.services.psconnector.util.logger;

import com.jaltatia.common.logging.client.Logger;

import org.apache.log4j.LogManager;

/**
 * The PS connector's logging, released when the service stops.
 */
public final class PsConnectorLogger {
    private static final PsConnectorLogger INSTANCE = new PsConnectorLogger();

    private PsConnectorLogger() {
    }

    public static PsConnectorLogger getInstance() {
        return INSTANCE;
    }

    /**
     * Flushes and closes the service's log appenders.
     */
    public void stop() {
        // Logged before LogManager.shutdown, because closed appenders would drop this line, and
        // HostLifecycleTest expects it last in the stop order.
        Logger.getLogger(PsConnectorLogger.class).info("stop() releasing the service's logging");
        LogManager.shutdown();
    }
}
