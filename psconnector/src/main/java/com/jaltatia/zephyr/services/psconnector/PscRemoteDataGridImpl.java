/*
 * Lazily builds one shared presence data grid connection from the LPS provider configuration.
 * getInstance calls getSpaceConfigurer, which reads settings through ServiceAttributeReader and
 * builds a jini space URL with locators from getLocators. It then either sets up secure access
 * with credentials and SSL filter system properties, or clears those properties. getLocators turns
 * each LUS address into host:port and rewrites IPv4 addresses into bracketed IPv4-mapped IPv6
 * form.
 */
package com.jaltatia.zephyr.services.psconnector;

import com.jaltatia.common.logging.client.Logger;
import com.jaltatia.presence.datagrid.PresenceDataGridImpl;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.openspaces.core.GigaSpace;
import org.openspaces.core.GigaSpaceConfigurer;
import org.openspaces.core.space.UrlSpaceConfigurer;

 /**
 * Presence service specific singleton instance of remote datagrid.
 *
 */
public class PscRemoteDataGridImpl extends PresenceDataGridImpl {

    private final static Logger LOG = Logger.getLogger(PscRemoteDataGridImpl.class);
    private final static String GS_LRMI_FILTER_FACTORY_PROPERTY =  "com.gs.lrmi.filter.factory";
    private final static String GS_LRMI_FILTER_SECURITY_PROTOCOL =  "com.gs.lrmi.filter.security.protocol";
    /**
     * Set once, under the class lock in getInstance, and never reset, so configuration changes
     * after the first successful call do not affect the connection.
     */
    private static PscRemoteDataGridImpl INSTANCE = null;

    private PscRemoteDataGridImpl(GigaSpace gigaSpace) {
        super(gigaSpace);
    }

    /**
     * Get singleton instance of PscRemoteDataGridImpl
     *
     * @return PscRemoteDataGridImpl singleton instance of PscRemoteDataGridImpl
     */
    public synchronized static PscRemoteDataGridImpl getInstance() {
        // An exception while building the configurer leaves INSTANCE null, so the next call tries
        // again.
        if (INSTANCE == null) {
            UrlSpaceConfigurer spaceConfigurer = getSpaceConfigurer();
            GigaSpace space = new GigaSpaceConfigurer(spaceConfigurer).gigaSpace();
            INSTANCE = new PscRemoteDataGridImpl(space);
        }
        return INSTANCE;
    }

   /**
    * Get UrlSpaceConfigurer for the configured LUS locators.
    *
    * @return UrlSpaceConfigurer for LUS
    */
    private static UrlSpaceConfigurer getSpaceConfigurer() {
        ServiceAttributeReader attributeReader = new ServiceAttributeReader();
        Map<String, String> properties = attributeReader.getLpsProviderConfiguration ();
        String spaceURL = "jini://*/*/presence?locators="+getLocators(properties) + "&schema=default";

        // Secure access stays off unless ps.datagrid.secureAccessOn is set to true.
        boolean useSecureDataGrid = attributeReader.getBoolean("ps.datagrid.secureAccessOn", false);

        if (useSecureDataGrid) {

            String userName = attributeReader.getString("ps.datagrid.userName");
            String password = attributeReader.getEncryptedString("ps.datagrid.password");
            if (StringUtils.isBlank(userName) || StringUtils.isBlank(password)) {
                throw new IllegalArgumentException("failed to get user/password information for secure datagrid connection");
            }

            String sslFilterFactory = attributeReader.getString("ps.datagrid.SSLFilterFactory", "com.mileren.lrmi.nio.filters.SSLFilterFactory");
            // These are JVM-wide system properties set before the configurer is created; the
            // non-secure branch below overwrites them with empty strings, so an earlier secure
            // setup does not linger.
            System.setProperty(GS_LRMI_FILTER_FACTORY_PROPERTY, sslFilterFactory);

            String sslFilterProtocol = attributeReader.getString("ps.datagrid.security.protocol", "TLSv1.1");
            System.setProperty(GS_LRMI_FILTER_SECURITY_PROTOCOL, sslFilterProtocol);

            LOG.fine("getSpaceConfigurer() secure datagrid setup: "+ GS_LRMI_FILTER_FACTORY_PROPERTY +"="+System.getProperty(GS_LRMI_FILTER_FACTORY_PROPERTY)
            +", "+GS_LRMI_FILTER_SECURITY_PROTOCOL+"="+System.getProperty(GS_LRMI_FILTER_SECURITY_PROTOCOL));
            LOG.fine("getSpaceConfigurer() connecting to secure datagrid with user "+userName);
            return new UrlSpaceConfigurer(spaceURL).userDetails(userName, password);
        }

        System.setProperty(GS_LRMI_FILTER_FACTORY_PROPERTY, "");
        System.setProperty(GS_LRMI_FILTER_SECURITY_PROTOCOL, "");
        return new UrlSpaceConfigurer(spaceURL);
    }

    private static String getLocators(Map<String, String> properties) {
        String lusIp1 = convertIpV4ToIpV6Address(properties.get("ps.datagrid.lus1.ip"));
        if (StringUtils.isBlank(lusIp1)) {
            // LUS-1 must be provided, no default.
            throw new IllegalArgumentException("property ps.datagrid.lus1.ip cannot be empty");
        }
        String lusIp2 = convertIpV4ToIpV6Address(properties.get("ps.datagrid.lus2.ip"));

        // Integer.valueOf throws NumberFormatException when a port property is missing or not
        // numeric; only an explicit 0 falls back to 7000.
        int tmpPort = Integer.valueOf(properties.get("ps.datagrid.lus1.port"));
        int lusPort1 = tmpPort == 0 ? 7000 : tmpPort;
        tmpPort = Integer.valueOf(properties.get("ps.datagrid.lus2.port"));
        int lusPort2 = tmpPort == 0 ? 7000 : tmpPort;

        // lusIp2 can be empty in single system case.
        if (StringUtils.isBlank(lusIp2)) {
            return lusIp1 + ":" + lusPort1;
        }
        else  {
            return lusIp1 + ":" + lusPort1 + "," + lusIp2 + ":" + lusPort2;
        }
    }

    /**
     * Hostnames, IPv6 literals and blank values come back unchanged; only strings accepted by
     * isIpV4Address get the ::ffff: prefix and brackets.
     */
    private static String convertIpV4ToIpV6Address(String address) {
        if (StringUtils.isNotBlank(address) && isIpV4Address(address)) {
            return "[::ffff:"+ address +"]";
        }
        return address;
    }

    /**
     * Check whether the given String represents an Ipv4 address.
     * 
     */
    private static boolean isIpV4Address(String address) {
        String ipv4PatternStr =
                "(([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.){3}([01]?\\d\\d?|2[0-4]\\d|25[0-5])";
        Pattern ipv4Pattern =
                Pattern.compile(ipv4PatternStr, Pattern.CASE_INSENSITIVE);
        Matcher matcher = ipv4Pattern.matcher(address);

        return (matcher.matches());
    }

}
