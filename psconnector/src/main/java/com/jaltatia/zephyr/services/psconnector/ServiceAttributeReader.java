/*
 * Reads this service's configuration attributes from the collaboration service data and converts
 * them to strings, integers and booleans, falling back to a default when a value is blank, missing
 * or fails to load. The service data handle is fetched once in the constructor, keyed by the
 * current service descriptor's name, and every getter reads through it. The lookup-server
 * attribute holds comma-separated ip:port pairs. The LUS getters split it, and
 * getLpsProviderConfiguration combines those parts with credentials into one property map.
 */
package com.jaltatia.zephyr.services.psconnector;

import com.jaltatia.collaboration.businessdata.api.ServiceData;
import com.jaltatia.collaboration.dal.factory.CollaborationDataFactory;
import com.jaltatia.common.logging.client.Logger;
import com.jaltatia.zephyr.platform.dal.api.ServiceDescriptor;
import com.jaltatia.zephyr.platform.dal.api.ServiceUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

class ServiceAttributeReader implements AttributeReader {
	
	private static final Logger LOGGER = Logger.getLogger(ServiceAttributeReader.class);
	private final ServiceData serviceData;

	static final String ATTR_GS_LUS = "ps.datagrid.lus";
	static final String ATTR_PUBLISH_TTL = "ps.connector.publish.ttl";

	static final String ATTR_APP_AUTH_ENABLED = "ps.connector.sub.auth";
	static final String ATTR_FORWARD_IM_ENABLED = "ps.connector.imforward.enabled";
	static final String ATTR_PRIVILEGED_USER = "ps.connector.privileged.user";
	static final int DEFAULT_EXPIRATION_TIME_IN_SEC = 3600;

	public ServiceAttributeReader() {
		final ServiceDescriptor serviceDescriptor = ServiceUtil.getServiceDescriptor();
		serviceData = CollaborationDataFactory.getServiceData(serviceDescriptor.getName(), serviceDescriptor.getName());
	}

	@Override
	public String getString(final String attribute) {
		// An empty default means callers get "" rather than null for a blank or unreadable
		// attribute.
		final String result = getString(attribute, "");
		LOGGER.fine("getString() " + attribute + " = \"" + result + "\")");
		return result;
	}

	@Override
	public String getEncryptedString(final String attribute) {
		try {
			final String property = serviceData.getServiceEncryptedAttribute(attribute);
			// Blank values become "", and a found value is only ever logged masked.
			if (StringUtils.isBlank(property)) {
				return "";
			}
			LOGGER.fine("getString() " + attribute + " = \"********\")");
			return property.trim();
		} catch (final Exception e) {
			LOGGER.error("getString() failed for attribute " + attribute, e);
			return "";
		}
	}

	@Override
	public String getString(final String attribute, final String defaultValue) {
		try {
			final String property = serviceData.getServiceAttribute(attribute);
			if (StringUtils.isBlank(property)) {
				return defaultValue;
			}
			return property.trim();
		} catch (final Exception e) {
			LOGGER.error("getString() failed for attribute " + attribute, e);
			return defaultValue;
		}
	}

	@Override
	public Integer getInteger(final String attribute) {
		try {
			final String property = serviceData.getServiceAttribute(attribute);
			// Only an empty value short-circuits here. A whitespace-only value trims to "" and
			// Integer.valueOf throws, which the catch turns into null.
			if (StringUtils.isEmpty(property)) {
				return null;
			}
			return Integer.valueOf(property.trim());
		} catch (final Exception e) {
			LOGGER.error("getInteger() failed for attribute " + attribute, e);
			return null;
		}
	}

	@Override
	public boolean getBoolean(final String attribute, final boolean defaultValue) {
		try {
			final String property = serviceData.getServiceAttribute(attribute);
			// A whitespace-only value passes this check and trims to "", which Boolean.valueOf
			// reads as false, not the default. Any text other than a case-insensitive "true" also
			// yields false.
			if (StringUtils.isEmpty(property)) {
				return defaultValue;
			}
			return Boolean.valueOf(property.trim()).booleanValue();
		} catch (final Exception e) {
			LOGGER.error("getBoolean() failed for attribute " + attribute, e);
			return defaultValue;
		}
	}

	@Override
	public String getLus1Ip() {
		final String[] ipPortPairs = getString(ATTR_GS_LUS).split(",");
		// An empty attribute still splits into one empty element, so the emptiness check below is
		// what rejects it.
		if (ipPortPairs.length < 1) {
			throw new IllegalStateException("getLus1Ip() LUS1 IP:Port pair is empty");
		}
		final String[] pair = ipPortPairs[0].trim().split(":");
		if (pair.length < 1 || StringUtils.isEmpty(pair[0].trim())) {
			throw new IllegalStateException("getLus1Ip() LUS1 IP is empty");
		}
		return pair[0].trim();
	}

	@Override
	public String getLus2Ip() {
		final String[] ipPortPairs = getString(ATTR_GS_LUS).split(",");
		// The second lookup server is optional, so its absence yields "" instead of an exception.
		if (ipPortPairs.length < 2) {
			return "";
		}
		final String[] pair = ipPortPairs[1].trim().split(":");
		if (pair.length < 1 || StringUtils.isEmpty(pair[0].trim())) {
			return "";
		}
		return pair[0].trim();
	}

	private int getLusPort(final String ipPortPair) {
		final String[] pair = ipPortPair.split(":");
		if (pair.length < 2) {
			return 7000;
		}
		try {
			final Integer port = Integer.valueOf(pair[1].trim());
			return port.intValue();
		} catch (final Exception e) {
			LOGGER.warn("getLusPort() invalid LUS port " + pair[1] + ", use default", e);
			return 7000;
		}
	}

	@Override
	public int getLus1Port() {
		final String[] ipPortPairs = getString(ATTR_GS_LUS).split(",");
		// split always returns at least one element, so index 0 exists even for an empty
		// attribute.
		return getLusPort(ipPortPairs[0].trim());
	}

	@Override
	public int getLus2Port() {
		final String[] ipPortPairs = getString(ATTR_GS_LUS).split(",");
		if (ipPortPairs.length < 2) {
			return 7000;
		}
		return getLusPort(ipPortPairs[1].trim());
	}

	@Override
	public int getPublishTimeout() {
		final Integer timeout = getInteger(ATTR_PUBLISH_TTL);
		// A missing or unparseable TTL falls back to 3600 seconds.
		return timeout == null ? DEFAULT_EXPIRATION_TIME_IN_SEC : timeout.intValue();
	}

	@Override
	public Map<String, String> getLpsProviderConfiguration() {
		final Map<String, String> properties = new HashMap<String, String>();
		// getLus1Ip throws IllegalStateException when no first IP is configured, and that
		// exception propagates out of this method.
		properties.put("ps.datagrid.lus1.ip", getLus1Ip());
		properties.put("ps.datagrid.lus1.port", String.valueOf(getLus1Port()));
		properties.put("ps.datagrid.lus2.ip", getLus2Ip());
		properties.put("ps.datagrid.lus2.port", String.valueOf(getLus2Port()));
		properties.put("ps.datagrid.secureAccessOn", 
				String.valueOf(getBoolean("ps.datagrid.secureAccessOn", false)));
		properties.put("ps.datagrid.userName", getString("ps.datagrid.userName"));
		// The password is read through the encrypted getter, so its value never appears in the
		// fine log.
		properties.put("ps.datagrid.password", getEncryptedString("ps.datagrid.password"));
		return properties;
	}

	@Override
	public boolean getAppAuthEnabled() {
		// Application authorization is off unless the attribute is explicitly set to true.
		return getBoolean(ATTR_APP_AUTH_ENABLED, false);
	}

}
