package com.jaltatia.zephyr.services.psconnector;

import com.jaltatia.apas.lps.api.LpsProvider;
import com.jaltatia.asm.datamgr.DMFactory;
import com.jaltatia.asm.datamgr.dao.AusCommProfileDAO;
import com.jaltatia.asm.datamgr.objectapi.AusCommProfile;
import com.jaltatia.collaboration.data.api.AddressType;
import com.jaltatia.collaboration.data.api.model.UserDataAttribute;
import com.jaltatia.collaboration.data.dao.UserDataDAO;
import com.jaltatia.collaboration.eventing.EventFilter;
import com.jaltatia.collaboration.eventing.EventSubscription;
import com.jaltatia.collaboration.psclient.message.PresenceAndImEventType;
import com.jaltatia.common.logging.client.Logger;
import com.jaltatia.zephyr.platform.dal.api.ServiceUtil;
import com.jaltatia.zephyr.platform.dal.api.objectapi.AusService;
import com.jaltatia.zephyr.platform.dao.AusServiceDAO;
import com.jaltatia.zephyr.platform.dm.AusPlatformServiceDM;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Static-only authorization checks. When data needed for a check is missing or a lookup fails, the
 * answer is false.
 */
public class ServiceAuthorizer {
	
	private static final Logger LOGGER = Logger.getLogger(ServiceAuthorizer.class);
	private static final AttributeReader attributeReader = new ServiceAttributeReader();
	/**
	 * Sentinel for "no template id". It is null, so a comm profile whose template id is itself
	 * null reads the same as a missing profile.
	 */
	private static final Long INVALID_TEMPLATE_ID = null;

	private ServiceAuthorizer() {
	}

	/**
	 * Answers whether the user's AUS service template contains the service with exactly this name
	 * and version.
	 */
	public static boolean matchesServiceProfile(String userLoginName, String serviceName, String serviceVersion) {
		/*This method checks whether a user has a specific service in the service profile.
		 */
		LOGGER.fine("matchesServiceProfile() checking user " + userLoginName + " against service "
				+ serviceName + " version " + serviceVersion);

		// Blank login names are refused before the app-auth switch is read, so they fail even when
		// app authorization is off.
		if (StringUtils.isBlank(userLoginName)) {
			return false;
		}
		
		// With app authorization off, every non-blank user matches any service without any lookup.
		if (!attributeReader.getAppAuthEnabled()) {
			return true;
		}

		/*Retrieve the service templateId associated with the user from AUS.
		 * The services associated with that template constitute the service profile
		 * of any user associated with that service template.
		 */

		Long serviceTemplateId = getAusServiceTemplateId(userLoginName);

		// Identity comparison works because the sentinel is null.
		if (serviceTemplateId == INVALID_TEMPLATE_ID) {
			LOGGER.fine("matchesServiceProfile() failed to get AUS service template id");
			return false;
		}

		// Now we dig into AUS for services associated with the service template associated with the user.
		// Once we have these services, we can look for "our service"
		final AusServiceDAO serviceDao = DMFactory.getInstance().getDataMgr(
				AusServiceDAO.class);
		List<AusService> services = serviceDao.getAllServices(serviceTemplateId);

		for (AusService service : services) {
			LOGGER.finer("matchesServiceProfile() comparing service " + service);
			// Name and version must both match exactly, case included. The first match ends the
			// scan.
			if (service.getName().equals(serviceName) && service.getVersion().equals(serviceVersion)) {
				LOGGER.fine("matchesServiceProfile() matched ");
				return true;
			}
		}
		LOGGER.fine("matchesServiceProfile() no match ");
		return false;
	}

	/**
	 * 
	 * @param userLoginName the login name of the user
	 * @return the AUS service template id of the user's comm profile, or INVALID_TEMPLATE_ID
	 */
	private static Long getAusServiceTemplateId(String userLoginName) {
		// The lookup chain is login name, then user data, then default comm profile, then template
		// id. A missing user or comm profile yields INVALID_TEMPLATE_ID.
		UserDataDAO userDataDao = DMFactory.getInstance().getDataMgr(UserDataDAO.class);
		UserDataAttribute userData = userDataDao.getUserByLoginName(userLoginName);

		if (userData == null) {
			LOGGER.fine("matchesServiceProfile() unknown user " + userLoginName);
			return INVALID_TEMPLATE_ID;
		}

		AusCommProfileDAO commprofileDao = DMFactory.getInstance().getDataMgr(
				AusCommProfileDAO.class);

		AusCommProfile commprofile = commprofileDao.getAusCommProfileBySetId(userData
				.getDefCommProfileID());

		if (commprofile == null) {
			LOGGER.fine("matchesServiceProfile() does not have AUS commprofile");
			return INVALID_TEMPLATE_ID;
		}

		return commprofile.getTemplateId();
	}
	
	public static boolean isForwardMsgAllowed(String userLoginName) {
		/*
		 * Check if PS-Connector provides additional IM forwarding service for given
		 * user
		 */

		LOGGER.fine("isForwardMsgAllowed() checking user " + userLoginName);
		
		try {
			// Example: "scheme:user@host/res" splits into ["scheme", "user@host/res"] and the
			// handle is "user@host/res". A value with no colon is used whole. For "a:b:c" only "b"
			// is used.
			String[] splitted = LpsProvider.getLpsProvider().toIpsID(userLoginName).split(":");
			/*
			 * The XMPP URI format has a scheme followed by the authority, i.e.
			 * "scheme:user@host/instance". Split by the colon (":") character should
			 * give us the user portion we need for the DAO call
			 */
			String psHandle = splitted.length > 1 ? splitted[1] : splitted[0];

			final AusPlatformServiceDM serviceDm = DMFactory.getInstance().getDataMgr(
					AusPlatformServiceDM.class);

			String forwardMsgEnabled = serviceDm.getServiceAttribute(psHandle, AddressType.JALTATIA_XMPP,
					ServiceUtil.getServiceDescriptor().getName(), ServiceAttributeReader.ATTR_FORWARD_IM_ENABLED);
			// Only "true", in any case, gives true. A null or any other value gives false.
			return Boolean.valueOf(forwardMsgEnabled).booleanValue();
		} catch (Exception e) {
			LOGGER.error(
					"isForwardMsgAllowed() failed to retrieve service attribute ("
							+ ServiceAttributeReader.ATTR_FORWARD_IM_ENABLED
							+ "), defaulting to 'false' for user: " + userLoginName,
					e);
		}
		return false;
	}
	
	public static boolean isPrivilegedUser(final String userLoginName) {
		/*
		 * Check if the given user is marked as a privileged user for this service
		 */
		LOGGER.fine("isPrivilegedUser() " + userLoginName);
		
		try {
			String[] splitted = LpsProvider.getLpsProvider().toIpsID(userLoginName).split(":");
			/*
			 * The XMPP URI format has a scheme followed by the authority, i.e.
			 * "scheme:user@host/instance". Split by the colon (":") character should
			 * give us the user portion we need for the DAO call
			 */
			String psHandle = splitted.length > 1 ? splitted[1] : splitted[0];
			final AusPlatformServiceDM serviceDm = DMFactory.getInstance().getDataMgr(
					AusPlatformServiceDM.class);
			String isPrivilegedUser = serviceDm.getServiceAttribute(psHandle, AddressType.JALTATIA_XMPP,
					ServiceUtil.getServiceDescriptor().getName(), ServiceAttributeReader.ATTR_PRIVILEGED_USER);
			// BooleanUtils also accepts "on" and "yes", so this flag reads more values as true
			// than the forwarding flag does.
			return BooleanUtils.toBoolean(isPrivilegedUser);
		}
		catch (Exception e) {
			// Logged only at finest and without the exception, so a missing attribute becomes a
			// quiet false.
			LOGGER.finest(
					"isPrivilegedUser() failed to retrieve service attribute ("
							+ ServiceAttributeReader.ATTR_PRIVILEGED_USER
							+ "), defaulting to 'false' for user: " + userLoginName);
		}
		return false;
	}

	public static boolean isAuthorizedSubscription(final EventSubscription subscription) {
		LOGGER.fine("isAuthorizedSubscription() checking subscription " + subscription);

		if (subscription == null) {
			return false;
		}

		if (!attributeReader.getAppAuthEnabled()) {
			return true;
		}

		// Subscriptions that ask to be matched through the service profile are accepted here
		// without per-event-type checks.
		if (subscription.isMatchConsumerToUserViaServiceProfile()) {
			LOGGER.fine("isAuthorizedSubscription() has isMatchConsumerToUserViaServiceProfile set");
			return true;
		}

		final List<String> eventTypes = subscription.getEventTypeList();

		// A subscription with no event types is refused rather than accepted by an empty loop.
		if (eventTypes == null || eventTypes.isEmpty()) {
			LOGGER.warn("isAuthorizedSubscription() not eventType specified");
			return false;
		}

		// Every event type must pass. One refusal rejects the whole subscription.
		for (String eventType : subscription.getEventTypeList()) {
			if (!isAuthorizedSubcription(eventType, subscription)) {
				LOGGER.warn("isAuthorizedSubscription() subscription not authorized for eventType "
						+ eventType + ", subscription = " + subscription);
				return false;
			}
		}
		return true;
	}

	private static boolean isAuthorizedSubcription(final String eventType,
			final EventSubscription subscription) {
		// Expects the subscription to carry a filter with a criterion map.
		final EventFilter eventFilter = subscription.getFilter();
		final Map<String, String> criterionMap = eventFilter.getCriterionMap();

		// CHAT_ENDED is decided only by the presence of a threadId criterion. The service profile
		// is not consulted.
		if (PresenceAndImEventType.CHAT_ENDED.equals(PresenceAndImEventType.fromValue(eventType))) {
			return criterionMap.containsKey("threadId");
		}

		if (PresenceAndImEventType.PRESENCE_UPDATED.equals(PresenceAndImEventType
				.fromValue(eventType))) {
			// A privileged watcher is granted presence without the service-profile check.
			// Otherwise presence falls through to that check.
			if (ServiceAuthorizer.isPrivilegedUser(criterionMap.get("watcher"))) {
				if (LOGGER.isFineEnabled()) {
					LOGGER.fine("isAuthorizedSubscription() grant presence subsription for privileged user. "
							+ criterionMap.get("watcher"));
				}
				return true;
			}
		}

		final String user = eventFilter.getUser();
		final String consumerName = subscription.getConsumerName();
		final String consumerVersion = subscription.getConsumerVersion();
		// All remaining cases need the filter user's service profile to hold the consumer's
		// service name and version.
		if (!ServiceAuthorizer.matchesServiceProfile(user, subscription.getConsumerName(),
				subscription.getConsumerVersion())) {
			LOGGER.warn("isAuthorizedSubscription() user " + user
					+ " dose not have consumer service in service profile " + consumerName + " "
					+ consumerVersion);
			return false;
		}
		return true;
	}

}
