// Stand-in, written for this project from its own calls: see "The PS Connector's stand-ins" in README.md.
package stubs;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Stand-in support: the starting data of the platform and presence server stand-ins, read from
 * platform-data.properties (stubs/src/main/resources), kept in memory and changed by the stand-ins.
 */
public final class StandInData {
    private static final Properties DATA = load();

    private StandInData() {
    }

    private static Properties load() {
        Properties properties = new Properties();
        try (InputStream in = StandInData.class.getClassLoader().getResourceAsStream("platform-data.properties")) {
            properties.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("platform-data.properties cannot be read", e);
        }
        return properties;
    }

    public static String get(String key) {
        return DATA.getProperty(key);
    }

    public static String set(String key, String value) {
        return (String) (value == null ? DATA.remove(key) : DATA.setProperty(key, value));
    }

    /** The comma-separated values of a key, trimmed; empty if the key is absent. */
    public static List<String> list(String key) {
        List<String> values = new ArrayList<>();
        String value = DATA.getProperty(key, "");
        for (String part : value.split(",")) {
            if (!part.trim().isEmpty()) {
                values.add(part.trim());
            }
        }
        return values;
    }

}
