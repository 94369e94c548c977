/*
 * Contract for one request and response on a connection, called in this order: write headers,
 * optionally create and fill a body sink, then flush and finish.
 */
package net.jalvovia.intercept;

import java.net.ProtocolException;

import errors.RequestWriteException;
import errors.ResponseStreamException;
import http.HttpBody;
import http.HttpRequest;
import http.HttpResponse;
import stream.ByteSink;

public interface HttpExchange {
    ByteSink
    createRequestBody(HttpRequest request,
                      long contentLength);

    void
    writeRequestHeaders(HttpRequest request) throws RequestWriteException;

    void
    flushRequest();

    void
    finishRequest();

    void
    cancel();

    /**
     * When expectContinue is true, a null builder tells the caller to send the body; otherwise the
     * builder holds the final response.
     */
    HttpResponse.Builder
    readResponseHeaders(boolean expectContinue) throws ProtocolException, ResponseStreamException;

    HttpBody
    openResponseBody(HttpResponse response);
}
