/*
 * Final network step of an interceptor chain: it writes the request headers and, for methods that
 * take a body, the body bytes through the chain's HttpExchange, then reads the response headers
 * and attaches the response body. Each phase is reported to the chain's event listener in order:
 * request headers, request body, response headers. The connection is barred from new streams when
 * a 100-continue expectation fails on a non-multiplexed connection, or when either side sends
 * Connection: close. Failures are rethrown without being wrapped.
 */
package net.jalvovia.intercept;

import common.HttpUtil;

import connection.NetworkConnection;
import connection.StreamAllocation;

import http.BytesRequestBody;
import http.HttpRequest;
import http.HttpResponse;
import http.RequestInterceptor;

import java.net.ProtocolException;
import java.util.logging.Logger;

import stream.BufferedOutput;
import stream.ByteSink;
import stream.DataBuffer;
import stream.DelegatingSink;
import stream.Streams;

import util.ActivityHolder;

public final class NetworkCallInterceptor implements RequestInterceptor
{
    /**
     * Wraps the exchange's body sink to total the bytes passed through write, so requestBodyEnd
     * can report the count actually sent.
     */
    public static final class CountingSink extends DelegatingSink {
        public CountingSink(ByteSink delegate) {
            super(delegate);
        }
        /**
         * The count is added only after the delegate write returns, so a write that throws is not
         * counted.
         */
        public long bytesWritten;
        @Override
        public void write(DataBuffer source, long byteCount) {
            delegate.write(source, byteCount);
            bytesWritten += byteCount;
        }
    }

    /**
     * When true, a 101 response gets the shared empty body instead of one opened from the
     * exchange.
     */
    public final boolean allowUpgrade;
    public NetworkCallInterceptor(boolean allowUpgrade) {
        this.allowUpgrade = allowUpgrade;
    }
    @Override
    public HttpResponse intercept(RequestInterceptor.Chain chain) {
        try {
            // The cast requires a RealInterceptorChain; any other chain throws ClassCastException,
            // which leaves through sneakyThrow.
            final RealInterceptorChain interceptorChain = (RealInterceptorChain) chain;
            final HttpExchange exchange = interceptorChain.exchange;
            final StreamAllocation streamAllocation = interceptorChain.streamAllocation;
            final NetworkConnection codec = interceptorChain.connection;
            HttpRequest request = interceptorChain.request;

            // Taken before the headers are written, and stamped on both the first response and any
            // response read after an extra 100.
            final long sentRequestMillis = System.currentTimeMillis();

            interceptorChain.eventListener.requestHeadersStart(interceptorChain.call);
            exchange.writeRequestHeaders(request);
            interceptorChain.eventListener.requestHeadersEnd(interceptorChain.call, request);

            HttpResponse.Builder responseBuilder = null;
            // Only methods that requiresBody accepts and that carry a body take the body path; all
            // others go straight to finishRequest.
            if (ActivityHolder.requiresBody(request.method)
                    && request.body != null) {
                // If there's a "Expect: 100-continue" header on the request, wait for a "HTTP/1.1 100
                // Continue" response before transmitting the request body. If we don't get that, return
                // what we did get (such as a 4xx response) without ever transmitting the request body.
                if ("100-continue".equalsIgnoreCase(request.headers.get("Expect"))) {
                    exchange.flushRequest();
                    interceptorChain.eventListener.responseHeadersStart(interceptorChain.call);
                    responseBuilder = exchange.readResponseHeaders(true);
                }

                // Write the request body if the "Expect: 100-continue" expectation was met.
                if (responseBuilder == null) {
                    interceptorChain.eventListener.requestBodyStart(interceptorChain.call);
                    // The body must be a BytesRequestBody; its length field is passed as the
                    // declared content length.
                    final long contentLength = (((BytesRequestBody) request.body)).length;
                    CountingSink requestBodyOut =
                            new CountingSink(exchange.createRequestBody(request, contentLength));
                    // Reads the shared logger, which initializes Streams.
                    Logger logger = Streams.logger;
                    BufferedOutput bufferedRequestBody = new BufferedOutput(requestBodyOut);
                    BytesRequestBody requestBody = (BytesRequestBody) request.body;
                    // Writes exactly length bytes from the data array, starting at offset; close
                    // pushes the buffered bytes into the counting sink, so bytesWritten is
                    // complete before requestBodyEnd.
                    bufferedRequestBody.write(requestBody.data, requestBody.offset, requestBody.length);
                    bufferedRequestBody.close();
                    interceptorChain.eventListener.requestBodyEnd(interceptorChain.call, requestBodyOut.bytesWritten);
                } else if (!codec.isMultiplexed()) {
                    // If the "Expect: 100-continue" expectation wasn't met, prevent a non-multiplexed
                    // connection from being reused.
                    streamAllocation.noNewStreams();
                }
            }

            // Runs on every path, including when the body was skipped after a rejected
            // 100-continue.
            exchange.finishRequest();

            if (responseBuilder == null) {
                interceptorChain.eventListener.responseHeadersStart(interceptorChain.call);
                responseBuilder = exchange.readResponseHeaders(false);
            }

            responseBuilder.request = request;
            // The handshake comes from the allocation's current connection at the time the
            // response is read.
            responseBuilder.handshake = streamAllocation.connection().handshake;
            responseBuilder.sentRequestMillis = sentRequestMillis;
            responseBuilder.receivedResponseMillis = System.currentTimeMillis();

            HttpResponse response = responseBuilder.build();
            int code = response.code;
            // Example: a POST sent without Expect that receives an unsolicited 100 builds a
            // response with code 100, so the headers are read once more; only one extra 100 is
            // skipped this way.
            if (code == 100) {
                // server sent a 100-continue even though we did not request one.
                // try again to read the actual response
                responseBuilder = exchange.readResponseHeaders(false);

                responseBuilder.request = request;
                responseBuilder.handshake = streamAllocation.connection().handshake;
                responseBuilder.sentRequestMillis = sentRequestMillis;
                responseBuilder.receivedResponseMillis = System.currentTimeMillis();

                response = responseBuilder.build();
                code = response.code;
            }

            interceptorChain.eventListener.responseHeadersEnd(interceptorChain.call, response);

            // With allowUpgrade false, a 101 response still gets its body from openResponseBody.
            if (allowUpgrade && code == 101) {
                responseBuilder = new HttpResponse.Builder(response);
                responseBuilder.body = HttpUtil.EMPTY_BODY;
            } else {
                responseBuilder = new HttpResponse.Builder(response);
                responseBuilder.body = exchange.openResponseBody(response);
            }

            response = responseBuilder.build();

            // response.request is the request that was sent, set on the builder above, so this
            // checks both the request's and the server's headers.
            if ("close".equalsIgnoreCase(response.request.headers.get("Connection"))
                    || "close".equalsIgnoreCase(response.headers.get("Connection"))) {
                streamAllocation.noNewStreams();
            }

            // 204 and 205 responses must carry no body; a content length of, for example, 12
            // throws ProtocolException, even after noNewStreams may already have run.
            if ((code == 204 || code == 205) && response.body.contentLength() > 0) {
                throw new ProtocolException(
                        "HTTP " + code + " had non-zero Content-Length: " + response.body.contentLength());
            }

            return response;
        } catch (Throwable thrown) {
            // Checked exceptions such as ProtocolException and RequestWriteException leave
            // intercept unchanged, even though it declares none.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable is thrown as is; the
        // RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
