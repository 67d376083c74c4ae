package com.jaltatia.apas.lps.api;

/**
 * Stand-in for the presence server: a user of another (federated) domain.
 */
public interface ExternalUser extends ImEntity {
}
