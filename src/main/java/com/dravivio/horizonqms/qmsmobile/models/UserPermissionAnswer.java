/*
 * Maps a server reply with Jackson: unknown JSON keys are skipped, fields still at default values
 * are left out on output, and the getters give the permission object and the raw ReturnValue text.
 */
package com.dravivio.horizonqms.qmsmobile.models;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonRootName;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Reply of GetUserPermession. The JSON key "ObjectAnswer" carries the permissions.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonRootName(value ="UserPermissionAnswer")
@JsonSerialize(include = JsonSerialize.Inclusion.NON_DEFAULT)
public class UserPermissionAnswer {

    @JsonProperty("ObjectAnswer")
    public UserPermission UserPermission;

    @JsonProperty("TextAnswer")
    public String TextAnswer;

    @JsonProperty("ReturnCode")
    public String Returncode;

    @JsonProperty("ReturnValue")
    public String ReturnValue;

    public UserPermission getUserPermission()
    {
        return this.UserPermission;
    }

    /**
     * Returns ReturnValue exactly as received, unparsed; the ReturnCode key lands in Returncode
     * instead.
     */
    public String getReturnvalue()
    {
        return this.ReturnValue;
    }
}
