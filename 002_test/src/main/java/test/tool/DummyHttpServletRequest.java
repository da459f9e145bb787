/*
 * A servlet request whose path info, headers, server name and port, method, payload and request
 * URI are filled in by the caller, while every other member returns a fixed value, null or an
 * empty collection. Headers sit in one table under lower-cased names, and the content type is read
 * back from it. getContentLength reports the payload's size, and getReader decodes the same bytes
 * that getInputStream yields. getRequestURL joins the fixed http scheme with the set server name,
 * port and request URI.
 */
package test.tool;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.security.Principal;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletInputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * An HttpServletRequest (servlet 2.3) for driving a servlet in-process. Header names are
 * case-insensitive; each getInputStream reads the payload from its start, so one request can be
 * posted again and again.
 */
public class DummyHttpServletRequest implements HttpServletRequest {
    /**
     * One value per lower-cased name, so a second setHeader with the same name in any case
     * replaces the first.
     */
    private Hashtable mHeaders = new Hashtable();
    private String mPathInfo;
    private String mServerName;
    private int mServerPort;
    private String mMethod;
    /**
     * Starts empty, so getContentLength is 0 and the input stream ends at once until setPayload is
     * called.
     */
    private byte[] mPayload = new byte[0];
    private String mRequestURI;

    public void setPathInfo(String pathInfo) { mPathInfo = pathInfo; }
    public void setHeader(String name, String value) { mHeaders.put(name.toLowerCase(), value); }
    public void setServerName(String serverName) { mServerName = serverName; }
    public void setServerPort(int serverPort) { mServerPort = serverPort; }
    public void setMethod(String method) { mMethod = method; }
    /**
     * The array is stored as given, not copied, so changes made to it later show in later reads.
     */
    public void setPayload(byte[] payload) { mPayload = payload; }
    public void setRequestURI(String requestURI) { mRequestURI = requestURI; }

    public String getPathInfo() { return mPathInfo; }
    public String getHeader(String name) { return (String) mHeaders.get(name.toLowerCase()); }
    /**
     * Always empty, even for a header set with setHeader; only getHeader and getHeaderNames see
     * the stored values.
     */
    public Enumeration getHeaders(String name) { return new Vector().elements(); }
    /**
     * Names come back lower-cased, as they were stored.
     */
    public Enumeration getHeaderNames() { return mHeaders.keys(); }
    /**
     * getIntHeader and getDateHeader ignore the stored headers and return -1, the servlet API's
     * value for an absent header.
     */
    public int getIntHeader(String name) { return -1; }
    public long getDateHeader(String name) { return -1; }
    public String getServerName() { return mServerName; }
    public int getServerPort() { return mServerPort; }
    public String getMethod() { return mMethod; }
    public String getRequestURI() { return mRequestURI; }
    public StringBuffer getRequestURL() {
        return new StringBuffer(getScheme()).append("://").append(mServerName).append(':').append(mServerPort).append(mRequestURI);
    }
    /**
     * Looks up the key content-type, so a header set as Content-Type feeds it.
     */
    public String getContentType() { return getHeader("content-type"); }
    public int getContentLength() { return mPayload.length; }
    /**
     * Streams from separate calls keep separate positions, and each returns -1 once the payload is
     * used up.
     */
    public ServletInputStream getInputStream() {
        final ByteArrayInputStream in = new ByteArrayInputStream(mPayload);
        return new ServletInputStream() {
            public int read() { return in.read(); }
            public int read(byte[] b, int off, int len) { return in.read(b, off, len); }
        };
    }
    /**
     * InputStreamReader without a charset decodes with the platform default, and
     * getCharacterEncoding returns null, so nothing here picks UTF-8.
     */
    public BufferedReader getReader() { return new BufferedReader(new InputStreamReader(getInputStream())); }
    public String getProtocol() { return "HTTP/1.1"; }
    public String getScheme() { return "http"; }
    public boolean isSecure() { return false; }

    public Object getAttribute(String name) { return null; }
    public Enumeration getAttributeNames() { return new Vector().elements(); }
    public void setAttribute(String name, Object value) { }
    public void removeAttribute(String name) { }
    public String getCharacterEncoding() { return null; }
    public void setCharacterEncoding(String encoding) { }
    public String getParameter(String name) { return null; }
    public Enumeration getParameterNames() { return new Vector().elements(); }
    public String[] getParameterValues(String name) { return null; }
    public Map getParameterMap() { return new Hashtable(); }
    public String getRemoteAddr() { return "127.0.0.1"; }
    public String getRemoteHost() { return "localhost"; }
    public Locale getLocale() { return Locale.getDefault(); }
    public Enumeration getLocales() { Vector v = new Vector(); v.addElement(Locale.getDefault()); return v.elements(); }
    public RequestDispatcher getRequestDispatcher(String path) { return null; }
    public String getRealPath(String path) { return null; }

    public String getAuthType() { return null; }
    public Cookie[] getCookies() { return null; }
    public String getPathTranslated() { return null; }
    /**
     * Fixed empty context path and /servlet servlet path; of the three path parts only path info
     * can be set by the caller.
     */
    public String getContextPath() { return ""; }
    public String getQueryString() { return null; }
    public String getRemoteUser() { return null; }
    public boolean isUserInRole(String role) { return false; }
    public Principal getUserPrincipal() { return null; }
    public String getRequestedSessionId() { return null; }
    public String getServletPath() { return "/servlet"; }
    /**
     * Both getSession forms return null even when create is true, so code driven through this
     * request gets no session.
     */
    public HttpSession getSession(boolean create) { return null; }
    public HttpSession getSession() { return null; }
    public boolean isRequestedSessionIdValid() { return false; }
    public boolean isRequestedSessionIdFromCookie() { return false; }
    public boolean isRequestedSessionIdFromURL() { return false; }
    public boolean isRequestedSessionIdFromUrl() { return false; }
}
