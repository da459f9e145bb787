package org.selnetia.utils;

import java.io.FileNotFoundException;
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
 * server connected to. The server answering 401 or 403 gives a ForbiddenAccessException, 404 a
 * FileNotFoundException.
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
	 * Opens the resource at url and PROPFINDs it, with Basic credentials when a login is given
	 * (an empty login, as a sitemap gives for no user, is none).
	 */
	public void connect(String url, String login, String password) throws IOException, ForbiddenAccessException {
		HttpURL httpURL = new HttpURL(url);
		if (login != null && login.length() > 0)
			httpURL.setUserinfo(login, password);
		resource = new WebdavResource(httpURL, WebdavResource.NOACTION, 0);
		try {
			resource.propfindMethod(0);
		} catch (HttpException e) {
			throw failure(e.getReasonCode(), e, url);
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
			throw failure(e.getReasonCode(), e, path);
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
			throw failure(e.getReasonCode(), e, path);
		}
	}

	/**
	 * GET: the body of the resource at path (FileNotFoundException if there is none; on 401 or 403
	 * an IOException caused by a ForbiddenAccessException, which a reader's generate can throw).
	 */
	public InputStream getMethodData(String path) throws IOException {
		try {
			return resource.getMethodData(path);
		} catch (IOException e) {
			try {
				throw failure(resource.getStatusCode(), e, path);
			} catch (ForbiddenAccessException fae) {
				throw new IOException(path, fae);
			}
		}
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

	/** 401 and 403 give ForbiddenAccessException, 404 FileNotFoundException, others go on as they are. */
	private static IOException failure(int status, IOException e, String path) throws ForbiddenAccessException {
		if (status == 401 || status == 403)
			throw new ForbiddenAccessException(status + " for " + path, e);
		if (status == 404)
			return new FileNotFoundException(path);
		return e;
	}
}
