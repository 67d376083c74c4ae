// Stand-in, written for this project from its own calls: see "The PS Connector's stand-ins" in README.md.
package com.jaltatia.asm.datamgr.dao;

import com.jaltatia.asm.datamgr.DataMgr;
import com.jaltatia.asm.datamgr.objectapi.AusCommProfile;

import stubs.StandInData;

/**
 * Stand-in for the platform's comm profile data: commprofile.&lt;set id&gt;=&lt;template id&gt; in the stand-in data.
 */
public class AusCommProfileDAO extends DataMgr {
    public AusCommProfile getAusCommProfileBySetId(Long commProfileSetId) {
        String templateId = StandInData.get("commprofile." + commProfileSetId);
        return templateId == null ? null : new AusCommProfile(Long.valueOf(templateId));
    }
}
