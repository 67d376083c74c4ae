/*
 * Starts SmgrServer, runs the uploader twice and reads the catalogs back with filtered GET
 * requests through BaseWsClient. Six PresenceIM catalogs after the first upload and an identical
 * array after the second show that the second upload replaced the catalogs instead of adding to
 * them. The PRESENCE_UPDATED 1.0 entry keeps its schema as a JSON string, which is parsed again to
 * check its title and the type of pidf. The server is stopped in finally, even after a failed
 * assertion.
 */
package com.jaltatia.zephyr.services.psconnector.rest;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.eclipse.jetty.server.Server;
import org.junit.Test;

import stubs.SmgrServer;

/**
 * The PresenceIM event catalogs are uploaded to the SMGR stand-in over HTTPS, POSTed the first time and
 * PUT (replacing them) after that.
 */
public class PsEventUploaderTest {
    private static final String CATALOGS = "https://127.0.0.1/AUS/services/storage/eventcatalog";

    @Test
    public void catalogsArePostedThenReplaced() throws Exception {
        Server smgr = SmgrServer.start();
        try {
            new PsEventUploader().uploadEventsToSmgr();
            JsonArray first = catalogs("?family=PresenceIM");
            assertEquals(6, first.size());
            new PsEventUploader().uploadEventsToSmgr();
            assertEquals(first, catalogs("?family=PresenceIM"));

            JsonArray presenceUpdated = catalogs("?family=PresenceIM&eventType=PRESENCE_UPDATED&eventVersion=1.0");
            assertEquals(1, presenceUpdated.size());
            JsonObject catalog = presenceUpdated.get(0).getAsJsonObject();
            assertEquals("PresenceUpdatedEvent", catalog.get("schema_name").getAsString());
            JsonObject schema = new Gson().fromJson(catalog.get("schema").getAsString(), JsonObject.class);
            assertEquals("PresenceUpdatedEvent", schema.get("title").getAsString());
            assertEquals("string", schema.getAsJsonObject("properties").getAsJsonObject("pidf").get("type").getAsString());
        } finally {
            smgr.stop();
        }
    }

    private static JsonArray catalogs(String filter) {
        // The response body of the filtered GET is parsed as a JSON array of catalog objects.
        return new Gson().fromJson(BaseWsClient.getClient(true).sendGetRequest(CATALOGS + filter, null, null), JsonArray.class);
    }
}
