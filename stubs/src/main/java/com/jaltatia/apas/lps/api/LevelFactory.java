// Stand-in, written for this project from its own calls: see "The PS Connector's stand-ins" in README.md.
package com.jaltatia.apas.lps.api;

/**
 * Stand-in for the presence server: builds a presence level from its name.
 */
public class LevelFactory {
    public Level constructLevel(String name) {
        return Level.valueOf(name);
    }
}
