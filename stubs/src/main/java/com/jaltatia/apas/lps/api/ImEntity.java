// Stand-in, written for this project from its own calls: see "The PS Connector's stand-ins" in README.md.
package com.jaltatia.apas.lps.api;

import com.jaltatia.apas.lps.api.consumer.ImListener;

/**
 * Stand-in for the presence server: a user that can send and receive instant messages.
 */
public interface ImEntity extends LpsUser {
    void subscribeForIm(ImListener listener);

    void unSubscribeForIm();
}
