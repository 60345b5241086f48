package com.almeren.client.android;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.GZIPOutputStream;

import android.util.Base64;

import lombok.SneakyThrows;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * Sends requests relative to one base URL. Query params and headers pile up on the instance and
 * are never cleared, so a reused wrapper sends earlier values again.
 */
class HttpClientWrapper {

    private DatabaseHelper storage;
    private List<NameValuePair> headers;
    private List<NameValuePair> queryParams;
    private String baseUrl;
    private String authorization;
    private boolean acceptProtobuf;

    public HttpClientWrapper(DatabaseHelper storage) {
    	this(storage.getBaseUrl(), storage);
    }

    public HttpClientWrapper(String baseUrl, DatabaseHelper storage) {
        this.baseUrl = baseUrl;
        this.storage = storage;
        queryParams = new ArrayList<NameValuePair>();
        headers = new ArrayList<NameValuePair>();
    }

    /**
     * Executes the request and wraps the status code and body in a ServerResponse.
     *
     * @param request The http method e.g new HttpGet()
     * @return the response wrapped in our ServerResponse object
     */
    @SneakyThrows
    private ServerResponse execute(HttpUriRequest request) {
    	// A new client is built for each call, with a 15 s connect timeout and a 40 s read
    	// timeout. Its connection manager is shut down once the body is read; protocol, IO and
    	// security errors shut it down too and rethrow as ApiException through SneakyThrows.
    	ServerResponse result;
        AgentLog.logDebug("Client", request.getMethod() + " " + request.getURI());

        // set up the HTTP client params
        BasicHttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, 15000); //15s to establish connect
        HttpConnectionParams.setSoTimeout(params, 40000); //40s to get any new packet from server

        DefaultHttpClient client = new DefaultHttpClient(params);
        try {
            // The US locale and GMT keep day names, month names and the zone in RFC 822 form
            // whatever the device locale. A failure here only drops the header.
            try {
                // set the RFC822 date header
            	final Calendar cal = Calendar.getInstance();
            	final SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
                sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                request.setHeader("Date", sdf.format(cal.getTime()));
            } catch (Exception e) {
                AgentLog.logDebug("Client", "Could not add date to sync header");
            }

            // setHeader replaces any earlier value, so custom headers added later override
            // User-Agent, Authorization and Accept.
            request.setHeader("User-Agent", storage.getUserAgent());

            if (null != authorization) {
                request.setHeader("Authorization", authorization);
            }

            if (acceptProtobuf) {
                request.setHeader("Accept", "application/x-protobuf");
            }

            // add custom headers
            for (NameValuePair header : headers) {
                request.setHeader(header.getName(), header.getValue());
            }

            // execute it on http client
            HttpResponse httpResponse = client.execute(request);

            // create our api response object
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            byte body[] = null;

            HttpEntity entity = httpResponse.getEntity();
            // body stays null when the response has no entity.
            if (null != entity) {
                body = EntityUtils.toByteArray(entity);
            }

            result = new ServerResponseImpl(this, statusCode, body);
            client.getConnectionManager().shutdown();
            return result;

        } catch (ClientProtocolException e) {
            client.getConnectionManager().shutdown();
            throw new ApiException("exception executing request", e);
        } catch (IOException e) {
            client.getConnectionManager().shutdown();
            throw new ApiException("exception executing request", e);
        } catch (SecurityException e) {
            client.getConnectionManager().shutdown();
            throw new ApiException("exception executing request", e);
        }
    }

    /**
     * Compresses the whole array in memory. The stream must be closed before reading baos so the
     * gzip trailer is written.
     */
    @SneakyThrows
    public static AbstractHttpEntity gzipEntity(byte entity[]) {
    	final ByteArrayOutputStream baos = new ByteArrayOutputStream();
    	final OutputStream out = new GZIPOutputStream(baos);
        out.write(entity);
        out.close();
        final ByteArrayEntity result = new ByteArrayEntity(baos.toByteArray());
        result.setContentEncoding("gzip");
        return result;
    }

    /**
     * Returns this so calls can be chained. Params become the query string in get and a form
     * entity in a post without JSON.
     */
    public HttpClientWrapper addParam(String key, String val) {
        queryParams.add(new BasicNameValuePair(key, val));
        return this;
    }

    @SneakyThrows
    public ServerResponse get(String path) {
        String querystring = "";

        // build the url querystring (?key=val&key2=val2 ..)
        if (!queryParams.isEmpty()) {
            // [a=1, b="x y"] gives "?a=1&b=x+y". Names are appended as given.
            StringBuilder sb = new StringBuilder();
            sb.append("?");
            for (int i = 0; i < queryParams.size(); i++) {
                NameValuePair pair = queryParams.get(i);
                if (i > 0) {
                    sb.append("&");
                }
                try {
                    // values are escaped here by hand, unlike post data where the entity does it
                    sb.append(pair.getName()).append("=").append(URLEncoder.encode(pair.getValue(), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    throw new ApiException("unsupported encoding while encoding querystring", e);
                }
            }
            querystring = sb.toString();
        }

        // execute it

        return execute(new HttpGet(baseUrl + path + querystring));
    }

    @SneakyThrows
    public ServerResponse post(String path, String jsonData, boolean isCompress) {
    	final HttpPost post = new HttpPost(baseUrl + path);

        // setup our params, if any as form params
        if (!queryParams.isEmpty()) {
            try {
                post.setEntity(new UrlEncodedFormEntity(queryParams, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new ApiException("error encoding form params", e);
            }
        }

        if (jsonData == null) {
            // no JSON: the form params, if any, are the body
        } else if (isCompress) {
            try {
                // The Content-Encoding header tells the server to inflate the body before parsing
                // it as JSON.
                post.setEntity(HttpClientWrapper.gzipEntity(jsonData.getBytes()));
                post.setHeader("Content-Encoding", "gzip");
                post.setHeader("Accept", "application/json");
                post.setHeader("Content-type", "application/json");
            } catch (Exception exp) {
                // The error is only logged, and the request is still executed below.
                AgentLog.logError("PlacedAgent", "Failed to compress JSON before Post");
            }
        } else {
            try {
                post.setEntity(new StringEntity(jsonData, "UTF-8"));
                post.setHeader("Accept", "application/json");
                post.setHeader("Content-type", "application/json");
            } catch (java.nio.charset.UnsupportedCharsetException e) {
                AgentLog.logError("Client", "Encoding unsupported", e);
            }
        }
        return execute(post);
    }

    // sets an authorization header.
    public HttpClientWrapper setBasicAuth(String username, String password) {
        // A null username or password throws IllegalArgumentException. Once set, the header goes
        // on every later request from this wrapper.
        if (null == username || null == password) {
            throw new IllegalArgumentException(" username or password is null");
        } else {
            String auth = username + ":" + password;
            authorization = "Basic " + Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP);
        }
        return this;
    }

    public ServerResponse put(String path, String jsonInfo) {
    	final HttpPut put = new HttpPut(baseUrl + path);
    	
        // The JSON content type is set on the entity, not as a request header. An encoding failure
        // is only logged, and the request goes without a body.
        try {
            final StringEntity entity = new StringEntity(jsonInfo, "UTF-8");
            put.setEntity(entity);
            entity.setContentType("application/json");
        } catch (java.nio.charset.UnsupportedCharsetException e) {
            AgentLog.logError("Client", "Encodeing unsupported", e);
        }
        return execute(put);
    }
}
