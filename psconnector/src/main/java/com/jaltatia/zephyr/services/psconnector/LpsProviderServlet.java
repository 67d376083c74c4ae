/*
 * Exposes a local-only diagnostic and control endpoint under /LpsProviderServlet/. GET and POST
 * are routed the same way: the end of the path info picks an action, and every action writes a
 * plain-text report. Some actions query, start or stop the shared LpsProvider singleton. Others
 * read or change subscriptions held by the PsConnectorSubscriptionManager singleton, and one
 * uploads the event catalog and reads it back from SMGR. Requests from any address other than the
 * local host get a bare 404.
 */
package com.jaltatia.zephyr.services.psconnector;

import com.jaltatia.apas.lps.api.LpsProvider;
import com.jaltatia.apas.lps.api.exceptions.InvalidStatusException;
import com.jaltatia.apas.lps.api.exceptions.ServiceException;
import com.jaltatia.asm.datamgr.DMUtilities;
import com.jaltatia.collaboration.psclient.message.PresenceAndImEventType;
import com.jaltatia.common.logging.client.Logger;
import com.jaltatia.presence.datagrid.PresenceDataGrid;
import com.jaltatia.presence.utils.HttpServletUtils;
import com.jaltatia.zephyr.services.psconnector.datagrid.PscLocalDataGridImpl;
import com.jaltatia.zephyr.services.psconnector.eventing.PsConnectorSubscriptionManager;
import com.jaltatia.zephyr.services.psconnector.eventing.PsEventSubscription;
import com.jaltatia.zephyr.services.psconnector.rest.BaseWsClient;
import com.jaltatia.zephyr.services.psconnector.rest.PsEventUploader;
import com.google.common.collect.ListMultimap;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.EnumUtils;
import org.apache.commons.lang3.StringUtils;

@WebServlet("/LpsProviderServlet/*")
public class LpsProviderServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;
	private static final Logger LOGGER = Logger.getLogger(LpsProviderServlet.class);
	
	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// Delegating makes a GET and a POST to the same path do exactly the same thing, including
		// the state-changing actions stop, start, createSubscription and unsubscribeEvent.
		doPost(request, response);
	}
	
	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// Callers that are not on the local host get the same empty 404 as an unknown action.
		if (!HttpServletUtils.isLocalHost(HttpServletUtils.getRemoteClientIP(request))) {
			notFoundMessage(response);
			return;
		}
		// A request to the bare servlet path has null path info and gets the usage text.
		if (request.getPathInfo() == null) {
			helpMessage(response);
			return;
		}
		else if (request.getPathInfo().endsWith("status")) {
			getStatus(response);
			return;
		}
		else if (request.getPathInfo().endsWith("stop")) {
			stop(response);
			return;
		}
		else if (request.getPathInfo().endsWith("start")) {
			start(response);
			return;
		}
		else if (request.getPathInfo().endsWith("testEventLoader")) {
			testEventLoader(response);
			return;
		}
		else if (request.getPathInfo().endsWith("createSubscription")) {
			createSubscription(request, response);
			return;
		}
		else if (request.getPathInfo().endsWith("getAllSubscriptions")) {
			getAllSubscriptions(request, response);
			return;
		}
		else if (request.getPathInfo().endsWith("getCoreSubInfo")) {
			getCoreSubInfo(request, response);
			return;
		}
		else if (request.getPathInfo().endsWith("unsubscribeEvent")) {
			unsubscribeEvent(request, response);
			return;
		}
		else {
			notFoundMessage(response);
		}
	}
	
	/**
	 * Sets only the status; nothing is written to the body.
	 */
	private void notFoundMessage(HttpServletResponse response) {
		response.setStatus(HttpServletResponse.SC_NOT_FOUND);
	}
	
	private String getParamFromRequestWithDefault(HttpServletRequest request,
			String paramName, String defaultValue) {
		// Blank values count as missing, so an empty or whitespace-only parameter falls back to
		// the default just as an absent one does.
		String value = request.getParameter(paramName);
		return StringUtils.isBlank(value) ? defaultValue : value;
	}

	/**
	 * Subscribes one user to one event type and fills any gaps with defaults. With no parameters
	 * it subscribes someUser@domain to IM_RECEIVED under subscription id 123. The data grid and
	 * manager are printed through their toString before the work is done.
	 */
	private void createSubscription(HttpServletRequest request, HttpServletResponse response) throws IOException {
		PrintWriter w = getTextWriter(response);
		
		PresenceDataGrid dataGrid = PscLocalDataGridImpl.getInstance();
		w.println("dataGrid =  " + dataGrid);
		PsConnectorSubscriptionManager subscriptionMgr = PsConnectorSubscriptionManager.getInstance();
		w.println("eventManager = " + subscriptionMgr);
		// The event type text goes through fromValue here, while getAllSubscriptions and
		// unsubscribeEvent use valueOf on the enum constant name instead.
		PresenceAndImEventType eventType = PresenceAndImEventType.fromValue(getParamFromRequestWithDefault(request, "eventType", PresenceAndImEventType.IM_RECEIVED.toString()));
		String userId = getParamFromRequestWithDefault(request, "userId", "someUser@domain");
		String subId = getParamFromRequestWithDefault(request, "subId", "123");
		subscriptionMgr.subscribeForUser(userId, eventType, subId);

		w.println("\n\n=== Done" );
	}
	
	/**
	 * Picks a query from the parameters that are present, where an empty string counts as absent.
	 * No parameters gives every subscription, userId alone gives that user's subscriptions, and
	 * both give that user's subscriptions for one event type. With eventType but no userId, no
	 * branch runs and only the surrounding lines are printed.
	 */
	private void getAllSubscriptions(HttpServletRequest request, HttpServletResponse response) throws IOException {
		PrintWriter w = getTextWriter(response);
		
		PresenceDataGrid dataGrid = PscLocalDataGridImpl.getInstance();
		w.println("dataGrid =  " + dataGrid);
		PsConnectorSubscriptionManager subscriptionMgr = PsConnectorSubscriptionManager.getInstance();
		w.println("eventManager = " + subscriptionMgr);
        String userId = request.getParameter("userId");
        String eventType = request.getParameter("eventType");
		
		if (StringUtils.isEmpty(userId) && StringUtils.isEmpty(eventType)) {
			w.println( "All Subscriptions are: \n");
			printSubs(w, subscriptionMgr.getAllSubscriptions());
		} else if (StringUtils.isEmpty(eventType)) {
			w.println("All subscriptions of user " + userId + " are: \n");
			printSubs(w, subscriptionMgr.getAllSubscriptions(userId));
		} else if (!StringUtils.isEmpty(userId)) {
			// Unlike the other branches, this prints the result's toString rather than one line
			// per entry. valueOf throws IllegalArgumentException for a name that is not an enum
			// constant.
			w.println("All subscriptions of user " + userId + ", eventType " + eventType 
					+" are: \n"+ subscriptionMgr.getAllSubscriptions(userId, 
							PresenceAndImEventType.valueOf(eventType)).toString());
		}

		w.println("\n\n=== Done" );

	}

	/**
	 * Each multimap entry pairs a subscription with one edp subscription id. A subscription with
	 * two ids therefore prints on two lines, and size counts both.
	 */
	private void printSubs(PrintWriter w, ListMultimap<PsEventSubscription, String> allSubscriptions) {
		w.println ("Total subscriptions count = " + allSubscriptions.size());
		for (Map.Entry<PsEventSubscription, String> entry : allSubscriptions.entries()) {
			w.println("\t psSubscription=" + entry.getKey() + ", edp-subId=" + entry.getValue());
		}
	}

	private void unsubscribeEvent(HttpServletRequest request, HttpServletResponse response) throws IOException {
		PrintWriter w = getTextWriter(response);
		
		PresenceDataGrid dataGrid = PscLocalDataGridImpl.getInstance();
		w.println("dataGrid =  " + dataGrid);
		PsConnectorSubscriptionManager subscriptionMgr = PsConnectorSubscriptionManager.getInstance();
		w.println("eventManager = " + subscriptionMgr);
        String userId = request.getParameter("userId");
        String eventType = request.getParameter("eventType");
        String subId = request.getParameter("subId");
		
		// isValidEnum returns false for a null name, so a missing eventType also ends here with a
		// 400 and skips the unsubscribe.
		if (!EnumUtils.isValidEnum(PresenceAndImEventType.class, eventType)) {
			response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Invalid eventType " + eventType);
			return;
		}
		
		w.println("unsubscribing... \n");
		// userId and subId are passed on as given, possibly null, with no checks here.
		subscriptionMgr.unsubscribeForUser(userId, PresenceAndImEventType.valueOf(eventType), 
				subId);
		w.println("unsubscribe done. \n");
		
		// Prints the full subscription table afterwards so the effect of the removal can be seen.
		w.println("All Subscriptions are: \n" + subscriptionMgr.getAllSubscriptions().toString());
		
		w.println("\n\n=== Done" );
	}

	
	/**
	 * Every action gets its writer through here, so all responses are text/plain.
	 */
	private PrintWriter getTextWriter(HttpServletResponse response) throws IOException {
		PrintWriter w = response.getWriter();
		response.setContentType("text/plain");
		return w;
	}

	private void testEventLoader(HttpServletResponse response) throws IOException {
		PrintWriter w = getTextWriter(response);
		
		w.println("Loading event catalogs to SMGR... ");
		// Runs the same upload that the bootstrap performs at startup. It then reads the catalog
		// back from SMGR over HTTPS and prints the raw reply.
		PsEventUploader eventUploader = new PsEventUploader();
		eventUploader.uploadEventsToSmgr();
		w.println("Event catalogs loaded to SMGR. ");
		
		w.println("== Retrieving PS/IM events from SMGR == ");
		BaseWsClient client = BaseWsClient.getClient(true);
		// The SMGR address is looked up from DMUtilities on each call, and the query is filtered
		// to the EVENT_FAMILY family.
		String url = "https://" + DMUtilities.getSMGRIpAddr() + "/AUS/services/storage/eventcatalog?family=" + PsConnectorConstants.EVENT_FAMILY;
		String result = client.sendGetRequest(url,null,null);
		w.println("\n\n=== Get " + url + " \n" + result);
	}

	private void stop(HttpServletResponse response) throws IOException {
		PrintWriter w = getTextWriter(response);
		LpsProvider lpsProvider = LpsProvider.getLpsProvider();
		// Stop is attempted only when the status is STARTED; in any other state the method just
		// reports the current status.
		if (LpsProvider.LpsStatus.STARTED == lpsProvider.getStatus()) {
			try {
				lpsProvider.stop();
			}
			catch (ServiceException e) {
				LOGGER.error("stop() failed", e);
				w.println("Failed to stop: " + e);
			}
		}
		// The status is read again after the attempt, so after a failed stop it can still read
		// STARTED.
		w.println("LPS Provider stopped: " + lpsProvider.getStatus());
	}

	private void start(HttpServletResponse response) throws IOException {
		PrintWriter w = getTextWriter(response);
		LpsProvider lpsProvider = LpsProvider.getLpsProvider();
		// Start is attempted only from STOPPED. The configuration is read from a new
		// ServiceAttributeReader on each start rather than reusing what the bootstrap read.
		if (LpsProvider.LpsStatus.STOPPED == lpsProvider.getStatus()) {
			try {
			    ServiceAttributeReader attributeReader = new ServiceAttributeReader();
		        Map<String, String> properties = attributeReader.getLpsProviderConfiguration();
	            lpsProvider.start(properties);
			}
			catch (ServiceException | InvalidStatusException e) {
				LOGGER.error("start() failed", e);
				w.println("Failed to start: " + e);
			}
		}
		w.println("LPS Provider started: " + lpsProvider.getStatus());
	}

	/**
	 * Shown when the request has no path info; it lists only the three provider actions.
	 */
	private void helpMessage(HttpServletResponse response) throws IOException {
		PrintWriter w = getTextWriter(response);
		w.println("Check status:");
		w.println("LpsProviderServlet/status");
		w.println();

		w.println("To stop service:");
		w.println("LpsProviderServlet/stop");
		w.println();

		w.println("To Start service:");
		w.println("LpsProviderServlet/start");
		w.println();		
	}

	private void getStatus(HttpServletResponse response) throws IOException {
		PrintWriter w = getTextWriter(response);
		LpsProvider lpsProvider = LpsProvider.getLpsProvider();
		w.println("LPS Provider status: " + lpsProvider.getStatus());		
	}
	
	/**
	 * The type parameter selects im, presence or, when empty, both lists with IM entries first.
	 * Any other value leaves the list empty, and only the header and Done lines are printed.
	 */
	private void getCoreSubInfo(HttpServletRequest request, HttpServletResponse response) throws IOException {
		PrintWriter w = getTextWriter(response);
		
		PresenceDataGrid dataGrid = PscLocalDataGridImpl.getInstance();
		w.println("dataGrid =  " + dataGrid);
		PsConnectorSubscriptionManager subscriptionMgr = PsConnectorSubscriptionManager.getInstance();
		w.println("eventManager = " + subscriptionMgr);
		List<String> result = new ArrayList<String>();
        String type = request.getParameter("type");
        
		if (StringUtils.isEmpty(type)) {
			result.addAll(subscriptionMgr.getCoreImSubInfo());
			result.addAll(subscriptionMgr.getCorePresenceSubInfo());
		}
		else if ("im".equals(type)) {
			result.addAll(subscriptionMgr.getCoreImSubInfo());
		}
		else if ("presence".equals(type)) {
			result.addAll(subscriptionMgr.getCorePresenceSubInfo());
		}

		w.println( "All Core Subscriptions are: \n" );
		for (String sub : result) {
			w.println(sub);
		}

		w.println("\n\n=== Done" );

	}

	
}
