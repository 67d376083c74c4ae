// Stand-in, written for this project from its own calls: see "The PS Connector's stand-ins" in README.md.
package com.jaltatia.apas.lps.impl;

import com.jaltatia.apas.lps.api.ExternalUser;
import com.jaltatia.apas.lps.api.User;
import com.jaltatia.apas.lps.api.consumer.ImListener;
import com.jaltatia.apas.lps.api.consumer.PresenceConsumer;
import com.jaltatia.apas.lps.api.supplier.ImSupplier;
import com.jaltatia.apas.lps.api.supplier.PresenceSupplier;

/**
 * Stand-in for the presence server: a user, internal (with a {@link UserIDImpl}) or external (see {@link External}).
 * Users are equal by name.
 */
public class UserImpl implements User {
    private final Object id;
    private final String name;
    private final LPSProviderImpl server;

    public UserImpl(UserIDImpl id, LPSProviderImpl server) {
        this(id, id.getLoginName(), server);
    }

    private UserImpl(Object id, String name, LPSProviderImpl server) {
        this.id = id;
        this.name = name;
        this.server = server;
    }

    public Object getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isInternal() {
        return id instanceof UserIDImpl;
    }

    @Override
    public void subscribeForIm(ImListener listener) {
        server.setImListener(name, listener);
    }

    @Override
    public void unSubscribeForIm() {
        server.setImListener(name, null);
    }

    @Override
    public PresenceConsumer getPresenceConsumer() {
        return new PresenceConsumer(this, server);
    }

    @Override
    public PresenceSupplier getPresenceSupplier() {
        return new PresenceSupplier(this, server);
    }

    @Override
    public ImSupplier getImSupplier() {
        return new ImSupplier(server);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof UserImpl && name.equals(((UserImpl) other).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return (isInternal() ? "User[" : "ExternalUser[") + name + "]";
    }

    /**
     * A user of another (federated) domain, known by address only.
     */
    static final class External extends UserImpl implements ExternalUser {
        External(String address, LPSProviderImpl server) {
            super(address, address, server);
        }
    }
}
