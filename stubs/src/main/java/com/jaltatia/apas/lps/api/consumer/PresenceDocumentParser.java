// Stand-in, written for this project from its own calls: see "The PS Connector's stand-ins" in README.md.
package com.jaltatia.apas.lps.api.consumer;

import java.io.IOException;
import java.io.StringReader;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;

/**
 * Stand-in for the presence server: reads a PIDF presence document
 * (presence / dm:person / rpid:activities / the activity element).
 */
public class PresenceDocumentParser {
    static final Namespace PIDF = Namespace.getNamespace("urn:ietf:params:xml:ns:pidf");
    static final Namespace DATA_MODEL = Namespace.getNamespace("dm", "urn:ietf:params:xml:ns:pidf:data-model");
    static final Namespace RPID = Namespace.getNamespace("rpid", "urn:ietf:params:xml:ns:pidf:rpid");

    private final Document document;

    public PresenceDocumentParser(String presenceDocument) throws JDOMException, IOException {
        document = new SAXBuilder().build(new StringReader(presenceDocument));
    }

    /** The person's activity, or null if the document names none. */
    public String getPersonActivity() {
        Element person = document.getRootElement().getChild("person", DATA_MODEL);
        Element activities = person == null ? null : person.getChild("activities", RPID);
        if (activities == null || activities.getChildren().isEmpty()) {
            return null;
        }
        return ((Element) activities.getChildren().get(0)).getName();
    }
}
