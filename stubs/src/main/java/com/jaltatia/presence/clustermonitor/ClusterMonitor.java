// Stand-in, written for this project from its own calls: see "The PS Connector's stand-ins" in README.md.
package com.jaltatia.presence.clustermonitor;

import java.util.Set;

/**
 * Stand-in for the presence server's cluster monitor API: which data grid partitions this node holds.
 */
public interface ClusterMonitor {
    Set<Integer> getLocalPartitions();

    int getTotalNumberOfPartitions();

    boolean inLocalPartition(String key);
}
