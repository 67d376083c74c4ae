package com.jaltatia.zephyr.services.psconnector;

import java.util.Map;

/**
 * AttributeReader is used to read the attributes in the service.
 */
public interface AttributeReader {
    /**
     * Gets the ip of Lus1
     */
    String getLus1Ip();

    /**
     * Gets the ip of Lus2
     */
    String getLus2Ip();

    /**
     * Gets the port of Lus1
     */
    int getLus1Port();

    /**
     * Gets the port of Lus2
     */
    int getLus2Port();

    /**
     * Gets the publish Timeout
     */
    int getPublishTimeout();

	Map<String, String> getLpsProviderConfiguration();

    boolean getAppAuthEnabled();

    /**
     * Returns a boxed Integer, so a null result must be checked before unboxing to int.
     */
    Integer getInteger(String key);

    boolean getBoolean(String key, boolean defaultValue);

    String getEncryptedString(String key);

    String getString(String key);

    String getString(String key, String defaultValue);
}
