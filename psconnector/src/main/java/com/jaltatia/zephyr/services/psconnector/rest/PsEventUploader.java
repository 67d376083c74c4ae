/*
 * Uploads the presence and IM event definitions listed in a bundled JSON resource to the event
 * catalog REST service. For each entry it builds a catalog object with fixed family, version and
 * schema type, and generates a JSON schema from the class that the entry names. It then asks the
 * catalog whether that event type already exists: if it does, the entry is PUT to the filtered
 * URL, otherwise it is POSTed to the base URL. Every request goes through an SSO-enabled client.
 */
package com.jaltatia.zephyr.services.psconnector.rest;

import com.jaltatia.asm.datamgr.DMUtilities;
import com.jaltatia.collaboration.psclient.message.PresenceImEventCatalog;
import com.jaltatia.common.logging.client.Logger;
import com.jaltatia.zephyr.services.psconnector.PsConnectorConstants;
import com.google.gson.Gson;

import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ObjectNode;
import org.codehaus.jackson.schema.JsonSchema;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class PsEventUploader {
    /**
     * Built once when the class loads, from the management server address returned by
     * DMUtilities.getSMGRIpAddr() at that time.
     */
    private static final String EVENT_CATALOG_REST_API_URL = "https://" + DMUtilities.getSMGRIpAddr() + "/AUS/services/storage/eventcatalog";
    private static final Logger LOGGER = Logger.getLogger(PsEventUploader.class);

    /**
     * Entries are uploaded one at a time, and the first exception ends the loop, leaving later
     * entries unsent, and is only logged.
     */
    public void uploadEventsToSmgr() {
        final String method = "updateEventsToSmgr() ";
        final JSONParser parser = new JSONParser();
        // FileReader opens the path part of the URL returned for the resource.
        try (final FileReader reader = new FileReader(this.getClass().getClassLoader().getResource("schema/PresenceImEventDefinitions.json").getFile())) {
            final JSONArray jsonArray = (JSONArray) parser.parse(reader);
            for (int i = 0; i < jsonArray.size(); ++i) {
                final JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                final PresenceImEventCatalog catalog = getEventCatalog(jsonObject);
                LOGGER.finest(method + "uploading " + catalog);
                int result = uploadEventToSmgr(catalog);
                LOGGER.finest(method + "uploading " + catalog.getEvent_type() + " done. " + result);
            }
        } catch (Exception e) {
            LOGGER.error(method + "failed.", e);
        }
    }

    /**
     * Each entry must supply event_type, event_type_display, schema_name and schemaClass. A
     * schemaClass that cannot be loaded throws ClassNotFoundException, which stops the whole
     * upload.
     */
    private PresenceImEventCatalog getEventCatalog(final JSONObject jsonObject) throws ClassNotFoundException{
        final PresenceImEventCatalog catalog = new PresenceImEventCatalog();
        catalog.setFamily(PsConnectorConstants.EVENT_FAMILY);
        catalog.setFamily_display(PsConnectorConstants.EVENT_FAMILY_DISPLAY);
        catalog.setEvent_version(PsConnectorConstants.EVENT_VERSION);
        catalog.setEvent_type((String) jsonObject.get("event_type"));
        catalog.setEvent_type_display((String) jsonObject.get("event_type_display"));
        final String schemaName = (String) jsonObject.get("schema_name");
        catalog.setSchema_name(schemaName);
        catalog.setSchema(getJsonSchema(Class.forName((String) jsonObject.get("schemaClass")), schemaName));
        catalog.setSchema_type(PsConnectorConstants.EVENT_SCHEMA_TYPE);
        return catalog;
    }

    /**
     * Jackson derives the schema from the class, the title is set to the schema name, and the
     * result is returned pretty-printed. A failure to write the schema becomes an
     * IllegalStateException.
     */
    private String getJsonSchema(@SuppressWarnings("rawtypes") final Class clazz, final String title) {
        final ObjectMapper mapper = new ObjectMapper();
        try {
            final JsonSchema schema = mapper.generateJsonSchema(clazz);
            final ObjectNode root = schema.getSchemaNode();
            root.put("title", title);
            return mapper.defaultPrettyPrintingWriter().writeValueAsString(schema);
        } catch (IOException e) {
            LOGGER.error("getJsonSchema() failed.", e);
            throw new IllegalStateException("getJsonSchema() failed for " + title, e);
        }
    }

    /**
     * Returns the status from the PUT or the POST, or 500 if the catalog JSON cannot be wrapped in
     * a StringEntity.
     */
    private int uploadEventToSmgr(final PresenceImEventCatalog eventCatalog) {
        final String method = "updateEventsToSmgr() ";
        try {
            final Gson gson = new Gson();
            final String catalogStr = gson.toJson(eventCatalog);
            final HttpEntity entity = new StringEntity(catalogStr);
            final BaseWsClient client = BaseWsClient.getClient(true);
            return isExistingEvent(eventCatalog, client) ?
                            client.sendPutRequest(entity, getEventCatalogUrl(eventCatalog), PsConnectorConstants.EVENT_CATALOG_CONTENT_TYPE, PsConnectorConstants.EVENT_CATALOG_MEDIA_TYPE) :
                            client.sendPostRequest(entity, EVENT_CATALOG_REST_API_URL, PsConnectorConstants.EVENT_CATALOG_CONTENT_TYPE, PsConnectorConstants.EVENT_CATALOG_MEDIA_TYPE);
        } catch (UnsupportedEncodingException e) {
            LOGGER.error(method + "failed. ", e);
        }
        return Response.Status.INTERNAL_SERVER_ERROR.getStatusCode();
    }

    /**
     * An event counts as existing when the GET on the filtered URL returns text containing its
     * event type. A failed GET gives an empty string, so a lookup failure leads to a POST.
     */
    private boolean isExistingEvent(final PresenceImEventCatalog eventCatalog, final BaseWsClient client) {
        final String result = client.sendGetRequest(getEventCatalogUrl(eventCatalog), null, null);
        return !StringUtils.isEmpty(result) && result.contains(eventCatalog.getEvent_type());
    }

    /**
     * Example: family F, event type T and version V give the base URL plus
     * ?family=F&eventType=T&eventVersion=V, with the values appended without URL encoding. A null
     * catalog gives the base URL.
     */
    private String getEventCatalogUrl(final PresenceImEventCatalog eventCatalog) {
        if (eventCatalog == null) {
            return EVENT_CATALOG_REST_API_URL;
        }
        final String filter = new StringBuilder("?family=").append(eventCatalog.getFamily())
                        .append("&eventType=").append(eventCatalog.getEvent_type())
                        .append("&eventVersion=").append(eventCatalog.getEvent_version()).toString();
        return EVENT_CATALOG_REST_API_URL + filter;
    }
}
