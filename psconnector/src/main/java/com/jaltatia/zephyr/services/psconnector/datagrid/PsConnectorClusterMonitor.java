package com.jaltatia.zephyr.services.psconnector.datagrid;

import com.jaltatia.common.logging.client.Logger;
import com.jaltatia.presence.clustermonitor.ClusterMonitor;

import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;

/**
 * Tells which partitions of the local data grid this node holds, and so whether a user (by the partition
 * of its name) is local. The local grid is a single-node grid: once initialized, this node holds all its partitions.
 */
public final class PsConnectorClusterMonitor implements ClusterMonitor {
    private static final Logger LOGGER = Logger.getLogger(PsConnectorClusterMonitor.class);
    private static final PsConnectorClusterMonitor INSTANCE = new PsConnectorClusterMonitor();

    /**
     * Concurrent set because getLocalPartitions hands out this live set and shutdown clears it.
     */
    private final Set<Integer> localPartitions = new ConcurrentSkipListSet<>();
    private volatile int totalNumberOfPartitions;

    private PsConnectorClusterMonitor() {
    }

    public static PsConnectorClusterMonitor getInstance() {
        return INSTANCE;
    }

    public void initialize() {
        // The first call deploys the local space, so initialize can block on that deployment.
        totalNumberOfPartitions = PscLocalDataGridImpl.getInstance().getTotalNumberOfPartitions();
        // All partitions 0 to n-1 become local. With one partition the set is [0].
        for (int partition = 0; partition < totalNumberOfPartitions; partition++) {
            localPartitions.add(partition);
        }
        LOGGER.info("initialize() local partitions " + localPartitions + " of " + totalNumberOfPartitions);
    }

    public void shutdown() {
        // The partition total is kept, but with the set empty every inLocalPartition call answers
        // false afterwards.
        localPartitions.clear();
        LOGGER.info("shutdown() done");
    }

    @Override
    public Set<Integer> getLocalPartitions() {
        return localPartitions;
    }

    @Override
    public int getTotalNumberOfPartitions() {
        return totalNumberOfPartitions;
    }

    @Override
    public boolean inLocalPartition(String key) {
        // floorMod keeps the index non-negative for negative hash codes: hash -7 with 3 partitions
        // gives 2. Before initialize the total is 0, and this answers false instead of dividing by
        // zero.
        return totalNumberOfPartitions > 0 && localPartitions.contains(Math.floorMod(key.hashCode(), totalNumberOfPartitions));
    }
}
