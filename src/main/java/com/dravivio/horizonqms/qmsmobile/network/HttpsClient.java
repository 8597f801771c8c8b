/*
 * Fetches a web-service response over a URLConnection, converts its XML body to JSON with
 * org.json, then uses Jackson to bind that JSON to a new instance of the caller's model class.
 * ExecuteSynchronous does all of this on the calling thread and returns the object.
 * ExecuteAsynchronous opens the connection on the caller's thread, runs the fetch and parse in an
 * AsyncTask, and reports through an IAsyncTaskCallbackListener. Both paths share getURLConnection,
 * getResponse and parseResponseXml, and the class keeps no state between calls.
 */
package com.dravivio.horizonqms.qmsmobile.network;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;

import javax.xml.parsers.ParserConfigurationException;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;
import org.xml.sax.SAXException;

public class HttpsClient {

    private static final String TAG = "HttpsClient";

    /**
     * Each instance carries out one fetch-and-parse. An AsyncTask instance can be executed only
     * once, so every request needs a new task.
     */
    private static class HttpAsyncTask extends AsyncTask<Void, Void, Object> {

        private URLConnection urlConnection;
        private IAsyncTaskCallbackListener callbackListener = null;
        /**
         * Only its runtime class is used, to pick the type Jackson creates. The object itself is
         * never filled in.
         */
        private Object emptyModelObject;

        protected HttpAsyncTask(URLConnection urlConnection, Object emptyModelObject){
            this.urlConnection = urlConnection;
            this.emptyModelObject = emptyModelObject;
        }

        protected HttpAsyncTask(URLConnection urlConnection, Object emptyModelObject, IAsyncTaskCallbackListener callbackListener)
        {
            this(urlConnection, emptyModelObject);
            this.callbackListener = callbackListener;
        }

        /**
         * Runs on a worker thread, so onError is called there and not on the main thread. After a
         * caught failure out stays null, so the listener gets onError and then onFinish(null) from
         * onPostExecute. Exceptions outside the four listed types, such as runtime ones, are not
         * caught here.
         */
        @Override
        protected Object doInBackground(Void... voids) {

            Object out = null;

            try
            {
                String xml = getResponse(this.urlConnection);
                out = parseResponseXml(xml, this.emptyModelObject);
            }
            catch (IOException | SAXException | JSONException | ParserConfigurationException e)
            {
                Throwable error = e;
                if (callbackListener != null) {
                    callbackListener.onError(error);
                }
            }
            return out;
        }

        /**
         * Runs on the main thread with the value doInBackground returned. When the two-argument
         * constructor was used the listener is null and the result is dropped.
         */
        @Override
        protected void onPostExecute(Object result) {
            if (callbackListener != null) {
                callbackListener.onFinish(result);
            }
        }
    }

    /**
     * A malformed URL throws here, on the caller's thread, before any task starts; network I/O
     * happens only inside the task. The result reaches fetchListener.onFinish as a plain Object,
     * which the listener must cast to the model's class.
     */
    public static void ExecuteAsynchronous(String httpsWebserviceFunctionUrl, Object emptyModelObject, IAsyncTaskCallbackListener fetchListener) throws IOException {
        Log.v(HttpsClient.TAG, "ExecuteAsynchronous: " + httpsWebserviceFunctionUrl);

        URLConnection con = HttpsClient.getURLConnection(httpsWebserviceFunctionUrl);

        HttpAsyncTask task = new HttpsClient.HttpAsyncTask(con, emptyModelObject, fetchListener);
        task.execute();
    }

    /**
     * Does the network call and the parsing on the calling thread, so it must be called off the
     * Android main thread. The unchecked cast holds because parseResponseXml returns an instance
     * of emptyModelObject's runtime class. I/O and parse errors reach the caller unchanged.
     */
    @SuppressWarnings("unchecked")
    public static <T> T ExecuteSynchronous(String httpsWebserviceFunctionUrl, final T emptyModelObject) throws IOException, ParserConfigurationException, SAXException, JSONException, ExecutionException, InterruptedException {
        Log.v(HttpsClient.TAG, "ExecuteSynchronous: " + httpsWebserviceFunctionUrl);

        URLConnection con = HttpsClient.getURLConnection(httpsWebserviceFunctionUrl);

        String xml = HttpsClient.getResponse(con);
        Object out = HttpsClient.parseResponseXml(xml, emptyModelObject);

        return (T) out;
    }

    public static String getURLProtocol(String webServiceFunctionUrl) throws IOException {
        URL url = new URL(webServiceFunctionUrl);
        return url.getProtocol();
    }

    /**
     * openConnection only creates the connection object. The actual connect happens when
     * getResponse asks for the input stream.
     */
    private static URLConnection getURLConnection(String webServiceFunctionUrl) throws IOException {
        URL url = new URL(webServiceFunctionUrl);
        return url.openConnection();
    }

    /**
     * Returns an empty string when con is null or the body is empty.
     */
    private static String getResponse(URLConnection con) throws IOException {
        String out = "";
        if (con != null) {
            // These must be set before getInputStream, which is the call that opens the
            // connection. 20000 ms allows 20 seconds to connect and 20 seconds for each wait while
            // reading.
            con.setConnectTimeout(20000);
            con.setReadTimeout(20000);

            Log.v(HttpsClient.TAG, "****** getHttpResponse ********");
            // readLine drops line terminators, so lines are joined with nothing between them. For
            // an HttpURLConnection, a status of 400 or above makes getInputStream throw an
            // IOException.
            try (BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()))) {
                String input;
                while ((input = br.readLine()) != null){
                    Log.v(HttpsClient.TAG, input);
                    out += input;
                }
            } finally {
                // This runs after the reader has been closed, so the connection is released even
                // when reading fails. Non-HTTP connections are left as they are.
                if (con instanceof HttpURLConnection) {
                    ((HttpURLConnection) con).disconnect();
                }
            }
        }
        return out;
    }

    /**
     * emptyModelObject must be non-null, because its getClass selects the target type. A new
     * mapper is configured on every call.
     */
    private static Object parseResponseXml(String xml, Object emptyModelObject) throws ParserConfigurationException, SAXException, JSONException, IOException {
        Log.v(HttpsClient.TAG,"parseResponseXml: returned xml=>" + xml);

        // The XML root element becomes the single top-level key, so <Answer>...</Answer> turns
        // into {"Answer":{...}}.
        String json = xmlToJson(xml);
        Log.v(HttpsClient.TAG,"parseResponseXml: returned json=>" + json);

        try {
            ObjectMapper mMapper = new ObjectMapper();
            mMapper.setSerializationInclusion(JsonSerialize.Inclusion.NON_DEFAULT);
            // Strips that single root key so the fields inside it bind directly to the model.
            mMapper.configure(DeserializationConfig.Feature.UNWRAP_ROOT_VALUE, true);
            // org.json turns a lone child element into an object rather than a one-element array.
            // This setting lets such an element still bind to an array or collection field.
            mMapper.configure(DeserializationConfig.Feature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);
            // The pattern carries no zone, so dates in this form are read as device-local time.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            dateFormat.setTimeZone(TimeZone.getDefault());
            mMapper.setDateFormat(dateFormat);
            Object r = mMapper.readValue(json, emptyModelObject.getClass());
            Log.v(HttpsClient.TAG,"parseResponseXml: converted to object successfully ");
            return r;
        } catch (Exception ex) {
            Log.e(HttpsClient.TAG,"parseResponseXml: error " + ex.getMessage());
            throw ex;
        }
    }

    /**
     * Malformed XML surfaces as a JSONException from XML.toJSONObject.
     */
    private static String xmlToJson(String xml) throws ParserConfigurationException, IOException, SAXException, JSONException {
        final JSONObject json = XML.toJSONObject(xml);
        return json.toString();
    }

}
