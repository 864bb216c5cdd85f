// Stand-in for DateParseException of Apache httpclient 4.x (not on the class path: httpclient breaks under Robolectric); Volley's HttpHeaderParser catches it.
package org.apache.http.impl.cookie;

/**
 * A date that none of the HTTP date patterns can parse.
 */
public class DateParseException extends Exception {

    private static final long serialVersionUID = 1L;

    public DateParseException(String message) {
        super(message);
    }
}
