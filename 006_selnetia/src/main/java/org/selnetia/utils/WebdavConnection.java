package org.selnetia.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpURL;
import org.apache.commons.httpclient.URIException;
import org.apache.webdav.lib.ResponseEntity;
import org.apache.webdav.lib.WebdavResource;

/**
 * Connection to a WebDAV server through slide's WebdavResource: PROPFIND and GET on paths of the
 * server connected to. The server answering 401 or 403 gives a ForbiddenAccessException.
 */
public class WebdavConnection {
	private WebdavResource resource;

	/**
	 * @param objectModel the Cocoon object model of the request the connection serves
	 */
	public WebdavConnection(Map objectModel) {
	}

	public void connect(String url) throws IOException, ForbiddenAccessException {
		connect(url, null, null);
	}

	/**
	 * Opens the resource at url (a PROPFIND of it), with Basic credentials when login is given.
	 */
	public void connect(String url, String login, String password) throws IOException, ForbiddenAccessException {
		HttpURL httpURL = new HttpURL(url);
		if (login != null)
			httpURL.setUserinfo(login, password);
		try {
			resource = new WebdavResource(httpURL);
		} catch (HttpException e) {
			throw forbidden(e, url);
		}
	}

	/**
	 * PROPFIND of the named properties: the properties of every response, one after the other.
	 */
	public Enumeration getProperties(String path, int depth, Vector names)
			throws URIException, IOException, ForbiddenAccessException {
		return properties(getResponses(path, depth, names));
	}

	/**
	 * PROPFIND allprop: the properties of every response, one after the other.
	 */
	public Enumeration getProperties(String path, int depth) throws URIException, IOException, ForbiddenAccessException {
		try {
			return properties(resource.propfindMethod(path, depth));
		} catch (HttpException e) {
			throw forbidden(e, path);
		}
	}

	/**
	 * PROPFIND of the named properties: slide's XMLResponseMethodBase.Response, one per resource.
	 */
	public Enumeration getResponses(String path, int depth, Vector names)
			throws URIException, IOException, ForbiddenAccessException {
		try {
			return resource.propfindMethod(path, depth, names);
		} catch (HttpException e) {
			throw forbidden(e, path);
		}
	}

	/**
	 * GET: the body of the resource at path.
	 */
	public InputStream getMethodData(String path) throws IOException {
		return resource.getMethodData(path);
	}

	private static Enumeration properties(Enumeration responses) {
		Vector all = new Vector();
		while (responses.hasMoreElements()) {
			Enumeration props = ((ResponseEntity) responses.nextElement()).getProperties();
			while (props.hasMoreElements())
				all.add(props.nextElement());
		}
		return all.elements();
	}

	private static HttpException forbidden(HttpException e, String path) throws ForbiddenAccessException {
		if (e.getReasonCode() == 401 || e.getReasonCode() == 403)
			throw new ForbiddenAccessException(e.getReasonCode() + " for " + path, e);
		return e;
	}
}
