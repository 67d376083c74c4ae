/*
 * Checks one full start and stop of the service hosted by stubs.PlatformHost. A bootstrap call for
 * an application with another display name must only be logged as ignored. The shared provider
 * must stay STOPPED while it reports the presence server unavailable, and reach STARTED once it is
 * available again. The service's Eventing subscription must then appear. Stopping the host must
 * undo each of these. The debug log written during the test must show the retry, must not contain
 * the datagrid password, and must list the shutdown steps in a fixed order.
 */
package com.jaltatia.zephyr.services.psconnector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jaltatia.apas.lps.api.LpsProvider;
import com.jaltatia.apas.lps.impl.LPSProviderImpl;
import com.jaltatia.asm.datamgr.DMFactory;
import com.jaltatia.collaboration.bus.factory.CollaborationBusFactory;
import com.jaltatia.collaboration.eventing.SubscriptionSelectionFilter;
import com.jaltatia.collaboration.eventing.ejb.EjbCommunicationManagerImpl;
import com.jaltatia.zephyr.platform.dao.AusServiceDAO;
import com.jaltatia.zephyr.services.psconnector.datagrid.PsConnectorClusterMonitor;
import com.jaltatia.zephyr.services.psconnector.datagrid.PscLocalDataGridImpl;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.servlet.ServletContextEvent;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.Test;

import stubs.PlatformHost;

/**
 * The platform host stand-in starts the service (retrying the LPS provider while the presence server is
 * down) and stopping it runs contextDestroyed in order; a context of another name is ignored; the datagrid
 * password reaches the provider but not the log.
 */
public class HostLifecycleTest {
    /**
     * The provider singleton, cast to the implementation so the test can switch server
     * availability and read the configuration the provider was started with.
     */
    private static final LPSProviderImpl SERVER = (LPSProviderImpl) LpsProvider.getLpsProvider();

    @Test
    public void startsRetryingWhileThePresenceServerIsDownAndStopsInOrder() throws Exception {
        File logFile = new File(System.getenv("JALTATIA_LOG"), "mgmt/logs/default.debug.log");
        // Log length before the test; only bytes past this offset are decoded later, so lines left
        // by earlier tests in the same file are not counted.
        long logStart = logFile.length();
        ServletContextHandler otherApp = new ServletContextHandler();
        otherApp.setDisplayName("OtherApp-1.0");
        // Called directly rather than through the host, with a display name that is not the
        // service's, so the bootstrap should only log that it ignores the context; the log check
        // later expects exactly one such line.
        new PsConnectorBootStrap().contextInitialized(new ServletContextEvent(otherApp.getServletContext()));

        // Set before the host starts, so the provider configuration built at startup already holds
        // the password.
        DMFactory.getInstance().getDataMgr(AusServiceDAO.class).setServiceAttribute("ps.datagrid.password", "grid-secret");
        // Availability must be off before the host starts, so the first startLpsProvider attempt
        // fails and logs the retry message checked at the end.
        SERVER.setServerAvailable(false);
        Server host = PlatformHost.start(0);
        // The fixed one-second pause gives startup time for at least one failed attempt, after
        // which the status must still be STOPPED.
        Thread.sleep(1000);
        assertEquals(LpsProvider.LpsStatus.STOPPED, SERVER.getStatus());
        SERVER.setServerAvailable(true);
        HostTest.waitFor(() -> SERVER.getStatus() == LpsProvider.LpsStatus.STARTED);
        SubscriptionSelectionFilter subOfSub = new SubscriptionSelectionFilter();
        subOfSub.setFamily("Eventing");
        // The service's own subscription in family Eventing appearing shows that it registered
        // with eventing after the provider came up.
        HostTest.waitFor(() -> !EjbCommunicationManagerImpl.getInstance().getEventingSingletonService()
                .querySubscriptions(subOfSub).isEmpty());
        assertTrue(PsConnectorClusterMonitor.getInstance().inLocalPartition("alice@example.com"));
        assertEquals("grid-secret", SERVER.getConfiguration().get("ps.datagrid.password"));

        // Everything checked from here on must be undone by host.stop alone: subscriptions,
        // provider status, partition membership, local grid and collaboration bus.
        host.stop();
        assertTrue(EjbCommunicationManagerImpl.getInstance().getEventingSingletonService().querySubscriptions(subOfSub).isEmpty());
        assertEquals(LpsProvider.LpsStatus.STOPPED, SERVER.getStatus());
        assertFalse(PsConnectorClusterMonitor.getInstance().inLocalPartition("alice@example.com"));
        assertTrue(PscLocalDataGridImpl.getInstance().getGigaSpace().isClosed());
        assertFalse(CollaborationBusFactory.isOpen());

        byte[] logBytes = Files.readAllBytes(logFile.toPath());
        // Decodes only the tail written since logStart; the int casts limit this to logs under 2
        // GB.
        String log = new String(logBytes, (int) logStart, logBytes.length - (int) logStart, StandardCharsets.UTF_8);
        // Splitting on the message gives one more piece than there are occurrences, so one
        // occurrence yields two pieces and a count of 1.
        assertEquals(1, log.split("contextInitialized\\(\\): Not PS connector app, ignore").length - 1);
        assertTrue(log.contains("startLpsProvider() failed presence server not reachable through 127.0.0.1:7000, try again"));
        assertFalse(log.contains("grid-secret"));
        // Starts at the last contextDestroyed so the order check covers only the final shutdown.
        String stop = log.substring(log.lastIndexOf("contextDestroyed()"));
        int subscriptions = stop.indexOf("PsConnectorSubscriptionManager | 0 stop() done");
        int provider = stop.indexOf("stop() LPS provider STOPPED");
        int clusterMonitor = stop.indexOf("PsConnectorClusterMonitor | 0 shutdown() done");
        int localGrid = stop.indexOf("PscLocalDataGridImpl | 0 shutdown()");
        int logger = stop.indexOf("stop() releasing the service's logging");
        // indexOf gives -1 for a missing line, which breaks the chain, so each step must be
        // present and in this order: subscription manager, provider, cluster monitor, local grid,
        // then release of logging; the whole stop text is the failure message.
        assertTrue(stop, 0 < subscriptions && subscriptions < provider && provider < clusterMonitor
                && clusterMonitor < localGrid && localGrid < logger);
    }
}
