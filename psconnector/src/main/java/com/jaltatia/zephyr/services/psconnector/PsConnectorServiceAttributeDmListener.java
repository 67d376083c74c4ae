/*
 * Reacts to data-manager change events for service attributes and restarts the LPS provider when
 * the LUS attribute changes. objectChanged takes a name and a value from the old and new objects
 * for three attribute types. handleServiceAttributeChanged keeps only
 * ServiceAttributeReader.ATTR_GS_LUS, lusConfigChanged drops changes that leave the value the
 * same, and restartLps stops and/or starts the provider. No events arrive until
 * registerToServiceAttributeDaos has been called, because init only registers with
 * CollaborationDataFactory.
 */
package com.jaltatia.zephyr.services.psconnector;

import com.jaltatia.apas.lps.api.LpsProvider;
import com.jaltatia.apas.lps.api.exceptions.InvalidStatusException;
import com.jaltatia.apas.lps.api.exceptions.ServiceException;
import com.jaltatia.asm.datamgr.DMFactory;
import com.jaltatia.asm.datamgr.DataMgr;
import com.jaltatia.collaboration.dal.factory.CollaborationDataFactory;
import com.jaltatia.common.logging.client.Logger;
import com.jaltatia.zephyr.platform.dal.api.objectapi.AusAttribute;
import com.jaltatia.zephyr.platform.dal.api.objectapi.ClusterDefaultAttribute;
import com.jaltatia.zephyr.platform.dal.api.objectapi.DefaultAttribute;
import com.jaltatia.zephyr.platform.dao.AusServiceDAO;
import com.jaltatia.zephyr.platform.dm.AbstractDMListener;

import java.util.Map;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.apache.commons.lang3.StringUtils;

/**
 * this class listens to PsConnector service attribute changes and take actions (restart lps provider) if lus configuration
 * is changed.
 *
 */
public class PsConnectorServiceAttributeDmListener extends AbstractDMListener {

    private static final Logger LOGGER = Logger.getLogger(PsConnectorServiceAttributeDmListener.class);

    private final DMFactory dmFactory = DMFactory.getInstance();

    public PsConnectorServiceAttributeDmListener() {
    }

    @PostConstruct
    public void init() {
        // Registers with the collaboration data factory only; subscribing to AusServiceDAO changes
        // happens separately in registerToServiceAttributeDaos.
        CollaborationDataFactory.register (this);
    }

    /**
     * Subscribes this listener to the AusServiceDAO data manager; until this runs, objectChanged
     * is not called for those changes.
     */
    public void registerToServiceAttributeDaos() {
        LOGGER.info ("init() DM listeners for AusServiceDAO");
        DataMgr serviceDataMgr = dmFactory.getDataMgr(AusServiceDAO.class);
        serviceDataMgr.registerListener(this);
        LOGGER.info ("init() done");
    }
    
    
    @PreDestroy
    public void destroy() {
        LOGGER.info ("destroy()");
    }

    /**
     * Runtime exceptions from extraction or restart are logged as warnings and swallowed, so a
     * failing change never propagates back to the data manager that raised the event.
     */
    @Override
    public void objectChanged(Object oldObj, Object newObj) {
        LOGGER.fine ("objectChanged() enter");
        try {
            // All three stay null when neither object is one of the handled types;
            // handleServiceAttributeChanged then only logs the event as ignored.
            String attributeName = null;
            String newAttributeValue = null;
            String oldAttributeValue = null;

            if (null != oldObj) {
                if (oldObj instanceof AusAttribute) {
                    AusAttribute attribute = (AusAttribute)oldObj;
                    attributeName = attribute.getName();
                    oldAttributeValue = attribute.getValue();
                }
                else if (oldObj instanceof ClusterDefaultAttribute) {
                    ClusterDefaultAttribute attribute = (ClusterDefaultAttribute)oldObj ;
                    attributeName = attribute.getAttributeName();
                    oldAttributeValue = attribute.getClusterOverrideValue();
                }
                else if (oldObj instanceof DefaultAttribute) {
                    DefaultAttribute attribute = (DefaultAttribute) oldObj;
                    attributeName = attribute.getAttributeName();
                    oldAttributeValue = attribute.getDefaultEnterpriseValue();
                }
            }

            // do the same thing for newObj
            if (null != newObj) {
                // newObj is read after oldObj, so the new object's name wins when both exist; on a
                // create or delete only one side is present and the other value stays null.
                if (newObj instanceof AusAttribute) {
                    AusAttribute attribute = (AusAttribute)newObj;
                    attributeName = attribute.getName();
                    newAttributeValue = attribute.getValue();
                }
                else if (newObj instanceof ClusterDefaultAttribute) {
                    ClusterDefaultAttribute attribute = (ClusterDefaultAttribute)newObj ;
                    attributeName = attribute.getAttributeName();
                    newAttributeValue = attribute.getClusterOverrideValue();
                }
                else if (newObj instanceof DefaultAttribute) {
                    DefaultAttribute attribute = (DefaultAttribute) newObj;
                    attributeName = attribute.getAttributeName();
                    newAttributeValue = attribute.getDefaultEnterpriseValue();
                }
            }

            // handle attribute change based on attribute name
            handleServiceAttributeChanged(attributeName, oldAttributeValue, newAttributeValue);
        }
        catch (Exception e) {
            LOGGER.warn ("objectChanged() error: ", e);
        }
    }

    /**
     * handle the change based on attribute name and values.
     * @param attributeName
     * @param oldAttributeValue
     * @param newAttributeValue
     */
    private void handleServiceAttributeChanged(String attributeName, String oldAttributeValue, String newAttributeValue) {
        // Comparing from the constant side lets a null attributeName fall through to the ignore
        // branch without an exception.
        if (ServiceAttributeReader.ATTR_GS_LUS.equals(attributeName)) {
            lusConfigChanged(oldAttributeValue, newAttributeValue);
        }
        else if (LOGGER.isFineEnabled()) {
            LOGGER.fine("objectChanged() ignore attribute " + attributeName + ", oldAttributeValue=" + oldAttributeValue + ", newAttributeValue="+newAttributeValue);
        }
    }

    /**
     * stop/start lps provider.
     * @param oldValue
     * @param newValue
     */
    private void lusConfigChanged(final String oldValue, final String newValue) {
        if (LOGGER.isFineEnabled()) {
            LOGGER.fine("lusConfigChanged() oldObj=" + oldValue + ", newObj=" + newValue);
        }
        if ((null != oldValue) && oldValue.equalsIgnoreCase(newValue) || StringUtils.isEmpty(oldValue) && StringUtils.isEmpty(newValue)) {
            // no change in LUS configuration, nothing to do
            LOGGER.fine("lusConfigChanged() no configuration change");
            return;
        }
        // A null old value skips the stop and a null new value skips the start, so adding,
        // changing and removing the attribute give start only, stop then start, and stop only.
        restartLps(oldValue, newValue);
    }

    /**
     * stop old and/or start new lps provider
     * @param oldValue
     * @param newValue
     */
    private void restartLps(final String oldValue, final String newValue) {
        // If stop throws one of the caught exceptions, the start is skipped because both calls
        // share this try block.
        try {
            LpsProvider provider = LpsProvider.getLpsProvider();
            if (null != oldValue) {
                if (LOGGER.isFineEnabled()) {
                    LOGGER.fine("lusConfigChanged() stopping lps provider, current status=" + provider.getStatus());
                }
                provider.stop();
            }
            if (null != newValue) {
                if (LOGGER.isFineEnabled()) {
                    LOGGER.fine("lusConfigChanged() starting lpsProvider, current status=" + provider.getStatus());
                }

                // The configuration is reread instead of using newValue, so start receives the
                // properties map the reader builds, not just the changed attribute value.
                ServiceAttributeReader attributeReader = new ServiceAttributeReader();
                Map<String, String> properties = attributeReader.getLpsProviderConfiguration ();

                provider.start(properties);
            }
        }
        catch (InvalidStatusException | ServiceException e) {
            // catch potential exception from stop/start methods
            LOGGER.warn ("lusConfigChanged() lps provider failed to restart", e);
        }
    }
}
