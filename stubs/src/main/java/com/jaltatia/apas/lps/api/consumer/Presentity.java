package com.jaltatia.apas.lps.api.consumer;

/**
 * Stand-in for the presence server: whoever has a presence, by name.
 */
public interface Presentity {
    String getName();
}
