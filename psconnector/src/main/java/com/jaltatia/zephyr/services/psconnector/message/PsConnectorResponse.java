package com.jaltatia.zephyr.services.psconnector.message;

/**
 * The PS connector's answer to a {@link PsConnectorRequest}: the request's fields, an HTTP-like status and a content.
 */
public class PsConnectorResponse extends PsConnectorRequest {
    /**
     * Stays 0 until setStatus is called.
     */
    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
