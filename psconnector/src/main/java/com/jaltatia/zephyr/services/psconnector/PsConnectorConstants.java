/*
 * Holds fixed values shared across the connector. These are result codes taken from HTTP status
 * numbers, message texts for request validation errors, the instant message length limit, and the
 * names and types that describe the event catalog.
 */
package com.jaltatia.zephyr.services.psconnector;

import java.net.HttpURLConnection;

/** This class defines PsConnector library constants. */
public final class PsConnectorConstants {
    // Global 
    public static final int SUCCESS = HttpURLConnection.HTTP_OK;
    /**
     * Result codes reuse the standard HTTP numbers: 400, 403, 404 and 500 here, with SUCCESS above
     * as 200.
     */
    public static final int BAD_REQUEST = HttpURLConnection.HTTP_BAD_REQUEST;
    public static final int USER_NOT_AUTHORIZED = HttpURLConnection.HTTP_FORBIDDEN;
    public static final int USER_NOT_FOUND = HttpURLConnection.HTTP_NOT_FOUND;
    public static final int REQUEST_FAILED = HttpURLConnection.HTTP_INTERNAL_ERROR;

    // PS related
    public static final int MAX_INSTANT_MESSAGE_LENGTH = 2048;
    
	/**
	 * Fixed texts reported when a presence or IM request fails validation.
	 */
	public static final String NO_PRESENCE_DOCUMENT = "No Presence Document received";
	public static final String INVALID_PRESENCE_STATUS = "Invalid Presence Status";
	public static final String INVALID_IDENTITY = "Invalid Identity";
    public static final String NULL_REQUEST = "Request is null";
    public static final String INVALID_TO = "Invalid To";
    public static final String INVALID_FROM = "Invalid From";
    public static final String INVALID_CONTENT= "Invalid Content";
    public static final String NOT_SUPPORTED_MESSAGE_TYPE = "Not Supported Message Type";
    public static final String MESSAGE_BODY_EXCEED_MAX_CHARACTER = "Message body content exceeds the maximum number of characters ";
	/**
	 * Family name for the catalog. The servlet's testEventLoader passes it as the family query
	 * parameter when it reads the catalog back from SMGR.
	 */
	public static final String EVENT_FAMILY = "PresenceIM";
	public static final String EVENT_FAMILY_DISPLAY = "Presence and IM";
	public static final String EVENT_VERSION = "1.0";
	public static final String EVENT_SCHEMA_TYPE = "JSON";
	public static final String EVENT_FAMILY_EVENTING = "Eventing";
    /**
     * Event type names in the Eventing family, separate from the PresenceIM events above.
     */
    public static final String EVENT_TYPE_SUB_OF_SUB = "SUBSCRIPTION_OPERATION";
    public static final String EVENT_TYPE_SUBSCRIPTION_EXPIRING = "SUBSCRIPTION_EXPIRING";
	public static final String EVENT_CATALOG_CONTENT_TYPE = "application/json";
	/**
	 * Vendor media type for the catalog, while EVENT_CATALOG_CONTENT_TYPE above gives the plain
	 * JSON content type.
	 */
	public static final String EVENT_CATALOG_MEDIA_TYPE = "application/vnd.jaltatia.edp.eventcatalog.v1+json";

    // Don't allow this class to be instantiated.
    private PsConnectorConstants() {

    }
}
