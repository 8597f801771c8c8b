// Stand-in replacement server for the app's back-end web service, written from the client code
// (network/SyncWebServiceClient.java, sync/DocumentUploader.java, sync/DocTransferManager.java);
// the real service is not available here. Work order documents: upload, prepare, download.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import stubserver.State.Row;

final class DocumentService {

    private final State st;
    private final SyncService sync;

    DocumentService(State st) {
        this.st = st;
        this.sync = new SyncService(st);
    }

    void register(Map<String, Function<Req, String>> r) {
        r.put("prepareworkorderdocumenttodownload", q -> sync.guarded(q, s -> {
            Row doc = st.find("document", "DocumentID", q.p("documentID"));
            return doc == null ? Xml.rv(-15) : Xml.answer("Answer", null, "ReturnValue", 1, "TextAnswer", State.fileName(doc));
        }));
        r.put("removedownloadedimage", q -> sync.guarded(q, s -> Xml.rv(st.find("document", "DocumentID", q.p("documentID")) == null ? -15 : 1)));
    }

    /** The stored bytes for a download name, or null (404). */
    byte[] download(String name) {
        return st.files.get(name);
    }

    /**
     * multipart/form-data with DocumentName, DocumentDescription, JobID, UserCode and the part
     * "file"; answers the new DocumentID as text, or null (404) for an unknown job or no file.
     */
    String upload(Req q) {
        int b = q.contentType.indexOf("boundary=");
        if (b < 0) {
            return null;
        }
        String boundary = "--" + q.contentType.substring(b + 9).replace("\"", "").trim();
        // ISO-8859-1 keeps every byte as one char, so the file part can be cut out unchanged.
        String body = new String(q.body, StandardCharsets.ISO_8859_1);
        Map<String, String> fields = new HashMap<>();
        byte[] file = null;
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (head < 0 || name < 0 || name > head) {
                continue;
            }
            String key = part.substring(name + 6, part.indexOf('"', name + 6));
            String value = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            if (key.equals("file")) {
                file = value.getBytes(StandardCharsets.ISO_8859_1);
            } else {
                fields.put(key.toLowerCase(), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        Row job = st.find("job", "JobID", fields.getOrDefault("jobid", fields.getOrDefault("workorderid", "")));
        String docName = fields.getOrDefault("documentname", "");
        if (job == null || file == null || docName.isEmpty()) {
            return null;
        }
        Row doc = new Row();
        doc.put("DocumentID", String.valueOf(st.nextId("document", "DocumentID")));
        doc.put("WorkOrderID", job.s("JobID"));
        doc.put("DocumentName", docName);
        doc.put("DocumentType", docName.contains(".") ? docName.substring(docName.lastIndexOf('.') + 1) : "");
        doc.put("DocumentDescription", fields.getOrDefault("documentdescription", ""));
        doc.put("AddedBy", fields.getOrDefault("usercode", ""));
        st.add("document", doc);
        doc.put("AddedOn", Xml.date(doc.mod));
        st.files.put(State.fileName(doc), file);
        job.put("HasAttach", "true");
        st.touch("job", job);
        return doc.s("DocumentID");
    }
}
