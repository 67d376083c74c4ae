// Stand-in, written for this project from its own calls: see "The PS Connector's stand-ins" in README.md.
package com.jaltatia.apas.lps.api.consumer;

/**
 * Stand-in for the presence server: whoever has a presence, by name.
 */
public interface Presentity {
    String getName();
}
