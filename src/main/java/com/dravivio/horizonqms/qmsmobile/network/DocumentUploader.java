/*
 * Builds the multipart body by hand over one HttpURLConnection. Sending checks the file, opens a
 * chunked POST, writes the four text parts through writeField, streams the file part, writes the
 * closing delimiter and then reads the reply. The boundary and the connection exist only inside
 * one Sending call, and the fields are set only by the constructor, so each call sends a new
 * request.
 */
package com.dravivio.horizonqms.qmsmobile.network;

import android.accounts.NetworkErrorException;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads one job document as a multipart/form-data POST: the text fields DocumentName,
 * DocumentDescription, JobID and UserCode, then the file part "file" with the file's name. The
 * server answers with the new document ID as text.
 */
public class DocumentUploader {

    private static final String TAG = "DocumentUploader";
    private static final String LINE_END = "\r\n";
    private static final String TWO_HYPHENS = "--";

    private String url;
    private String documentName;
    private String documentDescription;
    private String documentPath;
    private long jobID;
    private String userCode;

    public DocumentUploader(String url, String documentName, String documentDescription, String documentPath, long jobID, String userCode) {
        this.url = url;
        this.documentName = documentName;
        this.documentDescription = documentDescription;
        this.documentPath = documentPath;
        this.jobID = jobID;
        this.userCode = userCode;
    }

    /**
     * Blocks until the server answers, so run it off the main thread. Returns the trimmed response
     * body on HTTP 200, or null for any other status.
     */
    public String Sending() throws FileNotFoundException, NetworkErrorException {
        // The path is checked before any connection is made, so a missing file fails with
        // FileNotFoundException and no request is sent.
        if (documentPath == null)
            throw new FileNotFoundException("no document path");
        File file = new File(documentPath);
        if (!file.isFile())
            throw new FileNotFoundException(documentPath);

        // Each call gets its own boundary; a clock reading of 12345 ms gives *****12345*****.
        String boundary = "*****" + System.currentTimeMillis() + "*****";
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // 20 s to connect, then up to 60 s of waiting on each read.
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(60000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // Chunk length 0 selects the default chunk size, so the body is streamed rather than
            // held in memory to work out a Content-Length.
            conn.setChunkedStreamingMode(0);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
            writeField(dos, boundary, "DocumentName", documentName);
            writeField(dos, boundary, "DocumentDescription", documentDescription);
            writeField(dos, boundary, "JobID", String.valueOf(jobID));
            writeField(dos, boundary, "UserCode", userCode);

            dos.writeBytes(TWO_HYPHENS + boundary + LINE_END);
            // The header goes out as UTF-8 bytes so non-ASCII file names keep all their bytes,
            // which writeBytes would cut to the low byte of each char.
            dos.write(("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"" + LINE_END).getBytes("UTF-8"));
            dos.writeBytes("Content-Type: application/octet-stream" + LINE_END + LINE_END);
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1)
                    dos.write(buffer, 0, read);
            } finally {
                in.close();
            }
            // The leading CRLF ends the file data, and a boundary followed by two hyphens ends the
            // whole multipart body.
            dos.writeBytes(LINE_END + TWO_HYPHENS + boundary + TWO_HYPHENS + LINE_END);
            dos.flush();
            dos.close();

            // Blocks until the server has answered the finished body.
            int responseCode = conn.getResponseCode();
            Log.d(TAG, "Sending: response code " + responseCode);
            // Statuses other than 200 return null instead of throwing, so callers must check for
            // null.
            if (responseCode != HttpURLConnection.HTTP_OK)
                return null;

            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            StringBuilder out = new StringBuilder();
            String line;
            // Lines are joined without separators, so "12\n34\n" comes back as "1234".
            while ((line = br.readLine()) != null)
                out.append(line);
            br.close();
            return out.toString().trim();
        } catch (IOException e) {
            Log.e(TAG, "Sending: error " + e.getMessage());
            throw new NetworkErrorException(e);
        } finally {
            // Runs on success, on a null return and on error alike.
            if (conn != null)
                conn.disconnect();
        }
    }

    /**
     * Writes one text part: the boundary line, the name header, the text/plain header, a blank
     * line, the value in UTF-8 and a CRLF. A null value still sends the part, with an empty body.
     */
    private static void writeField(DataOutputStream dos, String boundary, String name, String value) throws IOException {
        dos.writeBytes(TWO_HYPHENS + boundary + LINE_END);
        dos.writeBytes("Content-Disposition: form-data; name=\"" + name + "\"" + LINE_END);
        dos.writeBytes("Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END);
        dos.write((value != null ? value : "").getBytes("UTF-8"));
        dos.writeBytes(LINE_END);
    }
}
