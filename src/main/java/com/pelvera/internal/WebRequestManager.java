/*
 * Sends HTTP requests on a shared thread pool and delivers each result to a WebCallback on the
 * service thread. Callers get the singleton, build a WebRequest with get or post, optionally set
 * timeouts, then call send. The queued task opens the connection, sets headers and body, reads the
 * response through a byte-counting stream, and records traffic telemetry whether the request
 * succeeds or fails. A status outside 200–299 becomes a WebException carrying the status code,
 * message and response body. HTTPS connections get a socket factory that sets the enabled
 * protocols to the TLS versions listed in openConnection.
 */
package com.pelvera.internal;

import android.annotation.TargetApi;
import android.os.Build;

import com.pelvera.internal.utilities.DebugLog;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

@TargetApi(Build.VERSION_CODES.KITKAT)
class WebRequestManager {

    private static final String TAG = "WebRequestManager";

    /**
     * The JVM initializes the holder class on the first getInstance call, so the manager and its
     * executor are built lazily and exactly once without explicit locking.
     */
    private static class InstanceHolder {
        public static WebRequestManager INSTANCE = new WebRequestManager();
    }

    public static WebRequestManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Collects per-request byte counts and, in record, adds them to the background or foreground
     * metrics. The mode is sampled once at construction; with no XoneService instance the request
     * counts as background.
     */
    private static class RequestTelemetry  {
        public int bytesRead = 0;
        public int bytesWritten = 0;
        private boolean background;

        public RequestTelemetry() {
            background = true;
            XoneService service = XoneService.getInstance();
            if (service != null) {
                background = service.isBackground();
            }
        }

        public void record() {
            Telemetry.inc(background ? MetricType.BACKGROUND_WEB_REQUESTS : MetricType.FOREGROUND_WEB_REQUESTS);
            // Zero counts are skipped, so only requests that moved bytes touch the upload and
            // download metrics; the request counter itself is incremented on every call.
            if (bytesWritten > 0) {
                Telemetry.incBy(background ? MetricType.BACKGROUND_UPLOAD : MetricType.FOREGROUND_UPLOAD, bytesWritten);
            }
            if (bytesRead > 0) {
                Telemetry.incBy(background ? MetricType.BACKGROUND_DOWNLOAD : MetricType.FOREGROUND_DOWNLOAD, bytesRead);
            }
        }
    }

    /**
     * Counts each byte passing through the wrapped stream. Only the single-byte read is
     * overridden, and the inherited bulk reads of InputStream call it repeatedly, so every byte
     * read is counted; the end-of-stream value -1 is not.
     */
    private static class TelemetryInputStream extends InputStream {

        private InputStream mStream;
        private RequestTelemetry mTelemetry;

        public TelemetryInputStream(InputStream stream, RequestTelemetry telemetry) {
            mStream = stream;
            mTelemetry = telemetry;
        }

        @Override
        public int read() throws IOException {
            int val = mStream.read();
            if (val != -1) {
                mTelemetry.bytesRead++;
            }
            return val;
        }

    }

    /**
     * Non-static inner class, so each request uses the enclosing manager's executor and
     * openConnection. Method, url and callback are required; headers and body may be null.
     */
    public class WebRequest {

        private final String method;
        private final String url;
        private final Map<String, String> headers;
        private final String body;
        private final WebCallback callback;
        /**
         * Timeout defaults are taken from ConfigManager when the request is created; a null value
         * leaves the connection's own default in place.
         */
        private Integer readTimeout = ConfigManager.getInstance().defaultReadTimeout;
        private Integer connectTimeout = ConfigManager.getInstance().defaultConnectTimeout;

        private WebRequest(String method, String url, Map<String, String> headers, String body, WebCallback callback) {
            if (method == null || url == null || callback == null) {
                throw new NullPointerException("Method, url, or callback cannot be null");
            }

            this.method = method;
            this.url = url;
            this.headers = headers;
            this.body = body;
            this.callback = callback;
        }

        /**
         * Builder-style setter returning this. Set timeouts before send, because the queued task
         * reads these fields only when it runs on a pool thread.
         */
        public WebRequest withReadTimeout(int readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }

        public WebRequest withConnectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        /**
         * Queues the request and returns at once. The Future completes when the task ends, while
         * the outcome reaches the caller only through the callback.
         */
        public Future<?> send() {

            return mExecutor.submit(new TelemetryRunnable() {
                @Override
                protected void runTimed() {
                    HttpURLConnection conn = null;
                    RequestTelemetry telemetry = new RequestTelemetry();
                    try {
                        DebugLog.i(TAG, "Sending request: " + url);
                        conn = openConnection(url);

                        if (connectTimeout != null) {
                            conn.setConnectTimeout(connectTimeout);
                        }

                        if (readTimeout != null) {
                            conn.setReadTimeout(readTimeout);
                        }

                        // We do our own gzip unpacking if we aren't handling the decode automatically
                        final boolean clientSideGzip = conn.getRequestProperty("Accept-Encoding") == null;
                        // When gzip is requested here, readResponse unwraps the body only if the
                        // server answers with Content-Encoding gzip; otherwise the body is read as
                        // sent.
                        if (clientSideGzip) {
                            DebugLog.d(TAG, "Performing client-side gzip encoding");
                            conn.setRequestProperty("Accept-Encoding", "gzip");
                        }

                        byte[] bytes = null;
                        if (body != null) {
                            conn.setDoOutput(true);

                            // The body is encoded as UTF-8, and its byte length rather than its
                            // character count sets the fixed streaming length; for example, "é" is
                            // one character but two bytes. Fixed-length mode must be set before
                            // the connection opens.
                            bytes = body.getBytes(StandardCharsets.UTF_8);
                            conn.setFixedLengthStreamingMode(bytes.length);
                            conn.setRequestProperty("Content-Length", String.valueOf(bytes.length));
                        }

                        conn.setRequestMethod(method);

                        if (XoneService.getInstance() != null &&
                                XoneService.getInstance().getResources() != null &&
                                XoneService.getInstance().getResources().getConfiguration() != null &&
                                XoneService.getInstance().getResources().getConfiguration().locale != null) {
                            conn.setRequestProperty("Accept-Language",
                                    XoneService.getInstance().getResources().getConfiguration().locale.toString());
                        }

                        // Caller headers are applied after the locale, so a caller's
                        // Accept-Language replaces it. All properties must be set before
                        // getOutputStream or getResponseCode opens the connection.
                        if (headers != null) {
                            for (String h : headers.keySet()) {
                                conn.setRequestProperty(h, headers.get(h));
                            }
                        }

                        if (bytes != null) {
                            OutputStream out = new BufferedOutputStream(conn.getOutputStream());
                            out.write(bytes);
                            out.flush();
                            telemetry.bytesWritten += bytes.length;
                        }

                        // Reading the status performs the exchange. The body is read for any
                        // status, so a failure can carry it in the WebException.
                        int statusCode = conn.getResponseCode();
                        final Map<String, List<String>> responseHeaders = conn.getHeaderFields();
                        // The body is unzipped only when this code itself asked for gzip and the
                        // server confirms it with Content-Encoding gzip.
                        final String response = readResponse(conn, clientSideGzip && "gzip".equals(conn.getHeaderField("Content-Encoding")), telemetry);

                        if (statusCode < 200 || statusCode >= 300) {
                            throw new WebException(statusCode, conn.getResponseMessage(), response);
                        }

                        // The callback is posted to the service thread rather than run on the pool
                        // thread.
                        XoneService.runOnServiceThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(response, responseHeaders);
                            }
                        });

                    } catch (final Exception e) {
                        // Any exception is reported through onException, including a WebException
                        // for a non-2xx status and any I/O failure; nothing propagates to the
                        // Future.
                        DebugLog.e(TAG, "Request failed:" + url);

                        XoneService.runOnServiceThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onException(e);
                            }
                        });

                    } finally {
                        // Runs after both success and failure, so byte counts from a failed
                        // request are still recorded before the connection is released.
                        telemetry.record();
                        if (conn != null) {
                            conn.disconnect();
                        }
                    }
                }
            });
        }
    }

    /**
     * Core and maximum pool sizes are both maximumWebRequestThreads and the queue is unbounded.
     * Extra requests therefore wait in the queue rather than adding threads.
     */
    private ExecutorService mExecutor;

    private WebRequestManager() {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(
                ConfigManager.getInstance().maximumWebRequestThreads,
                ConfigManager.getInstance().maximumWebRequestThreads,
                ConfigManager.getInstance().webRequestThreadKeepAliveSeconds,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        // Lets even core threads exit after webRequestThreadKeepAliveSeconds of idleness, so the
        // pool holds no threads while no requests are pending.
        executor.allowCoreThreadTimeOut(true);

        this.mExecutor = executor;
    }

    /**
     * GET requests carry no caller headers and no body, so send sets only Accept-Encoding and
     * possibly Accept-Language.
     */
    public WebRequest get(String url, WebCallback callback) {
        return new WebRequest("GET", url, null, null, callback);
    }

    public WebRequest post(String url, Map<String, String> headers, String body, WebCallback callback) {
        return new WebRequest("POST", url, headers, body, callback);
    }

    /**
     * Created only by send, for a status outside 200–299, and passed to onException. getBody
     * returns the response text read from the error or input stream.
     */
    public static class WebException extends Exception {

        private int statusCode;
        private String body;

        private WebException(int statusCode, String message, String body) {
            super(message);

            this.statusCode = statusCode;
            this.body = body;
        }

        public int getStatusCode() {
            return statusCode;
        }

        public String getBody() {
            return body;
        }

    }

    public interface WebCallback {
        void onSuccess(String body, Map<String, List<String>> headers);
        void onException(Exception e);
    }

    /**
     * Opens the connection for the url. For HTTPS it wraps the connection's existing socket
     * factory so that every socket created, whether layered over an existing socket or opened
     * directly, has its enabled protocols set to the listed TLS versions. Plain HTTP connections
     * are returned unchanged.
     */
    private HttpURLConnection openConnection(String url) throws IOException {
        final HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        if (conn instanceof HttpsURLConnection) {
            HttpsURLConnection sconn = (HttpsURLConnection) conn;
            final SSLSocketFactory orig = sconn.getSSLSocketFactory();
            SSLSocketFactory myfactory = new SSLSocketFactory() {
                @Override
                public String[] getDefaultCipherSuites() {
                    return orig.getDefaultCipherSuites();
                }

                @Override
                public String[] getSupportedCipherSuites() {
                    return orig.getSupportedCipherSuites();
                }

                @Override
                public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
                    Socket socket_ = orig.createSocket(socket, host, port, autoClose);
                    ((SSLSocket) socket_).setEnabledProtocols(new String[]{"TLSv1", "TLSv1.1", "TLSv1.2"});
                    return socket_;
                }

                @Override
                public Socket createSocket(String host, int port) throws IOException {
                    Socket socket = orig.createSocket(host, port);
                    ((SSLSocket) socket).setEnabledProtocols(new String[]{"TLSv1", "TLSv1.1", "TLSv1.2"});
                    return socket;
                }

                @Override
                public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
                    Socket socket = orig.createSocket(host, port, localHost, localPort);
                    ((SSLSocket) socket).setEnabledProtocols(new String[]{"TLSv1", "TLSv1.1", "TLSv1.2"});
                    return socket;
                }

                @Override
                public Socket createSocket(InetAddress host, int port) throws IOException {
                    Socket socket = orig.createSocket(host, port);
                    ((SSLSocket) socket).setEnabledProtocols(new String[]{"TLSv1", "TLSv1.1", "TLSv1.2"});
                    return socket;
                }

                @Override
                public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
                    Socket socket = orig.createSocket(address, port, localAddress, localPort);
                    ((SSLSocket) socket).setEnabledProtocols(new String[]{"TLSv1", "TLSv1.1", "TLSv1.2"});
                    return socket;
                }
            };
            sconn.setSSLSocketFactory(myfactory);
        }
        return conn;
    }

        private String readResponse(HttpURLConnection conn, boolean doGzip, RequestTelemetry telemetry) throws IOException {
        // The error stream is non-null only when the server sent an error body, so it is tried
        // first and the normal input stream is the fallback.
        InputStream stream = conn.getErrorStream();
        if (stream == null) {
            stream = conn.getInputStream();
        }

        // The counting stream sits beneath the gzip layer, so telemetry records the compressed
        // bytes received, not the unzipped size.
        InputStream input = new TelemetryInputStream(stream, telemetry);
        if (doGzip) {
            input = new GZIPInputStream(input);
        }
        BufferedReader in = new BufferedReader(
                new InputStreamReader(input));
        String inputLine;
        StringBuilder response = new StringBuilder();

        // readLine strips line terminators and a newline is appended after each line, so "a\r\nb"
        // becomes "a\nb\n", and an empty body gives an empty string. The reader decodes with the
        // platform default charset.
        while ((inputLine = in.readLine()) != null) {
            response.append(inputLine);
            response.append("\n");
        }

        return response.toString();
    }
}
