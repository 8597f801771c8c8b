package com.dravivio.horizonqms.qmsmobile.models;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonRootName;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Wrapper for the "ArrayOfMobileNotifications" root. The list starts empty, so a reply without
 * "MobileNotifications" still gives an empty list.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
@JsonRootName(value ="ArrayOfMobileNotifications")
@JsonSerialize(include = JsonSerialize.Inclusion.NON_DEFAULT)
public class NotificationArray{

    @JsonProperty("MobileNotifications")
    public ArrayList<AppNotification> Notifications = new ArrayList<AppNotification>();

}
