// Stand-in, written for this project from its own calls: see "The PS Connector's stand-ins" in README.md.
package com.jaltatia.apas.lps.api;

import com.jaltatia.apas.lps.api.consumer.PresenceConsumer;
import com.jaltatia.apas.lps.api.supplier.ImSupplier;
import com.jaltatia.apas.lps.api.supplier.PresenceSupplier;

/**
 * Stand-in for the presence server: a user that watches presence, publishes its own and sends instant messages.
 */
public interface User extends ImEntity {
    PresenceConsumer getPresenceConsumer();

    PresenceSupplier getPresenceSupplier();

    ImSupplier getImSupplier();
}
