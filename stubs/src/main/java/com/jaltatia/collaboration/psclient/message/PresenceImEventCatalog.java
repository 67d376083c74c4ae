// Stand-in, written for this project from its own calls: see "The PS Connector's stand-ins" in README.md.
package com.jaltatia.collaboration.psclient.message;

/**
 * Stand-in for the PS client library: the event catalog of one PresenceIM event type, as SMGR stores it (JSON).
 */
public class PresenceImEventCatalog {
    private String family;
    private String family_display;
    private String event_type;
    private String event_type_display;
    private String event_version;
    private String schema_name;
    private String schema;
    private String schema_type;

    public String getFamily() {
        return family;
    }

    public void setFamily(String family) {
        this.family = family;
    }

    public void setFamily_display(String family_display) {
        this.family_display = family_display;
    }

    public String getEvent_type() {
        return event_type;
    }

    public void setEvent_type(String event_type) {
        this.event_type = event_type;
    }

    public void setEvent_type_display(String event_type_display) {
        this.event_type_display = event_type_display;
    }

    public String getEvent_version() {
        return event_version;
    }

    public void setEvent_version(String event_version) {
        this.event_version = event_version;
    }

    public void setSchema_name(String schema_name) {
        this.schema_name = schema_name;
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }

    public void setSchema_type(String schema_type) {
        this.schema_type = schema_type;
    }

    @Override
    public String toString() {
        return "PresenceImEventCatalog[" + family + ", " + event_type + ", " + event_version + "]";
    }
}
