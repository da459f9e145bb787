/*
 * Serves as a Cocoon action that connects to a WebDAV resource and runs a depth-0 PROPFIND for a
 * list of property names. Each returned value is stored twice, in the returned sitemap map and as
 * a request attribute, both keyed by the name without its namespace prefix. act stores per-request
 * state in fields (path, rootpath, mdVector, credentials, forceskin, request, connection), and
 * buildResponse, getSkin, isDoc and getProperties then read those fields. act must therefore run
 * before any of the others. The skin value is resolved last, from a forced parameter or from the
 * resource or its parent.
 */
package org.selnetia.cocoon.actions;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.avalon.framework.parameters.ParameterException;
import org.apache.avalon.framework.parameters.Parameters;
import org.apache.cocoon.environment.ObjectModelHelper;
import org.apache.cocoon.environment.Redirector;
import org.apache.cocoon.environment.Request;
import org.apache.cocoon.environment.SourceResolver;
import org.apache.commons.httpclient.URIException;
import org.apache.log4j.Logger;
import org.apache.webdav.lib.BaseProperty;
import org.apache.webdav.lib.Property;
import org.apache.webdav.lib.methods.XMLResponseMethodBase;
import org.selnetia.utils.ForbiddenAccessException;
import org.selnetia.utils.WebdavConnection;
import org.w3c.dom.Element;

public class MetaAction extends SelnetiaAction {
	static Logger logger = Logger.getLogger(MetaAction.class);

	private String path, rootpath;
	private String login;
	private String password;
	private Vector mdVector;
	private String forceskin;

	private WebdavConnection webdavConnection;

	private Request request;

	public Map act(Redirector redirector, SourceResolver resolver, Map objectModel, String source, Parameters params)
			throws Exception {
		// traitement params
		request = ObjectModelHelper.getRequest(objectModel);
		// Rebuilt on every call so that property names from an earlier request do not carry over.
		this.mdVector = new Vector();
		this.webdavConnection = new WebdavConnection(objectModel);

		Map sitemapParams = new HashMap();

		try {
			webdavpath = params.getParameter("webdav-path");

			// chemin sélectionné dans la ressource webdav
			path = params.getParameter("path");

			// rootpath starts at "/slide/", or failing that at "/files", else at the path of the URL.
			int index = webdavpath.indexOf("/slide/");
			if (index == -1)
				index = webdavpath.indexOf("/files");
			if (index == -1)
				index = webdavpath.indexOf('/', webdavpath.indexOf("//") + 2);

			rootpath = webdavpath.substring(index);

			if (path == null || path.equals(""))
				path = "";

			// Requires path to be non-null, which the line above guarantees by turning a missing
			// value into "".
			path = this.checkRootInPath(path);

			try {
				String reqparams = params.getParameter("reqparams");

				this.logger.debug("reqparams: " + reqparams);
				// Names are split on spaces, so "SELNETIA:title SELNETIA:skin" requests two
				// properties. An empty or absent value falls back to title and CSSFile.
				if (!(reqparams.equals(""))) {
					StringTokenizer ST = new StringTokenizer(reqparams, " ");
					while (ST.hasMoreTokens())
						this.mdVector.add(ST.nextToken());
				} else {
					this.logger.debug("reqparams: vide");
					this.mdVector.add("SELNETIA:title");
					this.mdVector.add("SELNETIA:CSSFile");
				}
			} catch (ParameterException pe) {
				this.logger.debug("reqparams: null");
				this.mdVector.add("SELNETIA:title");
				this.mdVector.add("SELNETIA:CSSFile");
			}

			try {
				// If login is given without password, the exception resets both to null, so
				// connect goes anonymous.
				login = params.getParameter("login");
				password = params.getParameter("password");
			} catch (Exception e) {
				login = null;
				password = null;
			}

			try {
				forceskin = params.getParameter("skin");
				this.logger.debug("forceskin : " + forceskin);
			} catch (Exception e) {
				forceskin = null;
				this.logger.debug("no forceskin");
			}

			if (webdavpath == null) {
				String msg = "MetaAction::act : no path as argument.\n missing parameter : webdav-path";
				this.logger.error(msg);
				throw new Exception(msg);
			}

			logger.debug("connecting to webdav-path : " + webdavpath + "\npath : " + path);

			// connect to webdav ressource
			this.connect(webdavpath);

			logger.debug("MetaAction::Act : connection ressource okay");

		} catch (Exception e) {
			// Every failure in parameter handling or connection ends up here, wrapped together
			// with the path and login for diagnosis.
			throw new Exception("MetaAction::act : probl\u00e8me de param\u00e8tres.\n webdavpath :" + webdavpath + "\nlogin: "
					+ login, e);// catch
		} // catch

		logger.debug("MetaAction::Act : path for properties :" + this.path);

		// Runs outside the try above, so PROPFIND errors keep their own buildResponse message
		// instead of being reported as a parameter problem.
		buildResponse(sitemapParams);
		logger.debug("MetaAction::Act : build response for " + webdavpath + " ok" + "\nresult : " + sitemapParams);

		return sitemapParams;
	}

	/**
	 * Only an selnetia-type equal to "document" counts; a missing property or any error gives false.
	 */
	private boolean isDoc() {
		Vector mdType = new Vector();
		mdType.add("SELNETIA:selnetia-type");

		try {
			Enumeration md = getProperties(mdType);

			if (md.hasMoreElements()) {
				Property prop = (Property) md.nextElement();

				if (prop.getPropertyAsString().equals("document"))
					return true;
			}
			return false;

		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Returns the SELNETIA:skin property, or "" when it is absent or the lookup fails.
	 */
	private String getSkin() {
		String skinpath = path;

		// pour un document, il faut déporter le skin sur l'referent
		if (isDoc())
			skinpath = path.substring(0, path.lastIndexOf('/'));

		Vector mdType = new Vector();
		mdType.add("SELNETIA:skin");

		try {
			Enumeration md = getProperties(skinpath, mdType);

			if (md.hasMoreElements()) {
				Property prop = (Property) md.nextElement();

				return prop.getPropertyAsString();
			}

		} catch (Exception e) {
			this.logger.error(e.getClass().getName() + " : " + e.getLocalizedMessage());

		}
		return "";
	}

	private void parseProperty(Property prop, Map sitemapParams) {

		Element el = prop.getElement();
		String tagname = el.getNodeName();
		// A property element with no children yields "", which is what gets stored.
		String value = "";
		if (el.hasChildNodes())
			value = el.getFirstChild().getNodeValue();

		// If decoding fails, the raw value is kept.
		try {
			value = URLDecoder.decode(value, "UTF-8");
		} catch (Exception e) {
		}

		int acc = value.indexOf("{");
		// Example: "{42}Meeting" becomes "Meeting", since everything up to the first '}' is
		// removed.
		if (acc != -1) {// si id dans calendar, on ne sait pas le decortiquer
			value = value.substring(value.indexOf("}") + 1);
		}
		// Drops the namespace prefix: "SELNETIA:title" becomes key "title".
		String mapname = tagname.substring(tagname.indexOf(":") + 1);

		// A later property with the same local name overwrites both the map entry and the request
		// attribute.
		sitemapParams.put(mapname, value);
		request.setAttribute(mapname, value);

		logger.debug("tagname : " + tagname + " mapname : " + mapname + " value : " + value);
	}

	public void buildResponse(Map sitemapParams) throws Exception {

		Enumeration md = getProperties(this.mdVector);

		try {
			logger.debug("MetaAction::buildResponse : PropFind methode ok");

			int i = 0;

			while (md.hasMoreElements()) {
				Object respElement = md.nextElement();
				logger.debug("class resp_element : " + respElement.getClass() + " resp_element.toString : "
						+ respElement.toString());

				// si propriété toute seule
				if (respElement.getClass().getName().equals("org.apache.webdav.lib.BaseProperty")) {
					logger.debug("property : ");
					BaseProperty prop = (BaseProperty) respElement;

					// a vérifier ici
					logger.debug("--> : " + prop);
					this.parseProperty(prop, sitemapParams);
					logger.debug("parseProperty ok");

					// i is only used for the log line after the loop.
					i = 1;// forcer à 1

					// sinon resourcetype et propriété ensemble dans une reponse
				} else {// on suppose que c'est XMLResponse

					XMLResponseMethodBase.Response resp = (XMLResponseMethodBase.Response) respElement;

					Enumeration properties = resp.getProperties();
					while (properties.hasMoreElements()) {
						Property prop = (Property) properties.nextElement();
						// Skin values returned by the PROPFIND are skipped here because the skin
						// is settled below, where a forced value takes priority.
						if (!prop.getLocalName().equals("skin")) {
							this.parseProperty(prop, sitemapParams);
						}

					}// enumeration property
					i++;

				}// else
			} // enumeration md

			// skin traité à part
			if (this.mdVector.contains("SELNETIA:skin")) {
				String skin;
				// A non-empty skin parameter wins. Otherwise getSkin queries the resource and
				// returns "" when none is found.
				if (forceskin != null && !forceskin.equals("")) {
					skin = forceskin;
				} else {
					skin = getSkin();
				}
				logger.debug("buildresponse : adding skin : " + skin);
				sitemapParams.put("skin", skin);
				request.setAttribute("skin", skin);
			}

			logger.debug("first level enum count  : " + i);

		} catch (Exception e) {
			logger.error("MetaAction::buildResponse : " + e.getMessage());
			throw new Exception("MetaAction::buildResponse : impossible de retrouver les m\u00e9tadonn\u00e9es.\n webdavpath :"
					+ webdavpath, e);
		} // catch response
	} // responseMD

	private void connect(String connexionString) throws Exception {
		logger.debug("ConnexionString : " + connexionString);

		try {
			// Credentials are sent only when both are set. Otherwise the anonymous connect is
			// used.
			if (login != null && password != null)
				this.webdavConnection.connect(connexionString, login, password);
			else
				this.webdavConnection.connect(connexionString);
		} catch (Exception ex) {
			logger.error("error connecting to webdav resource : " + connexionString + "\ncause : " + ex.getCause());
			// The exception is rethrown unchanged so that act can wrap it with the parameter
			// context.
			throw ex;
		}

		logger.debug("Connect : end");
	}

	private String GetProxyTicket() {
		return null;
	}

	private Enumeration getProperties(String subpath, Vector properties) throws URIException, IOException,
			ForbiddenAccessException {
		logger.debug("properties :" + properties);
		logger.debug("PROPFIND webdavpath :" + this.webdavpath);
		logger.debug("PROPFIND rootpath :" + this.rootpath);
		logger.debug("PROPFIND subpath :" + subpath);
		logger.debug("PROPFIND propfindpath :" + rootpath + subpath);

		// Depth-0 PROPFIND on rootpath followed directly by subpath, for example "/slide/files" +
		// "/doc" gives "/slide/files/doc". No separator is inserted, so subpath must supply its
		// own leading slash or be empty.
		return webdavConnection.getProperties(this.rootpath + subpath, 0, properties);
	}

	private Enumeration getProperties(Vector properties) throws URIException, IOException, ForbiddenAccessException {
		// Queries the selected path itself; getSkin calls the two-argument form when it needs the
		// parent of a document.
		return this.getProperties(this.path, properties);
	}

}
