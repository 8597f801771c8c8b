// Stand-in replacement server for the app's back-end web service, written from the client code
// (network/HTNGExtWebServiceClient.java); the real service is not available here. The PMS side:
// builds today's housekeeping task sheets from the server's own rooms and guests, and records
// minibar postings against a room's in-house guest.
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import stubserver.State.Row;

final class HtngExtService {

    private final State st;
    private final SyncService sync;
    private final AuthService auth;

    HtngExtService(State st) {
        this.st = st;
        this.sync = new SyncService(st);
        this.auth = new AuthService(st);
    }

    void register(Map<String, Function<Req, String>> r) {
        r.put("fetchtasksheets", q -> sync.guarded(q, s -> fetch(q)));
        r.put("postminibaritems", q -> sync.guarded(q, s -> minibar(q)));
    }

    private String fetch(Req q) {
        String property = q.p("PropertyCode");
        if (st.find("property", "PropertCode", property) == null || property.isEmpty()) {
            return Xml.rv(-18);
        }
        Row user = auth.sessionUser(q);
        if (!AuthService.names(user, "all") && !AuthService.names(user, "FetchTaskSheetsInQMSMpbileApp")) {
            return Xml.rv(-11);
        }
        // Sheets go to the active agents of the departments whose users are named for the housekeeping features.
        String departments = ",";
        for (Row u : st.rows("user")) {
            if (AuthService.names(u, "AccessHousekeepingFeatures")) {
                departments += u.s("DepartmentCode") + ",";
            }
        }
        List<Row> agents = new ArrayList<>();
        for (Row a : st.rows("agent")) {
            if (departments.contains("," + a.s("DepartmentCode") + ",") && a.b("Active")) {
                agents.add(a);
            }
        }
        if (agents.isEmpty()) {
            return Xml.rv(-9);
        }
        String todayText = Xml.date(System.currentTimeMillis() / 86400000L * 86400000L);
        long today = Xml.millis(todayText);
        List<Row> sheets = new ArrayList<>();
        for (Row sheet : new ArrayList<>(st.rows("tasksheet"))) {
            if (!sheet.s("PropertyCode").equals(property)) {
                continue;
            }
            boolean isToday = Xml.millis(sheet.s("TaskDate")) >= today;
            if (isToday && "true".equalsIgnoreCase(q.p("OverwriteQMSTodayTaskSheets"))) {
                for (Row t : new ArrayList<>(st.rows("task"))) {
                    if (t.s("TaskSheetID").equals(sheet.s("TaskSheetID"))) {
                        st.delete("task", t);
                    }
                }
                st.delete("tasksheet", sheet);
            } else if (isToday) {
                sheets.add(sheet);
            } else if ("true".equalsIgnoreCase(q.p("ChangeOldPendingQMSTasksStatusToMissed"))) {
                for (Row t : st.rows("task")) {
                    if (t.s("TaskSheetID").equals(sheet.s("TaskSheetID")) && "NS".contains(t.s("TaskStatus"))) {
                        t.put("TaskStatus", "M");
                        st.touch("task", t);
                    }
                }
            }
        }
        if (sheets.isEmpty()) {
            for (Row a : agents) {
                Row sheet = new Row();
                long id = st.nextId("tasksheet", "TaskSheetID");
                sheet.put("TaskSheetID", String.valueOf(id));
                sheet.put("TaskSheetCode", "S-" + id);
                sheet.put("PMSTaskSheetID", "PMS-" + id);
                sheet.put("PropertyCode", property);
                sheet.put("TaskDate", todayText);
                sheet.put("DateCreated", Xml.date(st.tick()));
                sheet.put("AgentCode", a.s("AgentCode"));
                sheet.put("AgentName", a.s("AgentName"));
                sheet.put("Attendance", "Present");
                sheet.put("TaskInstructions", "Imported from PMS");
                sheets.add(st.add("tasksheet", sheet));
            }
        }
        int created = 0;
        for (Row room : st.rows("location")) {
            if (!room.s("PropertyCode").equals(property) || !room.s("LocationCategoryCode").equals("RM") || hasTask(room, sheets)) {
                continue;
            }
            Row sheet = sheets.get(0);
            for (Row candidate : sheets) {
                if (candidate.l("TotalRoomsInSheet") < sheet.l("TotalRoomsInSheet")) {
                    sheet = candidate;
                }
            }
            Row guest = st.inHouseGuest(room.s("LocationID"));
            String code = guest == null ? "VAC" : Xml.millis(guest.s("DepartureDate")) < today + 86400000L ? "DEP" : "OCC";
            Row type = st.find("tasksheettype", "PMSCode", code);
            if (type == null) {
                type = st.rows("tasksheettype").get(0);
            }
            Row t = new Row();
            t.put("TaskID", String.valueOf(st.nextId("task", "TaskID")));
            t.put("TaskSheetID", sheet.s("TaskSheetID"));
            t.put("TaskTypeID", type.s("TaskSheetTypeID"));
            t.put("LocationID", room.s("LocationID"));
            t.put("LocationName", room.s("LocationName"));
            t.put("TaskStatus", "N");
            t.put("Credit", type.s("Credit").isEmpty() ? "1" : type.s("Credit"));
            t.put("HSKStatus", room.s("HSKStatus"));
            t.put("GuestServiceStatus", room.s("GuestServiceStatus"));
            t.put("IsSynced", "true");
            t.put("IsLocked", "false");
            t.put("TaskInstructions", type.s("TaskSheetTypeName"));
            st.add("task", t);
            sync.recount(sheet.s("TaskSheetID"));
            created++;
        }
        return Xml.answer("Answer", null, "ReturnValue", Math.max(1, created), "NumericAnswer", created);
    }

    private boolean hasTask(Row room, List<Row> sheets) {
        for (Row t : st.rows("task")) {
            for (Row sheet : sheets) {
                if (t.s("TaskSheetID").equals(sheet.s("TaskSheetID")) && t.s("LocationID").equals(room.s("LocationID"))) {
                    return true;
                }
            }
        }
        return false;
    }

    private String minibar(Req q) {
        Row room = st.find("location", "LocationID", q.p("LocationID"));
        Row item = st.find("minibar", "MinibarItemID", q.p("MinibarItemID"));
        if (room == null) {
            return Xml.rv(-19);
        }
        if (item == null || q.l("Quantity") <= 0) {
            return Xml.rv(-1);
        }
        Row guest = st.inHouseGuest(room.s("LocationID"));
        if (guest == null) {
            return Xml.rv(-22);
        }
        Row p = new Row();
        p.put("PostingID", String.valueOf(st.nextId("posting", "PostingID")));
        p.put("LocationID", room.s("LocationID"));
        p.put("GuestID", guest.s("GuestID"));
        p.put("MinibarItemID", item.s("MinibarItemID"));
        p.put("Quantity", q.p("Quantity"));
        p.put("PostedBy", auth.sessionUser(q).s("UserCode"));
        st.add("posting", p);
        p.put("PostedOn", Xml.date(p.mod));
        return Xml.answer("Answer", null, "ReturnValue", p.s("PostingID"), "NumericAnswer", p.s("PostingID"));
    }
}
