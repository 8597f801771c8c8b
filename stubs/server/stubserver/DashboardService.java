// Stand-in replacement server for the app's back-end web service, written from the client code
// (network/DashboardWebServiceClient.java, models/ChartDataPoint*.java); the real service is not
// available here. Chart points computed from the work orders and survey answers in memory.
package stubserver;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import stubserver.State.Row;

/**
 * Registers one handler per CHARTS row, each wrapped by SyncService.guarded, that turns in-memory
 * job or survey rows into a list of XValue, YValue and Group points. chart keeps only finished
 * ("F") jobs for volume, time, efficiency and overdue, and only State.pending jobs for pending
 * charts. Except for pending charts, it also drops rows outside a time span taken from the period
 * parameter. That span comes from consecutive buckets ending with the current hour, day or month,
 * from a survey window of 12 or 365 days, or from the standard range picker. Each kept row adds to
 * a sum and count per x label and group; time, efficiency and score charts average these, and the
 * rest total them. Every x label gets a point for every group seen, and charts without time
 * buckets whose first group is empty come back sorted by value, largest first.
 */
final class DashboardService {

    // method, group (a row column, or @time / @aging / @state), measure, period kind (std, timeline, survey, none, hourly);
    // pending charts stack by state, except "pendingage", which stacks by age
    private static final String[][] CHARTS = {
        {"gettoprequestsvolume", "JobTypeName", "count", "std"},
        {"gettoprequestsprocesstimeaverage", "JobTypeName", "time", "std"},
        {"gettoprequestsefficiency", "JobTypeName", "eff", "std"},
        {"getcategoryvolume", "LocationCategoryCode", "count", "std"},
        {"getcategoryaverageprocesstime", "LocationCategoryCode", "time", "std"},
        {"getcategoryefficiencyratio", "LocationCategoryCode", "eff", "std"},
        {"getvolumebysource", "_Source", "count", "std"},
        {"getprocesstimebysource", "_Source", "time", "std"},
        {"getefficiencybysource", "_Source", "eff", "std"},
        {"getoverduebysource", "_Source", "overdue", "std"},
        {"getcourtesycallvolume", "_Source", "cc", "std"},
        {"getdepartmentvolume", "TargetDepartmentCode", "count", "std"},
        {"getdepartmentprocesstime", "TargetDepartmentCode", "time", "std"},
        {"getdepartmentefficiency", "TargetDepartmentCode", "eff", "std"},
        {"getdepartmentoverdue", "TargetDepartmentCode", "overdue", "std"},
        {"getworkvolumebreakdown", "@time", "count", "timeline"},
        {"getworkprocesstimeaveragebreakdown", "@time", "time", "timeline"},
        {"getworkefficiencyaveragebreakdown", "@time", "eff", "timeline"},
        {"getworkvolumehourlybreakdown", "@time", "count", "hourly"},
        {"getpendingrequestsbystatus", "@aging", "pending", "none"},
        {"getpendingworkrequestsvolume", "@state", "pending", "none"},
        {"getpendingworkrequestsbysource", "_Source", "pending", "none"},
        {"getpendingrequestsbysource", "_Source", "pendingage", "none"},
        {"getsurveyaveragescorechartdatapoints", "Source", "score", "survey"},
        {"getsurveyresponseschartdatapoints", "Source", "responses", "survey"},
        {"getsurveyaveragescoretimelinechartdatapoints", "@time", "score", "survey"},
        {"getsurveyresponsestimelinechartdatapoints", "@time", "responses", "survey"},
    };
    private static final List<String> COLS = List.of("XValue", "YValue", "Group");
    private static final long HOUR = 3600000L;

    private final State st;
    private final SyncService sync;

    DashboardService(State st) {
        this.st = st;
        this.sync = new SyncService(st);
    }

    void register(Map<String, Function<Req, String>> r) {
        for (String[] c : CHARTS) {
            r.put(c[0], q -> sync.guarded(q, s -> Xml.list("ArrayOfChartDataPoint", "ChartDataPoint", chart(q, c[1], c[2], c[3]), COLS)));
        }
    }

    /** Time buckets {start, end} with labels, oldest first, ending at the current hour/day/month. */
    private static List<long[]> buckets(String kind, int period, int n, List<String> labels) {
        LocalDateTime now = LocalDateTime.now(ZoneOffset.UTC);
        boolean months = kind.equals("timeline") && period == 3 || kind.equals("survey") && period == 1;
        boolean days = kind.equals("timeline") && period == 2 || kind.equals("survey") && period == 0;
        LocalDateTime end = months ? now.toLocalDate().withDayOfMonth(1).plusMonths(1).atStartOfDay()
            : days ? now.toLocalDate().plusDays(1).atStartOfDay() : now.withMinute(0).withSecond(0).withNano(0).plusHours(1);
        long stepHours = kind.equals("timeline") && period == 1 ? 24 / n : 1;
        DateTimeFormatter f = DateTimeFormatter.ofPattern(months ? "MMM yyyy" : days ? "MMM dd" : "HH:mm", Locale.ENGLISH);
        List<long[]> out = new ArrayList<>();
        for (int i = n; i > 0; i--) {
            LocalDateTime a = months ? end.minusMonths(i) : days ? end.minusDays(i) : end.minusHours(i * Math.max(1, stepHours));
            LocalDateTime b = months ? a.plusMonths(1) : days ? a.plusDays(1) : a.plusHours(Math.max(1, stepHours));
            out.add(new long[] {a.toInstant(ZoneOffset.UTC).toEpochMilli(), b.toInstant(ZoneOffset.UTC).toEpochMilli()});
            labels.add(a.format(f));
        }
        return out;
    }

    /** The standard period picker: 0 12 h, 1 24 h, 2 7 days, 3 yesterday, 4 today, 5 this month, 6 last month, 7 this year. */
    private static long[] range(int period) {
        long now = System.currentTimeMillis();
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        LocalDate month = today.withDayOfMonth(1);
        LocalDate[] d;
        switch (period) {
            case 1: return new long[] {now - 24 * HOUR, now};
            case 2: return new long[] {now - 7 * 24 * HOUR, now};
            case 3: d = new LocalDate[] {today.minusDays(1), today}; break;
            case 4: d = new LocalDate[] {today, today.plusDays(1)}; break;
            case 5: d = new LocalDate[] {month, month.plusMonths(1)}; break;
            case 6: d = new LocalDate[] {month.minusMonths(1), month}; break;
            case 7: d = new LocalDate[] {today.withDayOfYear(1), today.withDayOfYear(1).plusYears(1)}; break;
            default: return new long[] {now - 12 * HOUR, now};
        }
        return new long[] {d[0].atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli(), d[1].atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli()};
    }

    private static String stateName(String code) {
        switch (code) {
            case "N": return "New";
            case "A": return "Assigned";
            case "K": return "Acknowledged";
            default: return "Postponed";
        }
    }

    private static String aging(long minutes) {
        return minutes < 60 ? "Under 1 h" : minutes < 240 ? "1 to 4 h" : minutes < 1440 ? "4 to 24 h" : "Over 1 day";
    }

    private List<Row> chart(Req q, String group, String measure, String kind) {
        int period = q.p("period").isEmpty() ? 0 : (int) Math.max(0, q.l("period"));
        int n = q.l("Intervals") > 0 ? (int) Math.min(48, q.l("Intervals")) : 12;
        long now = System.currentTimeMillis();
        boolean survey = kind.equals("survey");
        boolean pending = measure.startsWith("pending");
        boolean finished = measure.equals("count") || measure.equals("time") || measure.equals("eff") || measure.equals("overdue");
        List<String> labels = new ArrayList<>();
        List<long[]> buckets = group.equals("@time") ? buckets(kind, period, n, labels) : null;
        long[] span = buckets != null ? new long[] {buckets.get(0)[0], buckets.get(buckets.size() - 1)[1]}
            : survey ? new long[] {now - (period == 1 ? 365 : 12) * 24 * HOUR, now} : range(period);
        // x -> group -> {sum, count}
        Map<String, Map<String, double[]>> acc = new LinkedHashMap<>();
        for (String label : labels) {
            acc.put(label, new LinkedHashMap<>());
        }
        for (Row r : st.rows(survey ? "survey" : "job")) {
            String state = r.s("JobStateCode");
            if (!survey && (pending ? !State.pending(r) : finished && !state.equals("F"))) {
                continue;
            }
            long when = Xml.millis(survey ? r.s("Date") : finished ? r.s("StateDate") : r.s("CreatedOn"));
            if (!pending && (when < span[0] || when >= span[1])) {
                continue;
            }
            // overdue: finished after the due time
            if (measure.equals("cc") && !r.b("_CourtesyCall") || measure.equals("overdue") && when <= Xml.millis(r.s("DueOn"))) {
                continue;
            }
            String x;
            if (buckets != null) {
                int i = 0;
                while (i < buckets.size() && when >= buckets.get(i)[1]) {
                    i++;
                }
                x = labels.get(Math.min(i, labels.size() - 1));
            } else if (group.equals("@aging")) {
                x = aging((now - Xml.millis(r.s("CreatedOn"))) / 60000);
            } else if (group.equals("@state")) {
                x = stateName(state);
            } else {
                x = r.s(group).isEmpty() ? "Other" : r.s(group);
            }
            String g = "";
            double y = 1;
            if (measure.equals("overdue")) {
                g = "Overdue";
            } else if (pending && !group.equals("@state")) {
                g = measure.equals("pendingage") ? aging((now - Xml.millis(r.s("CreatedOn"))) / 60000) : stateName(state);
            } else if (measure.equals("time")) {
                y = r.l("totalProcessTime");
            } else if (measure.equals("eff")) {
                y = r.l("totalProcessTime") > 0 ? 100.0 * r.l("AllocatedTime") / r.l("totalProcessTime") : 0;
            } else if (measure.equals("score")) {
                y = r.l("Score");
            }
            double[] a = acc.computeIfAbsent(x, k -> new LinkedHashMap<>()).computeIfAbsent(g, k -> new double[2]);
            a[0] += y;
            a[1]++;
        }
        boolean average = measure.equals("time") || measure.equals("eff") || measure.equals("score");
        List<String> groups = new ArrayList<>();
        for (Map<String, double[]> m : acc.values()) {
            for (String g : m.keySet()) {
                if (!groups.contains(g)) {
                    groups.add(g);
                }
            }
        }
        if (groups.isEmpty()) {
            groups.add("");
        }
        List<Row> out = new ArrayList<>();
        for (Map.Entry<String, Map<String, double[]>> e : acc.entrySet()) {
            for (String g : groups) {
                double[] a = e.getValue().getOrDefault(g, new double[2]);
                Row p = new Row();
                p.put("XValue", e.getKey());
                double y = average ? (a[1] == 0 ? 0 : a[0] / a[1]) : a[0];
                p.put("YValue", y == Math.rint(y) ? String.valueOf((long) y) : String.format(Locale.ROOT, "%.1f", y));
                p.put("Group", g);
                out.add(p);
            }
        }
        if (buckets == null && groups.get(0).isEmpty()) {
            out.sort((a, b) -> Double.compare(Double.parseDouble(b.s("YValue")), Double.parseDouble(a.s("YValue"))));
        }
        return out;
    }
}
