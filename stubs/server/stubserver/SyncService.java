// Stand-in replacement server for the app's back-end web service, written from the client code
// (network/SyncWebServiceClient.java, sync/SyncManager.java, models/*.java); the real service is
// not available here. Master pulls (rows changed since the session's marker for that step),
// bookkeeping, and the pushes that change work orders, notes, notifications, tasks and rooms.
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import stubserver.State.Row;
import stubserver.State.Table;

final class SyncService {

    // method, table
    private static final String[][] PULLS = {
        {"getdeleteditemsformobile", "deleted"}, {"getcancellationreasonsformobile", "reason"}, {"getlocationsformobile", "location"},
        {"getrequestsformobile", "request"}, {"getagentsformobile", "agent"}, {"getguestsformobile", "guest"},
        {"getworkordersformobile", "job"}, {"getworkorderslogformobile", "log"}, {"getnotificationsformobile", "notification"},
        {"getpropertiesformobile", "property"}, {"getworkordersdocumentformobile", "document"}, {"gettasksheettypes", "tasksheettype"},
        {"gettasksheets", "tasksheet"}, {"gettasksheettasks", "task"}, {"getminibaritems", "minibar"}};
    // SyncInstructions flag, table
    private static final String[][] FLAGS = {
        {"SyncDeletedItems", "deleted"}, {"SyncCancellationReasons", "reason"}, {"SyncLocations", "location"}, {"SyncJobTypes", "request"},
        {"SyncAgents", "agent"}, {"SyncGuest", "guest"}, {"SyncJobs", "job"}, {"SyncJobNotes", "log"}, {"SyncNotifications", "notification"},
        {"SyncDocuments", "document"}, {"SyncTaskSheetTypes", "tasksheettype"}, {"SyncTaskSheets", "tasksheet"},
        {"SyncTaskSheetTasks", "task"}, {"SyncMinibarItems", "minibar"}};
    // method, new job state; the action's log row is the note the app pushes after it
    private static final String[][] JOB_ACTIONS = {
        {"assignworkorderformobileapp", "A"}, {"finishworkorderformobileapp", "F"},
        {"cancelworkorderformobileapp", "X"}, {"postponeworkorderformobileapp", "P"}};
    // method, new task status, date column set
    private static final String[][] TASK_ACTIONS = {
        {"activatetasksheettaskformobileapp", "N", ""}, {"starttasksheettaskformobileapp", "S", "DateStarted"},
        {"finishtasksheettaskformobileapp", "F", "DateCompleted"}, {"canceltasksheettaskformobileapp", "X", "DateCanceled"}};
    static final String HSK = ",Dirty,Clean,Inspected,Pickup,";
    static final String GSS = ",None,DoNotDisturb,MakeUpRoom,";

    private final State st;
    private final AuthService auth;

    SyncService(State st) {
        this.st = st;
        this.auth = new AuthService(st);
    }

    void register(Map<String, Function<Req, String>> r) {
        for (String[] p : PULLS) {
            r.put(p[0], q -> pull(q, st.tables.get(p[1])));
        }
        for (String[] a : JOB_ACTIONS) {
            r.put(a[0], q -> jobAction(q, a[1]));
        }
        for (String[] a : TASK_ACTIONS) {
            r.put(a[0], q -> taskAction(q, a[1], a[2]));
        }
        r.put("getworkorderlogformobile", this::jobLog);
        r.put("resetdeviceaccountsyncs", q -> guarded(q, s -> {
            java.util.Arrays.fill(markers(s), 0);
            return Xml.rv(1);
        }));
        r.put("updateaccountlastsyncdateutc", q -> guarded(q, s -> {
            long[] m = markers(s);
            int stage = (int) q.l("Stage");
            if (stage < 3 || stage > 17) {
                return Xml.rv(-1);
            }
            m[stage] = m[18 + stage] != 0 ? m[18 + stage] : st.tick();
            return Xml.rv(1);
        }));
        r.put("updatedevicelastsyncutc", q -> guarded(q, s -> {
            auth.device(q).put("LastSyncUTC", Xml.date(st.tick()));
            return Xml.rv(1);
        }));
        r.put("addnewworkorderformobileapp", this::addJob);
        r.put("updateworkorderdescriptionformobileapp", q -> guarded(q, s -> {
            Row j = st.find("job", "JobID", q.p("WorkOrderID"));
            if (j == null) {
                return Xml.rv(-12);
            }
            j.put("JobDescription", q.text("Description"));
            st.touch("job", j);
            return jobAnswer(j);
        }));
        r.put("addworkordernoteformobileapp", q -> guarded(q, s -> {
            Row j = st.find("job", "JobID", q.p("WorkOrderID"));
            if (j == null) {
                return Xml.rv(-12);
            }
            String group = q.p("ActionGroup").isEmpty() ? "NOTES" : q.p("ActionGroup");
            Row log = log(j, group, q.text("Note"), auth.sessionUser(q));
            return Xml.answer("Answer", null, "ReturnValue", 1, "NumericAnswer", log.s("LogID"));
        }));
        r.put("changestautsformobiletodelivred", q -> guarded(q, s -> {
            Row n = st.find("notification", "ID", q.p("NotificationID"));
            if (n == null) {
                return Xml.rv(-15);
            }
            n.put("Status", "Delivered");
            st.touch("notification", n);
            return Xml.rv(1);
        }));
        r.put("movetasksheettaskformobileapp", q -> guarded(q, s -> {
            Row t = st.find("task", "TaskID", q.p("TaskID"));
            Row sheet = st.find("tasksheet", "TaskSheetID", q.p("TaskSheetID"));
            if (t == null || sheet == null) {
                return Xml.rv(t == null ? -20 : -1);
            }
            String old = t.s("TaskSheetID");
            t.put("TaskSheetID", sheet.s("TaskSheetID"));
            st.touch("task", t);
            recount(old);
            recount(sheet.s("TaskSheetID"));
            return Xml.rv(1);
        }));
        r.put("updateroomhousekeepingstatus", q -> roomStatus(q, "HSKStatus", HSK, -17));
        r.put("updateroomguestservicestatus", q -> roomStatus(q, "GuestServiceStatus", GSS, -22));
    }

    /** Runs an action for a valid device and session, or answers the check's code. */
    String guarded(Req q, Function<Row, String> action) {
        int c = auth.check(q);
        return c != 0 ? Xml.rv(c) : action.apply(auth.session(q));
    }

    private long[] markers(Row session) {
        return st.markers(session.s("RegistrationKey"), session.s("LoginName"));
    }

    /** Rows of a table the session should get since its marker. */
    private static List<Row> changed(State st, Table t, Row session) {
        long since = st.markers(session.s("RegistrationKey"), session.s("LoginName"))[t.step];
        Row user = st.find("user", "LoginName", session.s("LoginName"));
        String props = "," + user.s("Properties") + ",";
        List<Row> out = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (Row r : t.rows) {
            if (r.mod <= since) {
                continue;
            }
            if (t.name.equals("notification") && (!r.s("Status").equalsIgnoreCase("Pending")
                    || !r.s("Login").isEmpty() && !r.s("Login").equalsIgnoreCase(user.s("LoginName")))) {
                continue;
            }
            if (t.name.equals("property") && !props.contains(",all,") && !props.contains("," + r.s("PropertCode") + ",")) {
                continue;
            }
            if (t.name.equals("job")) {
                st.overdue(r, now);
            }
            out.add(r);
        }
        return out;
    }

    private String pull(Req q, Table t) {
        return guarded(q, s -> {
            markers(s)[18 + t.step] = st.tick();
            return Xml.list(t.root, t.item, changed(st, t, s), t.cols);
        });
    }

    /** SyncInstructions: a flag is true when its table has rows for this session since the marker. */
    static String instructions(State st, Row session) {
        StringBuilder b = new StringBuilder("<SyncInstructions>");
        for (String[] f : FLAGS) {
            boolean any = !changed(st, st.tables.get(f[1]), session).isEmpty();
            b.append('<').append(f[0]).append('>').append(any).append("</").append(f[0]).append('>');
        }
        return b.append("</SyncInstructions>").toString();
    }

    private String jobLog(Req q) {
        return guarded(q, s -> {
            Table t = st.tables.get("log");
            List<Row> out = new ArrayList<>();
            for (Row r : t.rows) {
                if (r.s("WorkOrderID").equals(q.p("WorkOrderID"))) {
                    out.add(r);
                }
            }
            return Xml.list(t.root, t.item, out, t.cols);
        });
    }

    private String jobAnswer(Row j) {
        StringBuilder b = new StringBuilder("<WorkOrder>");
        Xml.fields(b, j, st.tables.get("job").cols);
        return Xml.answer("Answer", b.append("</WorkOrder>").toString(), "ReturnValue", 1, "NumericAnswer", j.s("JobID"));
    }

    Row log(Row job, String group, String text, Row user) {
        Row l = new Row();
        l.put("LogID", String.valueOf(st.nextId("log", "LogID")));
        l.put("WorkOrderID", job.s("JobID"));
        l.put("ActionGroup", group);
        l.put("ActionDetails", text);
        l.put("UserCode", user == null ? "" : user.s("UserCode"));
        l.put("Delivered", "true");
        st.add("log", l);
        l.put("LogTime", Xml.date(l.mod));
        return l;
    }

    /** A pending notification for one user (or, with login "", for everyone). */
    void notify(String login, String type, String text, String jobId) {
        Row n = new Row();
        n.put("ID", String.valueOf(st.nextId("notification", "ID")));
        n.put("Category", "Job");
        n.put("Status", "Pending");
        n.put("Type", type);
        n.put("Text", text);
        n.put("referanceID", jobId);
        n.put("Login", login);
        st.add("notification", n);
        n.put("Notification_Date", Xml.date(n.mod));
    }

    private String addJob(Req q) {
        return guarded(q, s -> {
            Row loc = st.find("location", "LocationID", q.p("LocationID"));
            Row type = st.find("request", "ID", q.p("RequestID"));
            if (loc == null || type == null) {
                return Xml.rv(loc == null ? -19 : -1);
            }
            Row user = auth.sessionUser(q);
            Row j = new Row();
            String now = Xml.date(st.tick());
            j.put("JobID", String.valueOf(st.nextId("job", "JobID")));
            j.put("jobTypeID", type.s("ID"));
            j.put("LocationID", loc.s("LocationID"));
            j.put("JobDescription", q.text("Description"));
            j.put("JobStateCode", "N");
            j.put("CreatedOn", now);
            j.put("StateDate", now);
            j.put("createdBy", user.s("UserCode"));
            j.put("_Source", "Mobile App");
            st.fillJob(j, true);
            st.rows("job").add(j);
            for (Row u : st.rows("user")) {
                if (u.s("DepartmentCode").equals(j.s("TargetDepartmentCode")) && u != user) {
                    notify(u.s("LoginName"), "P", "New work order " + j.s("JobID") + ": " + j.s("JobTypeName") + " in " + j.s("LocationName"), j.s("JobID"));
                }
            }
            return jobAnswer(j);
        });
    }

    private String jobAction(Req q, String state) {
        return guarded(q, s -> {
            Row j = st.find("job", "JobID", q.p("WorkOrderID"));
            if (j == null) {
                return Xml.rv(-12);
            }
            Row agent = st.find("agent", "AgentID", q.p("AgentID"));
            if (state.equals("A") && agent == null) {
                return Xml.rv(-1);
            }
            if (state.equals("X") && st.find("reason", "ID", q.p("ReasonID")) == null) {
                return Xml.rv(-1);
            }
            long now = st.tick();
            if (agent != null) {
                j.put("AgentID", agent.s("AgentID"));
                j.put("AgentName", agent.s("AgentName"));
            }
            j.put("ReasonID", state.equals("X") ? q.p("ReasonID") : "0");
            if (state.equals("F")) {
                long minutes = Math.max(1, (now - Xml.millis(j.s("CreatedOn"))) / 60000);
                j.put("totalProcessTime", String.valueOf(minutes));
                j.put("EfficiencyRatio", String.valueOf(Math.round(100.0 * j.l("AllocatedTime") / minutes)));
            }
            j.put("JobStateCode", state);
            j.put("StateDate", Xml.date(now));
            j.put("lastModifiedJobSateDateUTC", Xml.date(now));
            st.touch("job", j);
            st.overdue(j, now);
            Row user = auth.sessionUser(q);
            if (state.equals("A")) {
                for (Row u : st.rows("user")) {
                    if (u.s("AgentID").equals(agent.s("AgentID")) && u != user) {
                        notify(u.s("LoginName"), "W", "Work order " + j.s("JobID") + " assigned to you", j.s("JobID"));
                    }
                }
            }
            return jobAnswer(j);
        });
    }

    private String taskAction(Req q, String status, String dateCol) {
        return guarded(q, s -> {
            Row t = st.find("task", "TaskID", q.p("TaskID"));
            if (t == null) {
                return Xml.rv(-20);
            }
            t.put("TaskStatus", status);
            if (status.equals("N")) {
                t.remove("DateStarted");
                t.remove("DateCompleted");
                t.remove("DateCanceled");
            } else {
                t.put(dateCol, Xml.date(st.tick()));
            }
            st.touch("task", t);
            return Xml.rv(1);
        });
    }

    /** Recomputes a sheet's room and credit totals. */
    void recount(String sheetId) {
        Row sheet = st.find("tasksheet", "TaskSheetID", sheetId);
        if (sheet == null) {
            return;
        }
        long rooms = 0;
        long credits = 0;
        for (Row t : st.rows("task")) {
            if (t.s("TaskSheetID").equals(sheetId)) {
                rooms++;
                credits += t.l("Credit");
            }
        }
        sheet.put("TotalRoomsInSheet", String.valueOf(rooms));
        sheet.put("TotalCreditsInSheet", String.valueOf(credits));
        st.touch("tasksheet", sheet);
    }

    private String roomStatus(Req q, String col, String allowed, int badCode) {
        return guarded(q, s -> {
            Row loc = st.find("location", "LocationID", q.p("LocationID"));
            if (loc == null) {
                return Xml.rv(-19);
            }
            String v = q.p(col);
            if (!allowed.contains("," + v + ",") || v.isEmpty()) {
                return Xml.rv(badCode);
            }
            loc.put(col, v);
            st.touch("location", loc);
            for (Row t : st.rows("task")) {
                if (t.s("LocationID").equals(loc.s("LocationID")) && !t.s(col).equals(v)) {
                    t.put(col, v);
                    st.touch("task", t);
                }
            }
            return Xml.rv(1);
        });
    }
}
