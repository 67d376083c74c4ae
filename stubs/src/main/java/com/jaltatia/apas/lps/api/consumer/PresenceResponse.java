// Stand-in, written for this project from its own calls: see "The PS Connector's stand-ins" in README.md.
package com.jaltatia.apas.lps.api.consumer;

/**
 * Stand-in for the presence server: the answer for one presentity of a presence query.
 */
public class PresenceResponse {
    public enum ResultCode {
        OK, ACCESS_BLOCKED
    }

    private final ResultCode resultCode;
    private final String presenceDocument;

    public PresenceResponse(ResultCode resultCode, String presenceDocument) {
        this.resultCode = resultCode;
        this.presenceDocument = presenceDocument;
    }

    public ResultCode getResultCode() {
        return resultCode;
    }

    public String getPresenceDocument() {
        return presenceDocument;
    }
}
