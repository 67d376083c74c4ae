// Stand-in, written for this project from its own calls: see "The PS Connector's stand-ins" in README.md.
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.resource.Resource;
import org.eclipse.jetty.util.ssl.SslContextFactory;

/**
 * Stand-in for SMGR, the management server, as far as the PS Connector uses it: HTTPS on port 443 of smgr.address
 * (stand-in data), keeping event catalogs in memory under /AUS/services/storage/eventcatalog. GET returns the
 * catalogs selected by the family, eventType and eventVersion parameters as a JSON array, POST adds a catalog,
 * PUT replaces the selected ones. Its certificate is in smgr-stand-in.p12, which SSLUtilityFactory trusts.
 */
public final class SmgrServer extends HttpServlet {
    public static final String KEY_STORE = "smgr-stand-in.p12";
    public static final String KEY_STORE_PASSWORD = "changeit";
    private static final long serialVersionUID = 1L;
    private static final Map<String, String> FILTERS = Map.of("family", "family", "eventType", "event_type",
            "eventVersion", "event_version");

    private final Gson gson = new Gson();
    private final List<JsonObject> catalogs = new CopyOnWriteArrayList<>();

    public static Server start() throws Exception {
        SslContextFactory.Server ssl = new SslContextFactory.Server();
        ssl.setKeyStoreResource(Resource.newClassPathResource(KEY_STORE));
        ssl.setKeyStoreType("PKCS12");
        ssl.setKeyStorePassword(KEY_STORE_PASSWORD);
        Server server = new Server();
        ServerConnector connector = new ServerConnector(server, ssl);
        connector.setHost(StandInData.get("smgr.address"));
        connector.setPort(443);
        server.addConnector(connector);
        ServletContextHandler context = new ServletContextHandler();
        context.addServlet(new ServletHolder(new SmgrServer()), "/AUS/services/storage/eventcatalog");
        server.setHandler(context);
        server.start();
        return server;
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        response.setContentType("application/json");
        response.getWriter().write(gson.toJson(selected(request)));
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
        catalogs.add(gson.fromJson(request.getReader(), JsonObject.class));
    }

    @Override
    protected void doPut(HttpServletRequest request, HttpServletResponse response) throws IOException {
        JsonObject catalog = gson.fromJson(request.getReader(), JsonObject.class);
        catalogs.removeAll(selected(request));
        catalogs.add(catalog);
    }

    private List<JsonObject> selected(HttpServletRequest request) {
        List<JsonObject> selected = new ArrayList<>();
        for (JsonObject catalog : catalogs) {
            boolean matches = true;
            for (Map.Entry<String, String> filter : FILTERS.entrySet()) {
                String value = request.getParameter(filter.getKey());
                matches &= value == null || (catalog.has(filter.getValue())
                        && value.equals(catalog.get(filter.getValue()).getAsString()));
            }
            if (matches) {
                selected.add(catalog);
            }
        }
        return selected;
    }
}
