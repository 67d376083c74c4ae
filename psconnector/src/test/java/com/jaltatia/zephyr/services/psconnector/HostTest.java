/*
 * Starts one host per class on port 0, reads the real port from the first connector, and waits
 * until the shared provider is STARTED before any test runs. All tests share that running service
 * and the provider singleton, so a test that stops something starts it again. The tests cover the
 * admin servlet's plain-text replies and its 404 for forwarded requests, the lifecycle REST
 * resource closing the local data grid, and a rebuilt provider configuration only when the locator
 * attribute changes. waitFor and get are public so the other test classes reuse them.
 */
package com.jaltatia.zephyr.services.psconnector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.jaltatia.apas.lps.api.LpsProvider;
import com.jaltatia.apas.lps.impl.LPSProviderImpl;
import com.jaltatia.asm.datamgr.DMFactory;
import com.jaltatia.zephyr.platform.dao.AusServiceDAO;
import com.jaltatia.zephyr.services.psconnector.datagrid.PscLocalDataGridImpl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.PlatformHost;

/**
 * The admin servlet (status, stop, start, help), the lifecycle resource and the LPS provider's restart on a changed
 * ps.datagrid.lus, on the service started by the platform host stand-in.
 */
public class HostTest {
    private static final LPSProviderImpl SERVER = (LPSProviderImpl) LpsProvider.getLpsProvider();
    private static Server host;
    private static String base;

    @BeforeClass
    public static void startHost() throws Exception {
        host = PlatformHost.start(0);
        // Base URL of the service's web application on the host's actual port; all request URLs
        // are built from it.
        base = "http://127.0.0.1:" + ((ServerConnector) host.getConnectors()[0]).getLocalPort() + "/PsConnector";
        waitFor(() -> SERVER.getStatus() == LpsProvider.LpsStatus.STARTED);
    }

    @AfterClass
    public static void stopHost() throws Exception {
        host.stop();
    }

    /**
     * Polls every 100 ms for up to 300 rounds, about 30 s, then asserts the condition once more,
     * so a condition that turns true during the last sleep still passes.
     */
    public static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue("condition not reached in 30 s", condition.getAsBoolean());
    }

    /**
     * Only builds the connection; nothing is sent until the caller reads the response code or
     * stream. X-Forwarded-For is added only when given, so without it the request arrives as a
     * plain local one.
     */
    static HttpURLConnection request(String url, String method, String forwardedFor) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        if (forwardedFor != null) {
            connection.setRequestProperty("X-Forwarded-For", forwardedFor);
        }
        return connection;
    }

    /**
     * Fails the test unless the status is 200, then reads the whole body and decodes it as UTF-8.
     */
    public static String get(String url) throws IOException {
        HttpURLConnection connection = request(url, "GET", null);
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }

    @Test
    public void adminServletOnLocalhostOnly() throws Exception {
        // The servlet root answers with help text that names its commands, such as status.
        assertTrue(get(base + "/LpsProviderServlet").contains("LpsProviderServlet/status"));
        assertEquals("LPS Provider status: STARTED", get(base + "/LpsProviderServlet/status").trim());
        // stop changes the shared provider, so start follows at once to leave it STARTED for the
        // other tests in the class.
        assertEquals("LPS Provider stopped: STOPPED", get(base + "/LpsProviderServlet/stop").trim());
        assertEquals(LpsProvider.LpsStatus.STOPPED, SERVER.getStatus());
        assertEquals("LPS Provider started: STARTED", get(base + "/LpsProviderServlet/start").trim());
        assertEquals(LpsProvider.LpsStatus.STARTED, SERVER.getStatus());

        // A forwarded client address makes the servlet answer 404, the same code as an unknown
        // command, and the provider keeps running.
        assertEquals(404, request(base + "/LpsProviderServlet/stop", "GET", "192.0.2.10").getResponseCode());
        assertEquals(LpsProvider.LpsStatus.STARTED, SERVER.getStatus());
        assertEquals(404, request(base + "/LpsProviderServlet/unknown", "GET", null).getResponseCode());
    }

    @Test
    public void lifecycleStopShutsTheLocalDataGridDown() throws Exception {
        // restart runs first so the grid is open before stop, whatever earlier test closed it.
        assertEquals(200, request(base + "/rest/service/lifecycle?event=restart", "POST", null).getResponseCode());
        assertFalse(PscLocalDataGridImpl.getInstance().getGigaSpace().isClosed());
        assertEquals(200, request(base + "/rest/service/lifecycle?event=stop", "POST", null).getResponseCode());
        assertTrue(PscLocalDataGridImpl.getInstance().getGigaSpace().isClosed());
    }

    @Test
    public void changedLocatorsRestartTheLpsProvider() throws Exception {
        AusServiceDAO serviceDao = DMFactory.getInstance().getDataMgr(AusServiceDAO.class);
        // Snapshot of the configuration map; identity comparisons below tell a rebuilt
        // configuration from the same one.
        Map<String, String> before = SERVER.getConfiguration();
        // An attribute unrelated to the locators must leave the provider with the very same map
        // instance.
        serviceDao.setServiceAttribute("ps.connector.publish.ttl", "600");
        assertSame(before, SERVER.getConfiguration());

        // The current locators are read first so the finally block can restore them.
        String locators = new ServiceAttributeReader().getString("ps.datagrid.lus");
        serviceDao.setServiceAttribute("ps.datagrid.lus", "127.0.0.2:7001");
        try {
            assertNotSame(before, SERVER.getConfiguration());
            // The single host:port value is split into numbered keys, here lus1.ip and lus1.port.
            assertEquals("127.0.0.2", SERVER.getConfiguration().get("ps.datagrid.lus1.ip"));
            assertEquals("7001", SERVER.getConfiguration().get("ps.datagrid.lus1.port"));
            assertEquals(LpsProvider.LpsStatus.STARTED, SERVER.getStatus());
        } finally {
            // Restoring the value is itself a change of ps.datagrid.lus, and it keeps later tests
            // on the original locators.
            serviceDao.setServiceAttribute("ps.datagrid.lus", locators);
        }
    }
}
