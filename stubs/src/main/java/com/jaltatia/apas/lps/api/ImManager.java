// Stand-in, written for this project from its own calls: see "The PS Connector's stand-ins" in README.md.
package com.jaltatia.apas.lps.api;

import com.jaltatia.apas.lps.api.consumer.ImListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the presence server: the listeners that follow a chat thread, whoever takes part in it.
 */
public class ImManager {
    private final Map<String, ImListener> threadListeners = new ConcurrentHashMap<>();

    public void subscribeForImWithThreadId(String threadId, ImListener listener) {
        threadListeners.put(threadId, listener);
    }

    public void unSubscribeForImWithThreadId(String threadId) {
        threadListeners.remove(threadId);
    }

    public ImListener getListener(String threadId) {
        return threadListeners.get(threadId);
    }
}
