// Stand-in, written for this project from its own calls: see "The PS Connector's stand-ins" in README.md.
package com.jaltatia.collaboration.data.dao;

import com.jaltatia.asm.datamgr.DataMgr;
import com.jaltatia.collaboration.data.api.model.UserDataAttribute;

import stubs.StandInData;

/**
 * Stand-in for the platform's user data: user.&lt;login name&gt;=&lt;comm profile set id&gt; in the stand-in data.
 */
public class UserDataDAO extends DataMgr {
    public UserDataAttribute getUserByLoginName(String loginName) {
        String commProfileSetId = StandInData.get("user." + loginName);
        return commProfileSetId == null ? null : new UserDataAttribute(Long.valueOf(commProfileSetId));
    }
}
