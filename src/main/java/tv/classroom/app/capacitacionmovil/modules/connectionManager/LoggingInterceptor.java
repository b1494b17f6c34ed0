/*
 * Times each call with System.nanoTime. Before proceeding it logs the method, URL and headers;
 * afterwards it logs the status code, URL, elapsed milliseconds, headers and up to 64 KiB of body.
 */
package tv.classroom.app.capacitacionmovil.modules.connectionManager;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Network interceptor that logs each request and its reply. The reply body is read from a peeked
 * copy, so the caller still gets it whole.
 */
public class LoggingInterceptor implements Interceptor {

    private static final String TAG = "LoggingInterceptor";
    /**
     * 64 KiB; peekBody copies at most this many bytes, so longer bodies are logged cut short.
     */
    private static final long MAX_LOGGED_BODY = 64 * 1024;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        long startTime = System.nanoTime();
        Log.d(TAG, String.format("Sending request %s %s%n%s",
                request.method(), request.url(), request.headers()));

        Response response = chain.proceed(request);

        long endTime = System.nanoTime();
        // Nanoseconds divided by 1e6 give milliseconds: 12,345,678 ns logs as 12.3ms.
        Log.d(TAG, String.format("Received response %d for %s in %.1fms%n%s%s",
                response.code(), response.request().url(), (endTime - startTime) / 1e6d,
                response.headers(), response.peekBody(MAX_LOGGED_BODY).string()));

        return response;
    }
}
