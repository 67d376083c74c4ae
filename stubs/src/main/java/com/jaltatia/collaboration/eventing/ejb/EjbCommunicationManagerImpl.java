// Stand-in, written for this project from its own calls: see "The PS Connector's stand-ins" in README.md.
package com.jaltatia.collaboration.eventing.ejb;

/**
 * Stand-in for the platform's eventing EJB access: the one eventing service of this process.
 */
public final class EjbCommunicationManagerImpl {
    private static final EjbCommunicationManagerImpl INSTANCE = new EjbCommunicationManagerImpl();
    private final EventingSingletonService eventingSingletonService = new EventingSingletonService();

    private EjbCommunicationManagerImpl() {
    }

    public static EjbCommunicationManagerImpl getInstance() {
        return INSTANCE;
    }

    public EventingSingletonService getEventingSingletonService() {
        return eventingSingletonService;
    }
}
