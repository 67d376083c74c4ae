/*
 * Exposes a REST endpoint that shuts down the local data grid singleton on a stop or uninstall
 * event. GET and POST both delegate to handleEvent, which checks the event name before the
 * caller's address and logs shutdown failures rather than rethrowing them.
 */
package com.jaltatia.zephyr.services.psconnector.rest;

import com.jaltatia.common.logging.client.Logger;
import com.jaltatia.presence.utils.HttpServletUtils;
import com.jaltatia.zephyr.services.psconnector.datagrid.PscLocalDataGridImpl;


import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

@Path("/service/lifecycle")
public class ServiceLifeCycleEventListener {
    private static final Logger LOG = Logger.getLogger(ServiceLifeCycleEventListener.class);

    private static final String EVENT_STOP = "stop";
    private static final String EVENT_UNINSTALL = "uninstall";

    @GET
    public Response handleGet(@Context HttpServletRequest request, @QueryParam("event") final String event) {
        LOG.info("handleGet() event=" + event);
        handleEvent(request, event);

        // Returns 200 OK even when the event is ignored or shutdown fails.
        return Response.ok().build();
    }

    @POST
    public Response handlePost(@Context HttpServletRequest request, @QueryParam("event") final String event) {
        LOG.info("handlePost() event=" + event);
        handleEvent(request, event);

        return Response.ok().build();
    }

    private void handleEvent(HttpServletRequest request, String event) {
        // Names match case-sensitively and a null event fails both checks; authorize runs only for
        // a recognized event because of short-circuiting.
        if ((EVENT_STOP.equals(event) || EVENT_UNINSTALL.equals(event)) && authorize(request)) {
            try {
                PscLocalDataGridImpl.getInstance().shutdown();
            } catch (Exception e) {
                LOG.error("handleGet() failed to handle event", e);
            }
        } else {
            // Also reached for stop or uninstall requests that authorize rejected.
            LOG.warn("handleEvent() unexpected event " + event);
        }
    }

    // Only requests coming from the local host may trigger lifecycle events.
    private boolean authorize(HttpServletRequest request) {
        // Cleared when the address is not local or when reading or checking it throws, so any
        // error denies access.
        boolean authorized = true;
        try {
            String senderIp = request.getRemoteAddr();
            LOG.fine("authorize() request was sent from " + senderIp);

            if (!HttpServletUtils.isLocalHost(senderIp)) {
                LOG.warn("authorize() blocking request from remote ip " + senderIp);
                authorized = false;
            }
        } catch (Exception e) {
            LOG.error("authorize() failed", e);
            authorized = false;
        }

        return authorized;
    }

}
