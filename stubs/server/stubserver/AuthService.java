// Stand-in replacement server for the app's back-end web service, written from the client code
// (network/AuthenticationWebServiceClient.java, models/*.java); the real service is not available
// here. Devices, logins, sessions, passwords and permissions.
package stubserver;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import stubserver.State.Row;

/**
 * Maps each request method name to a handler that reads parameters through Req and answers in XML
 * built by Xml, keeping devices, users, agents and sessions as rows in the shared State. Devices
 * are registered or removed only with the credentials of a user flagged Admin. Login needs an
 * active registered device, valid credentials, a known agent and non-empty Properties, and
 * replaces any session of that device with one holding a random UserKey and the next SessionNo.
 * Later calls go through check, which needs the device, its Active flag and a session matching
 * both the UserKey (or SessionNo) and the RegistrationKey. Failures answer with negative codes,
 * and the names without an _api suffix give some different codes from the _api5 and _api6 ones.
 * Password changes reject short passwords, the login name and earlier passwords, and reactivate
 * expired users.
 */
final class AuthService {

    static final String[] PERMISSIONS = {"AddNewWorkRequest", "AddNewRequestNote", "AssignOtherDepartmentsRequest",
        "AssignWorkRequest", "CacnelWorkRequest", "FinishOtherDepartmentRequest", "FinishWorkRequest", "ModifyWorkRequestAgents",
        "ModifyWorkRequest", "PostponedOtherDepartmentRequest", "PostponedWorkRequest", "ReactivateCancelWorkRequest",
        "ReactivateFinishedWorkRequests", "AttachDocumentsToWorkRequest", "AccessHousekeepingFeatures",
        "FetchTaskSheetsInQMSMpbileApp", "ChangeHousekeepingStatus", "ChangeGuestServiceStatus"};
    static final int MIN_PASSWORD = 6;

    private final State st;

    AuthService(State st) {
        this.st = st;
    }

    void register(Map<String, Function<Req, String>> r) {
        r.put("getwebapiformobile", q -> Xml.answer("Answer", null, "ReturnValue", 1, "NumericAnswer", 6, "WebAPI", 6));
        r.put("registermobileappdevice", q -> registerDevice(q, true));
        r.put("registermobileappdevice_api5", q -> registerDevice(q, false));
        r.put("registermobileappdevice_api6", q -> registerDevice(q, false));
        r.put("unregistermobileappdevice", this::unregister);
        r.put("loginmobileappdevice", q -> login(q, true));
        r.put("loginmobileappdevice_api5", q -> login(q, false));
        r.put("loginmobileappdevice_api6", q -> login(q, false));
        r.put("getuserpermession", this::permissions);
        r.put("authenticatedeviceuserformobileapp", q -> authenticate(q, 1));
        r.put("authenticatedeviceuserformobileapp_api2", q -> authenticate(q, 2));
        r.put("authenticatedeviceuserformobileapp_api5", q -> authenticate(q, 5));
        r.put("authenticatedeviceuserformobileapp_api6", q -> authenticate(q, 6));
        r.put("logoutmobileappdevice", this::logout);
        r.put("changepasswordformobileappdevice", this::changePassword);
    }

    /** 0, or -2 unknown user / wrong password, -3 inactive, -4 blocked, -5 expired password. */
    private int credentials(Row u, String password) {
        if (u == null || !u.s("Password").equals(password)) {
            return -2;
        }
        switch (u.s("Status")) {
            case "inactive": return -3;
            case "blocked": return -4;
            case "expired": return -5;
            default: return 0;
        }
    }

    private Row user(String login) {
        return st.find("user", "LoginName", login);
    }

    Row device(Req q) {
        return st.find("device", "RegistrationKey", q.p("RegistrationKey"));
    }

    /** The session for the request's UserKey (a key, or the numeric number given to API < 2). */
    Row session(Req q) {
        Row s = st.find("session", "UserKey", q.p("UserKey"));
        if (s == null) {
            s = st.find("session", "SessionNo", q.p("UserKey"));
        }
        return s != null && s.s("RegistrationKey").equals(q.p("RegistrationKey")) ? s : null;
    }

    /** 0 when the device and session are valid, else -6 (unknown device), -8 (inactive) or -7 (user key). */
    int check(Req q) {
        Row d = device(q);
        if (d == null) {
            return -6;
        }
        if (!d.b("Active")) {
            return -8;
        }
        return session(q) == null ? -7 : 0;
    }

    Row sessionUser(Req q) {
        return user(session(q).s("LoginName"));
    }

    private String registerDevice(Req q, boolean legacy) {
        Row admin = user(q.cred("UserName"));
        int c = credentials(admin, q.cred("UserPassword"));
        if (c == 0 && !admin.b("Admin")) {
            c = legacy ? -7 : -11;
        }
        if (c == 0 && st.find("device", "DeviceNumber", q.p("DeviceNumber")) != null) {
            c = legacy ? -8 : -13;
        }
        if (c == 0 && q.p("DeviceNumber").isEmpty()) {
            c = -1;
        }
        if (c != 0) {
            return Xml.rv(c);
        }
        Row d = new Row();
        d.put("RegistrationKey", UUID.randomUUID().toString());
        d.put("DeviceNumber", q.p("DeviceNumber"));
        d.put("SerialNumber", q.p("SerialNumber"));
        d.put("ModelName", q.p("ModelName"));
        d.put("FCMToken", q.p("FCMInstanceTokenID"));
        d.put("Active", "true");
        st.add("device", d);
        return Xml.answer("Answer", null, "ReturnValue", 1, "TextAnswer", d.s("RegistrationKey"));
    }

    private String unregister(Req q) {
        Row d = device(q);
        if (d == null) {
            return Xml.rv(-6);
        }
        Row admin = user(q.cred("UserName"));
        int c = credentials(admin, q.cred("UserPassword"));
        if (c != 0) {
            return Xml.rv(c);
        }
        if (!admin.b("Admin")) {
            return Xml.rv(-11);
        }
        st.rows("device").remove(d);
        st.rows("session").removeIf(s -> s.s("RegistrationKey").equals(d.s("RegistrationKey")));
        return Xml.rv(1);
    }

    private String login(Req q, boolean legacy) {
        Row d = device(q);
        Row u = user(q.cred("UserAccount"));
        int c = d == null ? -6 : !d.b("Active") ? (legacy ? -9 : -8) : credentials(u, q.cred("UserAccountPassword"));
        if (c == 0 && st.find("agent", "AgentID", u.s("AgentID")) == null) {
            c = legacy ? -7 : -9;
        }
        if (c == 0 && u.s("Properties").isEmpty()) {
            c = legacy ? -11 : -16;
        }
        if (c != 0) {
            return Xml.answer("LoginUserAnswer", null, "ReturnValue", c);
        }
        if (!q.p("FCMInstanceToken").isEmpty()) {
            d.put("FCMToken", q.p("FCMInstanceToken"));
        }
        st.rows("session").removeIf(s -> s.s("RegistrationKey").equals(d.s("RegistrationKey")));
        Row s = new Row();
        s.put("UserKey", UUID.randomUUID().toString());
        s.put("SessionNo", String.valueOf(st.nextId("session", "SessionNo")));
        s.put("RegistrationKey", d.s("RegistrationKey"));
        s.put("LoginName", u.s("LoginName"));
        st.add("session", s);
        Row agent = st.find("agent", "AgentID", u.s("AgentID"));
        Row dept = st.find("department", "DepartmentCode", u.s("DepartmentCode"));
        Row o = new Row();
        o.put("LoginName", u.s("LoginName"));
        o.put("UserName", u.s("UserName"));
        o.put("UserCode", u.s("UserCode"));
        o.put("DepartmentCode", u.s("DepartmentCode"));
        o.put("DepartmentName", dept == null ? "" : dept.s("DepartmentName"));
        o.put("AgentID", agent.s("AgentID"));
        o.put("AgentCode", agent.s("AgentCode"));
        o.put("AgentName", agent.s("AgentName"));
        o.put("DeviceName", d.s("DeviceNumber"));
        StringBuilder b = new StringBuilder("<ObjectAnswer>");
        Xml.fields(b, o, new ArrayList<>(o.keySet()));
        b.append("</ObjectAnswer>");
        return Xml.answer("LoginUserAnswer", b.toString(), "ReturnValue", 1, "ReturnCode", 1, "TextAnswer", s.s("UserKey"));
    }

    /** Whether the user's permission list names this permission ("all" is named like one). */
    static boolean names(Row user, String permission) {
        return ("," + user.s("Perms") + ",").contains("," + permission + ",");
    }

    private String permissions(Req q) {
        int c = check(q);
        if (c != 0) {
            return Xml.answer("UserPermissionAnswer", null, "ReturnValue", c);
        }
        Row user = sessionUser(q);
        StringBuilder b = new StringBuilder("<ObjectAnswer>");
        for (String p : PERMISSIONS) {
            boolean on = names(user, "all") || names(user, p);
            b.append('<').append(p).append('>').append(on).append("</").append(p).append('>');
        }
        b.append("</ObjectAnswer>");
        return Xml.answer("UserPermissionAnswer", b.toString(), "ReturnValue", 1, "ReturnCode", 1, "TextAnswer", "OK");
    }

    private String authenticate(Req q, int api) {
        int c = check(q);
        if (api == 1) {
            return Xml.rv(c != 0 ? c : session(q).l("SessionNo"));
        }
        if (api == 2) {
            String rv = c == 0 ? session(q).s("UserKey") : c == -7 ? "-7" : "-6";
            return Xml.answer("AuthenticationAnswer", null, "ReturnValue", rv);
        }
        if (c != 0) {
            return Xml.answer("AuthenticationAnswer", null, "ReturnValue", c);
        }
        if (api == 6 && !q.p("FCMInstanceToken").isEmpty()) {
            device(q).put("FCMToken", q.p("FCMInstanceToken"));
        }
        Row s = session(q);
        return Xml.answer("AuthenticationAnswer", SyncService.instructions(st, s), "ReturnValue", 1, "TextAnswer", s.s("UserKey"), "WebAPI", 6);
    }

    private String logout(Req q) {
        Row s = device(q) == null ? null : session(q);
        if (s == null) {
            return Xml.rv(-7);
        }
        st.rows("session").remove(s);
        return Xml.rv(1);
    }

    private String changePassword(Req q) {
        if (device(q) == null) {
            return Xml.rv(-6);
        }
        Row u = user(q.cred("LoginName"));
        String pw = q.cred("NewPassword");
        if (u == null) {
            return Xml.rv(-2);
        }
        if (!u.s("Password").equals(q.cred("OldPassword"))) {
            return Xml.rv(-25);
        }
        if (pw.length() < MIN_PASSWORD) {
            return Xml.answer("Answer", null, "ReturnValue", -26, "TextAnswer", MIN_PASSWORD);
        }
        if (pw.equalsIgnoreCase(u.s("LoginName"))) {
            return Xml.rv(-24);
        }
        if (pw.equals(u.s("Password")) || ("," + u.s("History") + ",").contains("," + pw + ",")) {
            return Xml.rv(-27);
        }
        u.put("History", u.s("History") + "," + u.s("Password"));
        u.put("Password", pw);
        if (u.s("Status").equals("expired")) {
            u.put("Status", "active");
        }
        return Xml.rv(1);
    }
}
