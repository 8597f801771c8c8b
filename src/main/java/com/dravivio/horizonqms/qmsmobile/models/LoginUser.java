/*
 * Holds the server's answer to a login, which Jackson reads from a LoginUserAnswer root. It
 * carries the user, agent, department, device and permission details as plain strings. Each
 * JsonProperty key must match the incoming JSON letter for letter, and unknown keys are ignored.
 * Unlike the other models, the class has no database form and no logic beyond getters and setters.
 */
package com.dravivio.horizonqms.qmsmobile.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonRootName;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonRootName("LoginUserAnswer")
@JsonSerialize(include = JsonSerialize.Inclusion.NON_DEFAULT)
public class LoginUser {
    @JsonProperty("LoginName")
    private String LoginName;
    @JsonProperty("DepartmentCode")
    private String DepartmentCode;
    @JsonProperty("DepartmentName")
    private String DepartmentName;
    @JsonProperty("AgentCode")
    private String AgentCode;
    @JsonProperty("AgentName")
    private String AgentName;
    /**
     * AgentID arrives as a string rather than a number, so any caller that needs a numeric ID must
     * parse it.
     */
    @JsonProperty("AgentID")
    private String AgentID;
    @JsonProperty("DeviceName")
    private String DeviceName;
    @JsonProperty("UserName")
    private String UserName;
    @JsonProperty("UserCode")
    private String UserCode;
    /**
     * UserKey is the only field with no JsonProperty name, so none of the keys listed here fills
     * it; code sets it with setUserKey.
     */
    private String UserKey;
    @JsonProperty("UserPermession")
    private String UserPermession;

    public String getUserKey() {
        return UserKey;
    }

    public void setUserKey(String userKey) {
        UserKey = userKey;
    }

    public String getAgentCode() {
        return AgentCode;
    }

    public void setAgentCode(String agentCode) {
        AgentCode = agentCode;
    }

    public String getAgentID() {
        return AgentID;
    }

    public void setAgentID(String agentID) {
        AgentID = agentID;
    }

    public String getAgentName() {
        return AgentName;
    }

    public void setAgentName(String agentName) {
        AgentName = agentName;
    }

    public String getDepartmentCode() {
        return DepartmentCode;
    }

    public void setDepartmentCode(String departmentCode) {
        DepartmentCode = departmentCode;
    }

    public String getDepartmentName() {
        return DepartmentName;
    }

    public void setDepartmentName(String departmentName) {
        DepartmentName = departmentName;
    }

    public String getUserCode() {
        return UserCode;
    }

    public void setUserCode(String userCode) {
        UserCode = userCode;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getUserPermession() {
        return UserPermession;
    }

    public void setUserPermession(String userPermession) {
        UserPermession = userPermession;
    }


    public String getLoginName() {
        return LoginName;
    }

    public void setLoginName(String loginName) {
        LoginName = loginName;
    }

    public void setDeviceName(String deviceName) {
        DeviceName = deviceName;
    }

    public String getDeviceName() {
        return DeviceName;
    }

    /**
     * LoginUser does not implement Parcelable. createFromParcel returns an empty LoginUser without
     * reading the parcel, so every field is null.
     */
    public static final Parcelable.Creator<LoginUser> CREATOR = new Parcelable.Creator<LoginUser>() {
        public LoginUser createFromParcel(Parcel in) {return new LoginUser();}
        public LoginUser[] newArray(int size) {return new LoginUser[size];}
    };
}
