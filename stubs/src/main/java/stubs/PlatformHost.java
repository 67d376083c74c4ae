// Stand-in, written for this project from its own calls: see "The PS Connector's stand-ins" in README.md.
package stubs;

import com.jaltatia.collaboration.bus.MessageReceiver;
import com.jaltatia.collaboration.bus.factory.CollaborationBusFactory;
import com.jaltatia.collaboration.eventing.EventListener;
import com.jaltatia.collaboration.eventing.ejb.EjbCommunicationManagerImpl;
import com.jaltatia.zephyr.platform.dal.api.ServiceDescriptor;
import com.jaltatia.zephyr.platform.dal.api.ServiceUtil;

import java.net.InetSocketAddress;

import javax.naming.Context;
import javax.servlet.Servlet;
import javax.servlet.annotation.WebServlet;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.glassfish.jersey.servlet.ServletContainer;

import stubs.naming.ejblocal.ejblocalURLContextFactory;

/**
 * Stand-in for the collaboration platform hosting the PS Connector, doing the host's part and no more:
 * registers the service's bus receiver and eventing listener, binds its EJB for "ejblocal:" lookups, starts
 * the SMGR stand-in, and serves its web app on 127.0.0.1 in embedded Jetty under /&lt;service name&gt;, with the context name
 * &lt;service name&gt;-&lt;service version&gt;: PsConnectorBootStrap as listener, LpsProviderServlet at its
 * WebServlet path and PSConnectorRestApplication under Jersey at /rest/*. The app's classes are loaded by name
 * from the class path (psconnector's classes folder). Stopping the process stops Jetty, and so the web app.
 */
public final class PlatformHost {
    private static final String APP = "com.jaltatia.zephyr.services.psconnector.";
    private static Server smgr;

    private PlatformHost() {
    }

    /** Serves the web app on 127.0.0.1 at the port given, else at host.port of the stand-in data. */
    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.parseInt(StandInData.get("host.port"))).join();
    }

    /** Deploys the service and serves its web app on 127.0.0.1 at that port (0: any free port). */
    public static synchronized Server start(int port) throws Exception {
        ServiceDescriptor service = ServiceUtil.getServiceDescriptor();
        CollaborationBusFactory.registerReceiver(service.getName(), service.getVersion(),
                (MessageReceiver) create("PsConnectorChannelMessageReceiver"));
        EjbCommunicationManagerImpl.getInstance().getEventingSingletonService().registerListener(service.getName(),
                (EventListener) create("eventing.PsEventSubscriptionListener"));
        System.setProperty(Context.URL_PKG_PREFIXES, "stubs.naming");
        ejblocalURLContextFactory.bind(APP + "PsConnectorAsynchronousInvocator", create("PsConnectorBootStrapAsyncContextInit"));

        if (smgr == null) {
            smgr = SmgrServer.start();
        }

        ServletContextHandler context = new ServletContextHandler();
        context.setContextPath("/" + service.getName());
        context.setDisplayName(service.getName() + "-" + service.getVersion());
        context.addEventListener((java.util.EventListener) create("PsConnectorBootStrap"));
        Class<? extends Servlet> servlet = Class.forName(APP + "LpsProviderServlet").asSubclass(Servlet.class);
        context.addServlet(servlet, servlet.getAnnotation(WebServlet.class).value()[0]);
        ServletHolder jaxRs = context.addServlet(ServletContainer.class, "/rest/*");
        jaxRs.setInitParameter("javax.ws.rs.Application", APP + "rest.PSConnectorRestApplication");

        Server server = new Server(new InetSocketAddress("127.0.0.1", port));
        server.setHandler(context);
        server.setStopAtShutdown(true);
        server.start();
        return server;
    }

    private static Object create(String appClass) throws ReflectiveOperationException {
        return Class.forName(APP + appClass).getDeclaredConstructor().newInstance();
    }
}
