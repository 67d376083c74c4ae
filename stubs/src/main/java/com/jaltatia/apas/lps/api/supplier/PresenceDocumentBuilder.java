// Stand-in, written for this project from its own calls: see "The PS Connector's stand-ins" in README.md.
package com.jaltatia.apas.lps.api.supplier;

import com.jaltatia.apas.lps.api.Activity;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.output.XMLOutputter;

/**
 * Stand-in for the presence server: writes a PIDF presence document for a presentity; a manual disposition
 * with an activity (and a note) goes into its person element, none leaves the presence to the server.
 */
public class PresenceDocumentBuilder {
    private static final Namespace PIDF = Namespace.getNamespace("urn:ietf:params:xml:ns:pidf");
    private static final Namespace DATA_MODEL = Namespace.getNamespace("dm", "urn:ietf:params:xml:ns:pidf:data-model");
    private static final Namespace RPID = Namespace.getNamespace("rpid", "urn:ietf:params:xml:ns:pidf:rpid");

    private final Element presence;
    private final Element person;

    public PresenceDocumentBuilder(String presenceHandle) {
        presence = new Element("presence", PIDF).setAttribute("entity", presenceHandle);
        presence.addNamespaceDeclaration(DATA_MODEL);
        presence.addNamespaceDeclaration(RPID);
        person = new Element("person", DATA_MODEL).setAttribute("id", "p1");
        presence.addContent(person);
    }

    public void addManualDisposition(Activity activity, String note) {
        if (activity != null) {
            person.addContent(new Element("activities", RPID).addContent(new Element(activity.getActivity(), RPID)));
        }
        if (note != null) {
            person.addContent(new Element("note", DATA_MODEL).setText(note));
        }
    }

    public String generate() {
        return new XMLOutputter().outputString(new Document((Element) presence.clone()));
    }
}
