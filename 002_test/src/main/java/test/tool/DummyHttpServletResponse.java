/*
 * A servlet response that gives its caller's DummyServletOutputStream to the servlet, both
 * directly as the output stream and wrapped as a writer. Status, header, cookie, content type and
 * length setters do nothing, and the URL-encoding methods return their argument unchanged.
 * setOutputStream has to be called before the servlet writes or flushes, because getOutputStream,
 * getWriter and flushBuffer all use the stored stream field.
 */
package test.tool;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Locale;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

/**
 * An HttpServletResponse (servlet 2.3) for driving a servlet in-process: the body goes to the
 * output stream set with setOutputStream; status and headers are dropped.
 */
public class DummyHttpServletResponse implements HttpServletResponse {
    private DummyServletOutputStream mOutputStream;

    public void setOutputStream(DummyServletOutputStream outputStream) { mOutputStream = outputStream; }
    public ServletOutputStream getOutputStream() { return mOutputStream; }
    /**
     * A new writer for each call, using the platform default charset; its characters reach the
     * stream only when that writer is flushed or closed.
     */
    public PrintWriter getWriter() { return new PrintWriter(new OutputStreamWriter(mOutputStream)); }

    public String getCharacterEncoding() { return "UTF-8"; }
    public void setContentLength(int length) { }
    public void setContentType(String type) { }
    public void setBufferSize(int size) { }
    public int getBufferSize() { return 0; }
    public void flushBuffer() throws IOException { mOutputStream.flush(); }
    public void resetBuffer() { }
    /**
     * Never reports committed, so a servlet may call reset or sendError at any point, and both of
     * them do nothing.
     */
    public boolean isCommitted() { return false; }
    public void reset() { }
    public void setLocale(Locale locale) { }
    public Locale getLocale() { return Locale.getDefault(); }

    public void addCookie(Cookie cookie) { }
    public boolean containsHeader(String name) { return false; }
    public String encodeURL(String url) { return url; }
    public String encodeRedirectURL(String url) { return url; }
    public String encodeUrl(String url) { return url; }
    public String encodeRedirectUrl(String url) { return url; }
    public void sendError(int code, String message) { }
    public void sendError(int code) { }
    public void sendRedirect(String location) { }
    public void setDateHeader(String name, long date) { }
    public void addDateHeader(String name, long date) { }
    public void setHeader(String name, String value) { }
    public void addHeader(String name, String value) { }
    public void setIntHeader(String name, int value) { }
    public void addIntHeader(String name, int value) { }
    public void setStatus(int code) { }
    public void setStatus(int code, String message) { }
}
