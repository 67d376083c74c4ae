// Stand-in, written for this project from its own calls: see "The PS Connector's stand-ins" in README.md.
package com.jaltatia.apas.lps.api.consumer;

import com.jaltatia.apas.lps.api.ImSession;
import com.jaltatia.presence.dataobject.constants.MessageType;

/**
 * Stand-in for the presence server: told of the instant messages and chat notices that a user or thread receives.
 */
public interface ImListener {
    void onImReceived(ImSession session, String from, String message);

    void onImErrorReceived(ImSession session, String from, String message, MessageType messageType);

    void onImComposing(ImSession session, String from);

    void onImPause(ImSession session, String from);

    void onImGone(ImSession session, String from);
}
