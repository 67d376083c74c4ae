// Stand-in, written for this project from its own calls: see "The PS Connector's stand-ins" in README.md.
package com.jaltatia.apas.lps.api;

/**
 * Stand-in for the presence server: a user of another (federated) domain.
 */
public interface ExternalUser extends ImEntity {
}
