// Stand-in, written for this project from its own calls: see "The PS Connector's stand-ins" in README.md.
package com.jaltatia.asm.datamgr.objectapi;

/**
 * Stand-in for the platform's comm profile: the service template of a user.
 */
public class AusCommProfile {
    private final Long templateId;

    public AusCommProfile(Long templateId) {
        this.templateId = templateId;
    }

    public Long getTemplateId() {
        return templateId;
    }
}
