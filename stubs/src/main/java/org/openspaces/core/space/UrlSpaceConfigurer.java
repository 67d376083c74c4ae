// Stand-in, written for this project from its own calls: see "The PS Connector's stand-ins" in README.md.
package org.openspaces.core.space;

/**
 * Stand-in for GigaSpaces (not served): a space URL, "/./name" for an embedded space or
 * a jini URL with locators=host:port,... for a remote one.
 */
public class UrlSpaceConfigurer {
    private final String url;

    public UrlSpaceConfigurer(String url) {
        this.url = url;
    }

    /** The stand-in space has no access control: the user details are not checked. */
    public UrlSpaceConfigurer userDetails(String userName, String password) {
        return this;
    }

    /** The space that the URL names: its name and, for a remote space, its locators. */
    public String getSpaceKey() {
        String[] pathAndQuery = url.split("\\?", 2);
        String name = pathAndQuery[0].substring(pathAndQuery[0].lastIndexOf('/') + 1);
        if (pathAndQuery.length > 1) {
            for (String parameter : pathAndQuery[1].split("&")) {
                if (parameter.startsWith("locators=")) {
                    return name + "@" + parameter.substring("locators=".length());
                }
            }
        }
        return name;
    }
}
