package com.jaltatia.apas.lps.api;

/**
 * Stand-in for the presence server: builds a presence level from its name.
 */
public class LevelFactory {
    public Level constructLevel(String name) {
        return Level.valueOf(name);
    }
}
