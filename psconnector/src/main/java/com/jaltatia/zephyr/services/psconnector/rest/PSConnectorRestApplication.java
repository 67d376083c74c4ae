package com.jaltatia.zephyr.services.psconnector.rest;

import java.util.HashSet;
import java.util.Set;

import javax.ws.rs.core.Application;

public final class PSConnectorRestApplication extends Application {

    /**
     * Returns the set of root resource and provider classes of this rest application.
     * We override the method : {@link javax.ws.rs.core.Application#getClasses()}.
     */
    @Override
    public Set<Class<?>> getClasses() {
        final Set<Class<?>> classes = new HashSet<>();
        addClassesToSet(classes);
        return classes;
    }

    /**
     * Add all classes in resources to the set that will be used as resources
     */
    private void addClassesToSet(final Set<Class<?>> classes) {
        classes.add(ServiceLifeCycleEventListener.class);
    }

}
