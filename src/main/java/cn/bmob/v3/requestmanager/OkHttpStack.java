/*
 * Lets Volley send requests through OkHttp. performRequest copies Volley's URL, merged headers,
 * body and timeout onto an OkHttp request and runs it synchronously on the calling thread. It then
 * wraps OkHttp's response as an Apache HttpResponse, with a status line, a streamed body entity
 * and every header, for Volley to read.
 */
package cn.bmob.v3.requestmanager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HttpStack;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

/**
 * Volley's transport through OkHttp.
 */
public class OkHttpStack implements HttpStack {
    private final OkHttpClient client;

    public OkHttpStack(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        // A clone carries this request's timeouts, so the shared client passed in is never
        // changed.
        OkHttpClient call = client.clone();
        // One value, the request's timeout in milliseconds, limits both connecting and reading.
        call.setConnectTimeout(request.getTimeoutMs(), TimeUnit.MILLISECONDS);
        call.setReadTimeout(request.getTimeoutMs(), TimeUnit.MILLISECONDS);

        Map<String, String> headers = new HashMap<String, String>(request.getHeaders());
        // Added second, additionalHeaders replace request headers of the same name.
        headers.putAll(additionalHeaders);
        com.squareup.okhttp.Request.Builder builder = new com.squareup.okhttp.Request.Builder()
                .url(request.getUrl())
                .headers(Headers.of(headers));
        byte[] body = request.getBody();
        // Without a body the builder keeps OkHttp's default GET; with one, every method but PUT is
        // sent as POST.
        if (body != null) {
            builder.method(request.getMethod() == Request.Method.PUT ? "PUT" : "POST",
                    RequestBody.create(MediaType.parse(request.getBodyContentType()), body));
        }
        Response response = call.newCall(builder.build()).execute();

        // The status line always says HTTP/1.1, whatever protocol OkHttp used.
        BasicHttpResponse httpResponse = new BasicHttpResponse(new BasicStatusLine(
                new ProtocolVersion("HTTP", 1, 1), response.code(), response.message()));
        ResponseBody responseBody = response.body();
        BasicHttpEntity entity = new BasicHttpEntity();
        // The body stays an unread stream for Volley to consume; nothing is buffered here.
        entity.setContent(responseBody.byteStream());
        // OkHttp gives -1 when the length is unknown, and it is passed on as is.
        entity.setContentLength(responseBody.contentLength());
        if (responseBody.contentType() != null) {
            entity.setContentType(responseBody.contentType().toString());
        }
        httpResponse.setEntity(entity);
        Headers responseHeaders = response.headers();
        for (int i = 0; i < responseHeaders.size(); i++) {
            // Each header is added separately, so repeated names such as Set-Cookie keep all their
            // values.
            httpResponse.addHeader(responseHeaders.name(i), responseHeaders.value(i));
        }
        return httpResponse;
    }
}
