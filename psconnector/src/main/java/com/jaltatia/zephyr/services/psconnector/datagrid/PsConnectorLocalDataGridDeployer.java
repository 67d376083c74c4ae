package com.jaltatia.zephyr.services.psconnector.datagrid;

import com.jaltatia.common.logging.client.Logger;

import org.openspaces.core.GigaSpace;
import org.openspaces.core.GigaSpaceConfigurer;
import org.openspaces.core.space.UrlSpaceConfigurer;

/**
 * Deploys the PS connector's local data grid: an embedded space on this node, a single-node grid
 * of {@link #PARTITIONS} partition(s).
 */
public final class PsConnectorLocalDataGridDeployer {
    /**
     * The "/./" URL form starts an embedded space inside this JVM.
     */
    static final String LOCAL_SPACE_URL = "/./psconnector";
    static final int PARTITIONS = 1;

    private static final Logger LOGGER = Logger.getLogger(PsConnectorLocalDataGridDeployer.class);
    private static final PsConnectorLocalDataGridDeployer DEPLOYER = new PsConnectorLocalDataGridDeployer();

    /**
     * Volatile so interrupt(), which does not take the lock, sees the thread that deploy()
     * recorded.
     */
    private volatile Thread deployingThread;

    private PsConnectorLocalDataGridDeployer() {
    }

    public static PsConnectorLocalDataGridDeployer getDeployer() {
        return DEPLOYER;
    }

    /**
     * Deploys the local space and returns it; {@link #interrupt()} interrupts the thread deploying it.
     */
    synchronized GigaSpace deploy() {
        // The thread is recorded before deployment starts so interrupt() can reach it. The finally
        // block clears it whether deployment succeeds or throws.
        deployingThread = Thread.currentThread();
        try {
            LOGGER.info("deploy() deploying local space " + LOCAL_SPACE_URL);
            GigaSpace space = new GigaSpaceConfigurer(new UrlSpaceConfigurer(LOCAL_SPACE_URL)).gigaSpace();
            LOGGER.info("deploy() done, " + space);
            return space;
        } finally {
            deployingThread = null;
        }
    }

    /**
     * Stops a deployment in progress.
     */
    public void interrupt() {
        // A local copy makes the null check and the interrupt act on the same thread even if
        // deploy() finishes in between. With no deployment running, nothing is interrupted.
        Thread thread = deployingThread;
        if (thread != null) {
            LOGGER.info("interrupt() interrupting the deployment in " + thread.getName());
            thread.interrupt();
        }
    }
}
