package com.torbedex.utils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * A Volley request sent as multipart/form-data: the getParams values as text parts and the
 * getByteData values as file parts. The raw network response is delivered.
 */
public class VolleyMultipartRequest extends Request<NetworkResponse> {

    private final String twoHyphens = "--";
    private final String lineEnd = "\r\n";
    private final String boundary = "apiclient-" + System.currentTimeMillis();

    private Response.Listener<NetworkResponse> mListener;

    public VolleyMultipartRequest(int method, String url,
                                  Response.Listener<NetworkResponse> listener,
                                  Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.mListener = listener;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    writeText(bos, entry.getKey(), entry.getValue());
                }
            }
            Map<String, DataPart> data = getByteData();
            if (data != null) {
                for (Map.Entry<String, DataPart> entry : data.entrySet()) {
                    writeData(bos, entry.getKey(), entry.getValue());
                }
            }
            bos.write((twoHyphens + boundary + twoHyphens + lineEnd).getBytes("UTF-8"));
            return bos.toByteArray();
        } catch (IOException e) {
            Log.e("VolleyMultipartRequest", "getBody: " + e.getMessage());
        }
        return null;
    }

    /**
     * The file parts, by form field name. None by default.
     */
    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        return null;
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        mListener.onResponse(response);
    }

    private void writeText(ByteArrayOutputStream bos, String name, String value) throws IOException {
        bos.write((twoHyphens + boundary + lineEnd).getBytes("UTF-8"));
        bos.write(("Content-Disposition: form-data; name=\"" + name + "\"" + lineEnd).getBytes("UTF-8"));
        bos.write(("Content-Type: text/plain; charset=UTF-8" + lineEnd + lineEnd).getBytes("UTF-8"));
        bos.write((value == null ? "" : value).getBytes("UTF-8"));
        bos.write(lineEnd.getBytes("UTF-8"));
    }

    private void writeData(ByteArrayOutputStream bos, String name, DataPart dataFile) throws IOException {
        bos.write((twoHyphens + boundary + lineEnd).getBytes("UTF-8"));
        bos.write(("Content-Disposition: form-data; name=\"" + name + "\"; filename=\""
                + dataFile.getFileName() + "\"" + lineEnd).getBytes("UTF-8"));
        if (dataFile.getType() != null && !dataFile.getType().trim().isEmpty()) {
            bos.write(("Content-Type: " + dataFile.getType() + lineEnd).getBytes("UTF-8"));
        }
        bos.write(lineEnd.getBytes("UTF-8"));
        bos.write(dataFile.getContent());
        bos.write(lineEnd.getBytes("UTF-8"));
    }

    /**
     * One file part: its file name, bytes and mime type.
     */
    public static class DataPart {
        private String fileName;
        private byte[] content;
        private String type;

        public DataPart(String name, byte[] data, String mimeType) {
            fileName = name;
            content = data;
            type = mimeType;
        }

        public String getFileName() {
            return fileName;
        }

        public byte[] getContent() {
            return content;
        }

        public String getType() {
            return type;
        }
    }
}
