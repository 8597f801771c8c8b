// Stand-in replacement server for the app's back-end web service, written from the client code
// (network/*.java, models/*.java); the real service is not available here. In-memory state,
// loaded from a plain seed file; every reply is computed from it.
package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class State {

    /** One row: XML element name (or internal name) to text value, plus its modification tick. */
    static final class Row extends LinkedHashMap<String, String> {
        private static final long serialVersionUID = 1L;
        long mod;

        String s(String key) {
            String v = get(key);
            return v == null ? "" : v;
        }

        long l(String key) {
            try {
                return Long.parseLong(s(key).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        boolean b(String key) {
            return "true".equalsIgnoreCase(s(key));
        }
    }

    /** A synced master table: how it is sent and which sync step (marker) it belongs to. */
    static final class Table {
        final String name, root, item, idCol, modCol, deletedName;
        final int step;
        final List<String> cols;
        final List<Row> rows = new ArrayList<>();

        Table(String[] d) {
            name = d[0]; root = d[1]; item = d[2]; step = Integer.parseInt(d[3]); idCol = d[4];
            modCol = d[5].isEmpty() ? null : d[5]; deletedName = d[6]; cols = Arrays.asList(d[7].split(","));
        }
    }

    // seed name, root, item, step, id column, modified column, DeletedItems TableName, columns sent
    private static final String[][] DEFS = {
        {"reason", "ArrayOfMobileCancellationReason", "MobileCancellationReason", "4", "ID", "LastModifiedDateUTC", "CancellationReasons",
            "ID,ReasonName,LastModifiedDateUTC"},
        {"location", "ArrayOfMobileLocation", "MobileLocation", "5", "LocationID", "LastModifiedDateUTC", "Rooms",
            "LocationID,LocationName,LocationStatusCode,GuestName,PropertyCode,LocationCategoryCode,HSKStatus,GuestServiceStatus,IsLocked,IsSynced,LastModifiedDateUTC"},
        {"request", "ArrayOfMobileRequest", "MobileRequest", "6", "ID", "LastModifiedDateUTC", "Requests",
            "ID,RequestDescription,DepartmentCode,RequireAgent,AllowMultiplePosting,MandatoryDetails,IsActive,EstimatedTime,PriorityCode,LastModifiedDateUTC"},
        {"agent", "ArrayOfMobileAgent", "MobileAgent", "7", "AgentID", "LastModifiedDateUTC", "Employees",
            "AgentID,AgentName,Active,DepartmentCode,LastModifiedDateUTC"},
        {"guest", "ArrayOfMobileGuest", "MobileGuest", "8", "GuestID", "LastModifiedDateUTC", "Guests",
            "GuestID,GuestProfileID,ResNo,GuestName,Status,VIPCode,LocationID,LocationName,ArrivalDate,DepartureDate,Company,Nationality,LastModifiedDateUTC"},
        {"job", "ArrayOfMobileWorkOrder", "MobileWorkOrder", "9", "JobID", "lastModifiedDateUTC_Master", "",
            "JobID,jobTypeID,JobTypeName,LocationID,LocationName,LocationStateCode,LocationCategoryCode,PropertyCode,JobDescription,JobStateCode,"
            + "CreatedOn,StateDate,DueOn,HasAttach,synced,locked,IsActive,IsOverDue,HasReminder,GuestProfileID,GuestName,AgentID,AgentName,ReasonID,"
            + "DepartmentCode,TargetDepartmentCode,priorityCode,createdBy,AllocatedTime,totalProcessTime,EfficiencyRatio,CompensationCost,LaborCost,"
            + "SparePartsCost,lastModifiedDateUTC_Master,lastModifiedJobSateDateUTC"},
        {"log", "ArrayOfMobileWorkorderLog", "MobileWorkorderLog", "10", "LogID", "LastModifiedDateUTC", "WorkOrdersLog",
            "LogID,WorkOrderID,ActionGroup,ActionDetails,UserCode,LogTime,Delivered,LastModifiedDateUTC"},
        {"notification", "ArrayOfMobileNotifications", "MobileNotifications", "11", "ID", "", "AppNotification",
            "ID,Category,Status,Type,Text,referanceID,Notification_Date"},
        {"property", "ArrayOfProperties", "Properties", "12", "ID", "LastModifiedDateUTC", "",
            "ID,PropertCode,PropertyName,LastModifiedDateUTC"},
        {"document", "ArrayOfMobileWorkOrderDocument", "MobileWorkOrderDocument", "13", "DocumentID", "", "WorkOrdersDocuments",
            "DocumentID,WorkOrderID,DocumentName,DocumentType,DocumentDescription,AddedBy,AddedOn"},
        {"tasksheettype", "ArrayOfTaskSheetType", "TaskSheetType", "14", "TaskSheetTypeID", "lastModifiedDateUTC", "TaskSheetTypes",
            "TaskSheetTypeID,TaskSheetTypeName,PMSCode,IsActive,lastModifiedDateUTC"},
        {"tasksheet", "ArrayOfTaskSheetHeader", "TaskSheetHeader", "15", "TaskSheetID", "lastModifiedDateUTC", "TaskSheets",
            "TaskSheetID,TaskSheetCode,PMSTaskSheetID,PropertyCode,TaskDate,DateCreated,AgentCode,AgentName,Attendance,TotalCreditsInSheet,"
            + "TotalRoomsInSheet,TaskInstructions,lastModifiedDateUTC"},
        {"task", "ArrayOfTaskSheetTask", "TaskSheetTask", "16", "TaskID", "lastModifiedDateUTC", "TaskSheetTasks",
            "TaskID,TaskSheetID,TaskTypeID,LocationID,LocationName,TaskStatus,Credit,HSKStatus,GuestServiceStatus,DateStarted,DateCompleted,"
            + "DateCanceled,IsSynced,IsLocked,RoomInstructions,TaskInstructions,lastModifiedDateUTC"},
        {"minibar", "ArrayOfMinibarItem", "MinibarItem", "17", "MinibarItemID", "lastModifiedDateUTC", "MinibarItems",
            "MinibarItemID,MinibarItemName,MinibarMinimumQuantity,lastModifiedDateUTC"},
        {"deleted", "ArrayOfMobileDeletedItem", "MobileDeletedItem", "3", "QueueID", "", "",
            "QueueID,TableName,ItemID,DeletedDateUTC"},
    };

    final Map<String, Table> tables = new LinkedHashMap<>();
    /** Tables that are never sent as lists: user, department, survey, device, session, posting. */
    final Map<String, List<Row>> plain = new HashMap<>();
    /** Per "registrationKey|login": [0..17] markers set by UpdateAccountLastSyncDateUTC, [18..35] time of the last Get per step. */
    final Map<String, long[]> markers = new HashMap<>();
    /** Stored files by download name. */
    final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, Long> lastIds = new HashMap<>();
    final long started = System.currentTimeMillis();
    private long clock = started;

    State(Path seed) throws IOException {
        for (String[] d : DEFS) {
            tables.put(d[0], new Table(d));
        }
        for (String line : Files.readAllLines(seed, StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] parts = line.split("\\|");
            Row r = new Row();
            for (int i = 1; i < parts.length; i++) {
                int eq = parts[i].indexOf('=');
                r.put(parts[i].substring(0, eq), rel(parts[i].substring(eq + 1)));
            }
            add(parts[0], r);
        }
        for (Row loc : rows("location")) {
            Row guest = inHouseGuest(loc.s("LocationID"));
            loc.put("LocationStatusCode", guest == null ? "V" : "O");
            loc.put("GuestName", guest == null ? "" : guest.s("GuestName"));
        }
        for (Row job : rows("job")) {
            fillJob(job, false);
        }
        for (Row doc : rows("document")) {
            files.put(fileName(doc), doc.s("Content").getBytes(StandardCharsets.UTF_8));
            doc.remove("Content");
            Row job = find("job", "JobID", doc.s("WorkOrderID"));
            if (job != null) {
                job.put("HasAttach", "true");
            }
        }
    }

    /** "@-2h", "@+30m", "@-3d": relative to the start; "@d-1": midnight of yesterday (UTC). */
    private String rel(String v) {
        if (!v.startsWith("@")) {
            return v;
        }
        if (v.startsWith("@d")) {
            long day = 86400000L;
            return Xml.date(started / day * day + Long.parseLong(v.substring(2)) * day);
        }
        char unit = v.charAt(v.length() - 1);
        long n = Long.parseLong(v.substring(1, v.length() - 1).replace("+", ""));
        return Xml.date(started + n * (unit == 'd' ? 86400000L : unit == 'h' ? 3600000L : 60000L));
    }

    /** A new strictly increasing time in milliseconds, so each change gets its own tick. */
    long tick() {
        clock = Math.max(System.currentTimeMillis(), clock + 1);
        return clock;
    }

    List<Row> rows(String table) {
        Table t = tables.get(table);
        return t != null ? t.rows : plain.computeIfAbsent(table, k -> new ArrayList<>());
    }

    Row add(String table, Row r) {
        rows(table).add(r);
        touch(table, r);
        return r;
    }

    /** Marks a row changed: new tick, and the table's modified column. */
    void touch(String table, Row r) {
        r.mod = tick();
        Table t = tables.get(table);
        if (t != null && t.modCol != null) {
            r.put(t.modCol, Xml.date(r.mod));
        }
    }

    Row find(String table, String col, Object value) {
        String v = String.valueOf(value);
        for (Row r : rows(table)) {
            if (r.s(col).equalsIgnoreCase(v)) {
                return r;
            }
        }
        return null;
    }

    /** One more than any id the table has held, so ids of deleted rows are not reused. */
    long nextId(String table, String col) {
        long max = lastIds.getOrDefault(table, table.equals("job") ? 1000L : 0L);
        for (Row r : rows(table)) {
            max = Math.max(max, r.l(col));
        }
        lastIds.put(table, max + 1);
        return max + 1;
    }

    /** Removes a row and queues its deletion for GetDeletedItemsForMobile. */
    void delete(String table, Row r) {
        Table t = tables.get(table);
        rows(table).remove(r);
        if (t != null && !t.deletedName.isEmpty()) {
            Row d = new Row();
            d.put("QueueID", String.valueOf(nextId("deleted", "QueueID")));
            d.put("TableName", t.deletedName);
            d.put("ItemID", r.s(t.idCol));
            add("deleted", d);
            d.put("DeletedDateUTC", Xml.date(d.mod));
        }
    }

    static String fileName(Row doc) {
        return "doc" + doc.s("DocumentID") + "_" + doc.s("DocumentName");
    }

    /** Fills a job's derived fields from its type, location, guest, agent and poster. */
    void fillJob(Row j, boolean fresh) {
        Row type = find("request", "ID", j.s("jobTypeID"));
        if (type != null) {
            j.put("JobTypeName", type.s("RequestDescription"));
            j.put("TargetDepartmentCode", type.s("DepartmentCode"));
            j.put("priorityCode", type.s("PriorityCode"));
            j.putIfAbsent("AllocatedTime", type.s("EstimatedTime"));
        }
        Row loc = find("location", "LocationID", j.s("LocationID"));
        if (loc != null) {
            j.put("LocationName", loc.s("LocationName"));
            j.put("LocationStateCode", loc.s("LocationStatusCode"));
            j.put("LocationCategoryCode", loc.s("LocationCategoryCode"));
            j.put("PropertyCode", loc.s("PropertyCode"));
            Row guest = inHouseGuest(loc.s("LocationID"));
            if (guest != null) {
                j.putIfAbsent("GuestProfileID", guest.s("GuestProfileID"));
                j.putIfAbsent("GuestName", guest.s("GuestName"));
            }
        }
        Row user = find("user", "UserCode", j.s("createdBy"));
        if (user != null) {
            j.put("DepartmentCode", user.s("DepartmentCode"));
        }
        Row agent = find("agent", "AgentID", j.s("AgentID"));
        j.put("AgentName", agent != null ? agent.s("AgentName") : "");
        long created = Xml.millis(j.s("CreatedOn"));
        j.put("DueOn", Xml.date(created + j.l("AllocatedTime") * 60000L));
        j.putIfAbsent("StateDate", j.s("CreatedOn"));
        j.putIfAbsent("lastModifiedJobSateDateUTC", j.s("StateDate"));
        if (find("document", "WorkOrderID", j.s("JobID")) != null) {
            j.putIfAbsent("HasAttach", "true");
        }
        for (String k : new String[] {"HasAttach", "locked", "HasReminder"}) {
            j.putIfAbsent(k, "false");
        }
        j.put("synced", "true");
        j.putIfAbsent("IsActive", "true");
        j.putIfAbsent("ReasonID", "0");
        j.putIfAbsent("totalProcessTime", "0");
        j.putIfAbsent("EfficiencyRatio", "0");
        if (j.s("JobStateCode").equals("F") && j.l("totalProcessTime") > 0) {
            j.put("EfficiencyRatio", String.valueOf(Math.round(100.0 * j.l("AllocatedTime") / j.l("totalProcessTime"))));
        }
        if (fresh) {
            touch("job", j);
        }
        overdue(j, System.currentTimeMillis());
    }

    static boolean pending(Row j) {
        return "NAPKD".contains(j.s("JobStateCode")) && !j.s("JobStateCode").isEmpty();
    }

    void overdue(Row j, long now) {
        j.put("IsOverDue", String.valueOf(pending(j) && Xml.millis(j.s("DueOn")) < now));
    }

    Row inHouseGuest(String locationId) {
        for (Row g : rows("guest")) {
            if (g.s("LocationID").equals(locationId) && g.s("Status").equals("IN")) {
                return g;
            }
        }
        return null;
    }

    /** Marker slots for one device and user. */
    long[] markers(String rk, String login) {
        return markers.computeIfAbsent(rk + "|" + login.toLowerCase(), k -> new long[36]);
    }
}
