package com.jaltatia.zephyr.services.psconnector.datagrid;

import com.jaltatia.common.logging.client.Logger;
import com.jaltatia.presence.datagrid.PresenceDataGridImpl;

import org.openspaces.core.GigaSpace;

/**
 * The PS connector's local data grid: singleton over the embedded space that
 * {@link PsConnectorLocalDataGridDeployer} deploys on first use.
 */
public final class PscLocalDataGridImpl extends PresenceDataGridImpl {
    private static final Logger LOGGER = Logger.getLogger(PscLocalDataGridImpl.class);
    /**
     * Set once under the class lock and never reset, so after shutdown the closed instance is
     * still returned.
     */
    private static PscLocalDataGridImpl INSTANCE = null;

    private PscLocalDataGridImpl(GigaSpace gigaSpace) {
        super(gigaSpace);
    }

    public static synchronized PscLocalDataGridImpl getInstance() {
        if (INSTANCE == null) {
            // Deployment runs while the class lock is held, so concurrent callers wait for it. If
            // deploy throws, INSTANCE stays null and the next call tries again.
            INSTANCE = new PscLocalDataGridImpl(PsConnectorLocalDataGridDeployer.getDeployer().deploy());
        }
        return INSTANCE;
    }

    public int getTotalNumberOfPartitions() {
        // The partition count is fixed by the deployer, not read from the space.
        return PsConnectorLocalDataGridDeployer.PARTITIONS;
    }

    /**
     * Shuts the local space down; writes to it fail from then on.
     */
    public void shutdown() {
        LOGGER.info("shutdown() " + this);
        getGigaSpace().close();
    }
}
