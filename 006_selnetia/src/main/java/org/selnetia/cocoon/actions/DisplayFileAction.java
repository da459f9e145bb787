/*
 * Cocoon action that decides which file the sitemap should render for a WebDAV document or space.
 * act reads the sitemap parameters, derives rootpath from webdav-path, shortens path, builds the
 * list of property names to fetch and connects. buildResponse then runs a depth-0 PROPFIND, and
 * parseProperty stores the type, root doc name and root file name in fields. From those and the
 * publication check in CheckDocPublished, it puts file, filepath and sometimes root-doc into the
 * returned map. Instance fields carry this state between the calls, so connect must succeed before
 * any lookup.
 */
package org.selnetia.cocoon.actions;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.avalon.framework.parameters.ParameterException;
import org.apache.avalon.framework.parameters.Parameters;
import org.apache.cocoon.environment.Redirector;
import org.apache.cocoon.environment.SourceResolver;
import org.apache.commons.httpclient.URIException;
import org.apache.log4j.Logger;
import org.apache.webdav.lib.BaseProperty;
import org.apache.webdav.lib.Property;
import org.selnetia.utils.DateChecker;
import org.selnetia.utils.ForbiddenAccessException;
import org.selnetia.utils.WebdavConnection;
import org.w3c.dom.Element;

public class DisplayFileAction extends SelnetiaAction {

    static Logger logger = Logger.getLogger(DisplayFileAction.class);
    private WebdavConnection webdavConnection;
    private String path;
    private String file;
    private String rootpath;
    private String login;
    private String password;
    /**
     * Filled by parseProperty when a returned property's local name matches the first, second or
     * third entry of mdVector.
     */
    private String selnetiaType = null;
    private String rootdocname = null;
    private String rootfilename = null;
    /**
     * Set from the nocheck parameter; when true, CheckDocPublished skips the WebDAV lookup and
     * reports every document as published.
     */
    private boolean noCheck = false;
    private Vector mdVector;
	
    public Map act(
	Redirector redirector,
	SourceResolver resolver,
	Map objectModel,
	String src,
	Parameters params)
	throws ForbiddenAccessException, Exception {
	
	Map sitemapParams = new HashMap();
	// The order matters: parseProperty reads entries 0, 1 and 2 as selnetia type, root doc name and
	// root file name. reqparams must name at least three properties in that order.
	mdVector = new Vector();
	webdavConnection = new WebdavConnection(objectModel);

	try {
	    webdavpath = params.getParameter("webdav-path");
	    // rootpath est le chemin de la webdav a partir du "/slide/"  OU du "/files"
	    int index = webdavpath.indexOf("/slide/");
	    if (index == -1) {
		index = webdavpath.indexOf("/files");
	    }
	    // sinon le chemin de l'URL
	    if (index == -1) {
		// Neither marker found: start at the first slash after the scheme's double slash, so the
		// host is dropped and only the URL path remains.
		index = webdavpath.indexOf('/', webdavpath.indexOf("//") + 2);
	    }
	    // With a marker, rootpath starts at it, so a webdav-path ending in /slide/files/site gives
	    // /slide/files/site.
	    rootpath = webdavpath.substring(index);
	    path = params.getParameter("path");
	    // A lone slash becomes empty so later joins such as path + "/" + name do not produce a
	    // double slash.
	    if (path.equals("/")) {
		path = "";
	    }
	    //utilise le WebdavUri et enleve du chemin du document, les 
	    //elements du chemin de la webdav.
	    path = checkRootInPath(path);
	    file = params.getParameter("file");
	    try {
		String reqparams = params.getParameter("reqparams");
		logger.debug("reqparams: " + reqparams);
		// Names are separated by spaces; an empty value and a missing parameter both fall back to
		// the three default names in the order parseProperty expects.
		if (!reqparams.equals("")) {
		    StringTokenizer ST = new StringTokenizer(reqparams, " ");
		    while (ST.hasMoreTokens()) {
			mdVector.add(ST.nextToken());
		    }
		} else {
		    logger.debug("reqparams: vide");
		    mdVector.add("D:selnetia-type");
		    mdVector.add("D:root-doc-name");
		    mdVector.add("D:root-file-name");
		}
	    } catch (ParameterException pe) {
		logger.debug("reqparams: null");
		mdVector.add("D:selnetia-type");
		mdVector.add("D:root-doc-name");
		mdVector.add("D:root-file-name");
	    }

	    try {
		// If either parameter is missing, both become null and connect makes an anonymous
		// connection.
		login = params.getParameter("login");
		password = params.getParameter("password");
	    } catch (Exception e) {
		login = null;
		password = null;
	    } // Cas de connexion anonyme

	    try { 
		String nocheckStr = params.getParameter("nocheck") ;
		logger.debug("nocheck :[" + nocheckStr + "]");
		// Only the exact string true turns the checks off; any other value or a missing parameter
		// leaves publication checks on.
		noCheck = (nocheckStr.equals("true")); 
	    }  catch (Exception e) { 
		noCheck = false; 
	    }

	    logger.debug("DisplayFileAction::Act params : "
			 + "\t-path : " + path + "\t-file : " + file);
	    if (webdavpath != null) {
		logger.debug("connecting to webdav-path : " + webdavpath);
		connect(webdavpath);
		logger.debug("DisplayFileAction::Act : connection ressource : "
			     + webdavpath + " okay");
		// sauve l'erreur : pas de webdavpath ou authentification echoue
	    } else {
		String msg = "DisplayFileAction::act : pas de chemin passé en argument."
		    + "\n parma manquant : webdav-path";
		logger.error(msg);
		throw new Exception(msg);
	    }
	} catch (Exception e) {
	    // Any failure in reading parameters or in connect is wrapped here, with the original
	    // exception kept as the cause.
	    throw new Exception(
				"DisplayFileAction::act : problème de paramètres."
				+ "\n webdavpath :" + webdavpath
				+ "\nlogin: " + login, e);
	}

	// Runs only after a successful connect, since its PROPFIND requests go through
	// webdavConnection.
	buildResponse(sitemapParams);
	
	logger.debug("DisplayFileAction::Act : "
		     + "connection ressource : " + webdavpath + " ok");
	logger.debug("return value :" + sitemapParams);
	// A null return tells Cocoon the action failed, so the sitemap skips the statements nested in
	// it.
	return (sitemapParams.isEmpty() ? null : sitemapParams);
    }

    /**
     * Matches one property against the first three requested names by local name, ignoring
     * namespace prefixes. The value is the first child node's value, or empty for an element
     * without children.
     */
    void parseProperty(Property prop) {
	
	Element el = prop.getElement();
	String tagname = el.getNodeName();
	// value default value is an empty String
	String value = "";
	if (el.hasChildNodes()) {
	    value = el.getFirstChild().getNodeValue();
	}
	String mapname = tagname.substring(tagname.indexOf(":") + 1);
	if (mapname.equals(((String) mdVector.elementAt(0)).substring(((String) mdVector.elementAt(0)).indexOf(":") + 1))) {
	    selnetiaType = value;
        }
	if (mapname.equals(((String) mdVector.elementAt(1)).substring(((String) mdVector.elementAt(1)).indexOf(":") + 1))) {
	    rootdocname = value;
        }
	if (mapname.equals(((String) mdVector.elementAt(2)).substring(((String) mdVector.elementAt(2)).indexOf(":") + 1))) {
	    rootfilename = value;
        }
	logger.debug("tagname : " + tagname + " mapname : " + mapname + " value : " + value);
    }
    

    public void buildResponse(Map sitemapParams) throws Exception, ForbiddenAccessException {

	// One depth-0 PROPFIND on rootpath + path, asking for every name in mdVector.
	Enumeration md = getProperty(path, mdVector);
	logger.debug("DisplayFileAction::buildResponse : PropFind methode ok");
	logger.debug("enum 1 count:" + md.toString());
	try {
	    int i = 0;
	    while (md.hasMoreElements()) {
		Object resp_element = md.nextElement();
		logger.debug("class resp_element : " + resp_element.getClass() + " resp_element.toString : " + resp_element.toString());

		BaseProperty prop = (BaseProperty) resp_element;
		logger.debug("property : " + prop.getName());
		logger.debug("--> : " + prop);
		this.parseProperty(prop);
		logger.debug("parseProperty ok");
		i++;
	    }
	    logger.debug("DisplayFileAction::buildresponse: selnetiaType : " + selnetiaType
			 + "\nrootdocname :" + rootdocname
			 + "\nrootfilename :" + rootfilename);

	    // Sortie
	    // si l'injactype est space et qu'il y a une root-doc-name, il faut prendre le root-file-name de la root-doc
	    // si l'injactype est space et qu'il n'y a pas de root-doc-name, la file est vide
	    // si l'injactype est document, on prend le nom du fichier passé en argument
	    // si le fichier n'est pas défini, on vérifie qu'il y a un root-file-name dans le doc
	    // si pas de root-file-name on prend le nom du document comme nom de fichier
	    if (selnetiaType.equals("space")) {
		if (rootdocname.equals("")) {
		    sitemapParams.put("file", "void.xml");
		    sitemapParams.put("filepath", "");
		} else if (CheckDocPublished(rootdocname)) {
		    // The root doc is a child of path. With path /a and root doc intro, filepath is
		    // /a/intro and root-doc is /intro, and fetchRootFileName overwrites rootfilename from
		    // that document.
		    fetchRootFileName(path + "/" + rootdocname);
		    sitemapParams.put("file", rootfilename);
		    sitemapParams.put("filepath", path + "/" + rootdocname);
		    sitemapParams.put("root-doc", "/" + rootdocname);
		} else {
		    sitemapParams.put("file", "error-unpublished-doc.xml");
		    sitemapParams.put("filepath", "");
		}
	    } else if (selnetiaType.equals("document")) {
		// An empty name makes CheckDocPublished test the resource at path itself.
		if (CheckDocPublished("")) {
		    // An explicit file parameter wins; otherwise the document's own root-file-name, or its
		    // last path segment, is used.
		    if (file != null && !file.equals("")) {
			sitemapParams.put("file", file);
			sitemapParams.put("filepath", path);
		    } else {
			fetchRootFileName(path);
			sitemapParams.put("file", rootfilename);
			sitemapParams.put("filepath", path);
		    }
		} else {
		    sitemapParams.put("file", "error-unpublished-doc.xml");
		    sitemapParams.put("filepath", "");
		}
	    }
            
	    // If selnetiaType is neither space nor document, this fallback is used, so the map is never
	    // empty when this method returns normally.
	    if (sitemapParams.isEmpty()) {
		sitemapParams.put("file", "void.xml");
		sitemapParams.put("filepath", "");
	    }
		
	    logger.debug("DisplayFileAction::buildresponse: sitemapParams : " + sitemapParams);
	    logger.debug("nombre d'enum de premier niveau : " + i);
	} catch (ForbiddenAccessException fae) {
	    logger.error(fae);
	    throw fae;
	} catch (Exception e) {
	    String msg = "DisplayFileAction::buildResponse :"
		+ " impossible de retrouver les métadonnées."
		+ "\n webdavpath :" + webdavpath;
	    logger.error(msg + e);
	    throw new Exception(msg, e);
	}
    }
   
    /**
     * Requests only the third name of mdVector for docpath and lets parseProperty store it in
     * rootfilename. An empty value, or no property at all, falls back to setDefaultRootFileName.
     */
    private void fetchRootFileName(String docpath) throws URIException, IOException, ForbiddenAccessException {
	Vector rootv = new Vector();
	rootv.add(mdVector.elementAt(2));
	Enumeration md = getProperty(docpath, rootv);
	
	if (md.hasMoreElements()) {
	    BaseProperty prop = (BaseProperty)md.nextElement();
	    this.parseProperty(prop);
	    if (rootfilename.equals("")) {
		setDefaultRootFileName(docpath);
	    }
	    logger.debug("DisplayFileAction::fetchRootFileName: root-file-name(" + docpath + ") :" + rootfilename + "\nprop :" + prop);
	} else {
	    logger.debug("DisplayFileAction::fetchRootFileName: no root-file-name for doc :" + docpath + "\n--->  taking root-doc-name as file name.");
	    setDefaultRootFileName(docpath);
	}
    }
    
    /**
     * Takes the last path segment after dropping the first character: /a/intro gives a/intro,
     * lastIndexOf returns 1, so rootfilename is intro; /intro simply gives intro.
     */
    private void setDefaultRootFileName(String docpath) {
	int slash = docpath.substring(1).lastIndexOf("/");
	if (slash != -1) {
	    rootfilename = docpath.substring(1).substring(slash+1);
	} else {
	    rootfilename = docpath.substring(1);
	}
    }

    /**
     * Returns true at once when noCheck is set. Otherwise it reads all properties of the target at
     * depth 0 and requires document-state published and DateChecker.checkDate to accept the begin
     * and end dates, which stay empty strings when absent or blank.
     */
    private  boolean CheckDocPublished(String docname) {
	if ( noCheck ) return ( true );
	boolean result = true;
	boolean published = false;

	boolean checkdate = false;
	String begin = "";
	String end = "";

	try {
	    logger.debug("CheckDoc : " + rootpath + path + "/" + docname);
	    Enumeration md;
	    // The target is rootpath + path, plus /docname when a name is given.
	    if (docname.equals("")) {
		md = webdavConnection.getProperties(rootpath + path, 0);
	    } else {
		md = webdavConnection.getProperties(rootpath + path + "/" + docname, 0);
	    }
	    while(md.hasMoreElements()) {
		BaseProperty prop = (BaseProperty)md.nextElement();
		Element el = prop.getElement();
		String tagname = el.getNodeName();
		// value default value is an empty String
		String value = "";
		if (el.hasChildNodes()) {
		    value = el.getFirstChild().getNodeValue();
		}
		String mapname = tagname.substring(tagname.indexOf(":") + 1);
		if (mapname.equals("document-state")) {
		    published = value.equals("published");
		    logger.debug("document-state : " + value);
		}
		if (mapname.equals("publication-date-begin")) {
		    if (!value.equals("")) begin = value;
		    logger.debug("publication-date-begin : " + value);
		}
		if (mapname.equals("publication-date-end")) {
		    if (!value.equals("")) end = value;
		    logger.debug("publication-date-end : " + value);
		}
	    }
		checkdate = DateChecker.checkDate(begin, end);
		result = published && checkdate;
	} catch(Exception ex) {
	    result = false;
	}
	return result;
    }


    /**
     * Authenticates only when both login and password are non-null; the exception is logged and
     * rethrown so act can wrap it.
     */
    public void connect(String connexionString) throws Exception {
	logger.debug("ConnexionString : " + connexionString);
	try {
	    if (this.login != null && this.password != null) {
		webdavConnection.connect(connexionString, login, password);
	    } else {
		webdavConnection.connect(connexionString);
	    }
	} catch (Exception ex) {
	    logger.error("error connecting to webdav resource : " 
			 + connexionString + "\ncause : " + ex.getCause());
	    throw ex;
	}
	logger.debug("Connect : end");
    }

  
    /**
     * Targets rootpath itself by passing an empty subpath.
     */
    private Enumeration getProperty(Vector properties) throws URIException, IOException, ForbiddenAccessException {
	return getProperty("", properties);
    }

  
    /**
     * Resolves subpath against rootpath and asks webdavConnection for only the listed properties
     * at depth 0.
     */
    private Enumeration getProperty(String subpath, Vector properties) throws URIException, IOException, ForbiddenAccessException {
	if (logger.isDebugEnabled()) {
	    logger.debug("properties :" + properties);
	    logger.debug("PROPFIND webdavpath :" + webdavpath);
	    logger.debug("PROPFIND path :" + subpath);
	    logger.debug("PROPFIND rootpath :" + rootpath);
	    logger.debug("PROPFIND propfindpath :" + rootpath + subpath);
	}
	String propfindpath = rootpath + subpath;
	return webdavConnection.getProperties(propfindpath, 0, properties);
    }
}
