package com.torbedex.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Xml;

import org.ksoap2.serialization.SoapPrimitive;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends the emergency alert for a patient as a SOAP call. The result is the service's reply
 * value, 1 for an accepted alert, or null when the call fails.
 */
public class AsyncAlertingEmri extends AsyncTask<String[], String, SoapPrimitive> {

    private static final String NAMESPACE = "https://www.emergency-service.example/";
    private static final String METHOD_NAME = "alertEmri";
    private static final String URL = NAMESPACE + "emriWebservices/alertEmri";

    private long patientId;

    public AsyncAlertingEmri(Context context, long patientId) {
        this.patientId = patientId;
    }

    @Override
    protected SoapPrimitive doInBackground(String[]... params) {
        String envelope = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body><" + METHOD_NAME + " xmlns=\"" + NAMESPACE + "\">"
                + "<patientId>" + patientId + "</patientId>"
                + "</" + METHOD_NAME + "></soap:Body></soap:Envelope>";
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(URL).openConnection();
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            connection.setRequestProperty("SOAPAction", NAMESPACE + METHOD_NAME);
            OutputStream outputStream = connection.getOutputStream();
            outputStream.write(envelope.getBytes("UTF-8"));
            outputStream.close();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream inputStream = connection.getInputStream();
            try {
                // The reply value is the first text inside the SOAP body.
                XmlPullParser parser = Xml.newPullParser();
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
                parser.setInput(inputStream, "UTF-8");
                boolean inBody = false;
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                    if (event == XmlPullParser.START_TAG && "Body".equals(parser.getName())) {
                        inBody = true;
                    } else if (inBody && event == XmlPullParser.TEXT && parser.getText().trim().length() > 0) {
                        return new SoapPrimitive(NAMESPACE, METHOD_NAME + "Result", parser.getText().trim());
                    }
                }
            } finally {
                inputStream.close();
            }
        } catch (Exception e) {
            Log.e("AsyncAlertingEmri", "alert failed: " + e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(SoapPrimitive soapPrimitive) {
        super.onPostExecute(soapPrimitive);
        Log.d("AsyncAlertingEmri", "patientId=" + patientId + " result=" + soapPrimitive);
    }
}
