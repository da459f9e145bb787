package org.selnetia.cocoon.generators;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.avalon.framework.parameters.Parameters;
import org.apache.cocoon.ProcessingException;
import org.apache.cocoon.environment.SourceResolver;
import org.apache.cocoon.generation.Generator;
import org.apache.cocoon.generation.ServiceableGenerator;
import org.apache.log4j.Logger;
import org.apache.webdav.lib.BaseProperty;
import org.apache.webdav.lib.methods.XMLResponseMethodBase;
import org.selnetia.exceptions.ExtractMetadataException;
import org.selnetia.utils.ParseRequiredMetaData;
import org.selnetia.utils.RequiredMetaData;
import org.selnetia.utils.WebdavConnection;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Generator that emits an MD:response element carrying directory and seldoc, with one MD:metadatas
 * child for each space in the PROPFIND result whose selnetia-type is "space" and which has metadata.
 */
public class MetadataGenerator extends ServiceableGenerator implements Generator {
	protected long refreshDelay;
	protected static final String URI = "http://esup-portail.org/selnetia";
	protected static final String ROOT_NODE_NAME = "response";
	protected static final String PREFIX = "MD";
	protected static final String MDNAME = "SELNETIA:document-selnetia-metadata";
	protected static final String INJACTYPE = "SELNETIA:selnetia-type";
	protected String type;
	protected String metadata;

	/**
	 * Logs under the MetadataGenerator category.
	 */
	static Logger logger = Logger.getLogger(MetadataGenerator.class);
	private WebdavConnection webdavConnection;
	private String directory;
	private String webdavpath;

	// objet selectionner
	// cad document
	private String seldoc;

	// prof de l'arbo a sortir
	private int depth = 1;

	private String mdname;
	private String login;
	private String password;
	private Vector mdVector;

	/**
	 * Specify <code>src</code> attribute pointing to a WebDAV
	 * resource whom metadatas to be XMLized.
	 * @param resolver a <code>SourceResolver</code> value
	 * @param objectModel a <code>Map</code> value
	 * @param src a <code>String</code> value
	 * @param par a <code>Parameters</code> value
	 * @exception ProcessingException if an error occurs
	 * @exception SAXException if an error occurs
	 * @exception IOException if an error occurs
	 */

	public void setup(
		SourceResolver resolver,
		Map objectModel,
		String src,
		Parameters par)
		throws ProcessingException, SAXException, IOException {
		if (src == null) {
			throw new ProcessingException(
				"No src attribute pointing to a Webdav resource "
					+ "whom metadatas to be XMLized specified.");
		}
		super.setup(resolver, objectModel, src, par);

		// traitement src
		// s'assure qu'il n'y a pas de "/" à la fin
		if (src.lastIndexOf('/') == src.length() - 1) {
			src = src.substring(0, (src.length() - 1));
		}

		logger.debug("directory : " + directory);
		seldoc = "";
		directory = "";

		this.webdavpath = src;
		this.webdavConnection = new WebdavConnection(objectModel);
		this.mdVector = new Vector();

		// traitement profondeur de l'arbo webdav
		String SD = par.getParameter("depth", "infinity");
		// Any other depth value keeps the current field value, which is 1 on a fresh instance.
		if (SD.equals("infinity"))
			this.depth = Integer.MAX_VALUE;
		else if (SD.equals("0"))
			this.depth = 0;
		else if (SD.equals("1"))
			this.depth = 1;

		// MD à générer
		this.mdname =
			par.getParameter(
				"mdname",
				"SELNETIA:selnetia-type SELNETIA:document-selnetia-metadata");

		// Order matters: parseProps reads element 0 as the type name and element 1 as the metadata
		// name, so mdname needs at least two names, type first.
		StringTokenizer ST = new StringTokenizer(this.mdname, " ");
		while (ST.hasMoreTokens())
			this.mdVector.add(ST.nextToken());

		logger.debug("DEPTH : " + depth);

		// Traitement login
		try {
			this.login = par.getParameter("login");
			this.password = par.getParameter("password");
		} catch (Exception e) {
			this.login = null;
			this.password = null;
		}
		// A failed connection is only logged; setup goes on and the PROPFIND below fails in turn.
		try {
			this.connect(webdavpath);
			logger.debug(
				"MetadataGenerator::setup : connection ressource : "
					+ this.webdavpath
					+ " okay");
		} catch (Exception e) {
			logger.error(
				"MetadataGenerator::setup : Can't establish webdav connection : "
					+ this.webdavpath
					+ "\nCheck either"
					+ " URI is incorrect or login/password error.\n"
					+ e.getMessage());
		}

		// On va "toggler"
		// si path est un espace -> collection SELNETIA:space
		// seldoc contient ce qu'il faut

		// si path est un document -> collection SELNETIA:document
		// MD associé dans MD,
		// contenu désigné par seldoc
		try {
			Vector vprops = new Vector();
			vprops.add("D:resourcetype");

			// Root rule: from "/slide/", else from "/files", else the path of the URL.
			int index = webdavpath.indexOf("/slide/");
			// sinon chemin en /files
			if (index == -1)
				index = webdavpath.indexOf("/files");
			if (index == -1)
				index = webdavpath.indexOf('/', webdavpath.indexOf("//") + 2);

			String rootpath = webdavpath.substring(index);

			// Depth 0, so only the resource itself. Keys are the unprefixed property names and
			// values are URL-decoded.
			Enumeration properties =
				this.webdavConnection.getProperties(rootpath, 0);

			HashMap map = new HashMap();
			while (properties.hasMoreElements()) {
				BaseProperty prop = (BaseProperty) properties.nextElement();
				map.put(
					prop.getLocalName(),
					java.net.URLDecoder.decode(prop.getPropertyAsString()));
				logger.debug(
					"-----ENUM PROPS------->name :"
						+ prop.getName()
						+ "\tvalue : "
						+ prop.getPropertyAsString());
			}
			String type = (String) map.get("selnetia-type");
			String rootdoc = (String) map.get("root-doc-name");
			// A space keeps webdavpath and takes seldoc from root-doc-name ("" when absent), with
			// directory set to the last segment of src.
			if (type != null) {
				// dans le cas d'un espace -> vérifier le RootDocName
				if (type.equals("space")) {
					if (rootdoc != null)
						// donc on a un document
						this.seldoc = rootdoc;

					// le directory est le nom de l'espace
					this.directory =
						src.substring(src.lastIndexOf('/') + 1);

					logger.debug(
						"MetadataGenerator::setup :\n\t path is of a space with root-doc-name="
							+ this.seldoc);
					// dans le cas d'un document,
					// attention à ne pas envoyer le pathTranslated
					// (le nom du document) comme webdav-path
				} else {

					// A document is split into its parent and its own name, e.g. ".../s1/doc.html"
					// gives seldoc "doc.html", webdavpath ".../s1" and directory "s1".
					this.seldoc =
						this.webdavpath.substring(
							this.webdavpath.lastIndexOf('/') + 1);

					this.webdavpath =
						this.webdavpath.substring(
							0,
							this.webdavpath.lastIndexOf('/'));

					// le path est le seldoc concaténé au directory
					this.directory =
						this.webdavpath.substring(
							this.webdavpath.lastIndexOf('/') + 1);

					// Reconnects so later requests target the parent collection, not the document.
					this.connect(this.webdavpath);

					logger.debug(
						"MetadataGenerator::setup :\n\t path of a document("
							+ this.seldoc
							+ ")\n"
							+ "webdavpath="
							+ this.webdavpath);
				}
			} else {
				logger.error(
					"Error accessing to " + rootpath + "\n" + map.toString());
				// This exception is caught just below and only logged, so generate still runs.
				throw new ProcessingException(
					"path is not of selnetia type"
						+ " or you don't have permission for this access");
			}
			logger.debug(
				"MetadataGenerator::setup : connection ressource : "
					+ this.webdavpath
					+ " okay");
		} catch (Exception e) {
			logger.error(
				"MetadataGenerator::setup : error toggling space/doc "
					+ e.getClass()
					+ e.getMessage()
					+ "\n"
					+ "INFOS : webdavpath="
					+ this.webdavpath
					+ "\tseldoc="
					+ this.seldoc);
		}

	} // setup

	/**
	 * Overriden.
	 * @exception IOException if an error occurs
	 * @exception SAXException if an error occurs
	 * @exception ProcessingException if an error occurs
	 */
	public void generate()
		throws IOException, SAXException, ProcessingException {

		// Errors are logged with a condensed stack trace and rethrown.
		try {
			contentHandler.startDocument();
			contentHandler.startPrefixMapping(PREFIX, URI);
			AttributesImpl attributes = new AttributesImpl();
			attributes.addAttribute(
				"",
				"directory",
				"directory",
				"CDATA",
				directory);
			attributes.addAttribute("", "seldoc", "seldoc", "CDATA", seldoc);
			super.contentHandler.startElement(
				URI,
				ROOT_NODE_NAME,
				PREFIX + ":" + ROOT_NODE_NAME,
				attributes);
			this.buildResponse();
			super.contentHandler.endElement(
				URI,
				ROOT_NODE_NAME,
				PREFIX + ":" + ROOT_NODE_NAME);
			contentHandler.endPrefixMapping(PREFIX);
			contentHandler.endDocument();
		} catch (Exception e) {
			StackTraceElement tab[] = e.getStackTrace();
			String ST = "";
			for (int i = 0; i < tab.length; i++) {
				ST = ST + "\n" + tab[i].getFileName() + " l" + tab[i].getLineNumber() + " : " + tab[i].getClassName() + "\t" + tab[i].getMethodName();
			}
			ST = ST + "\n\nCause :" + e.getCause();

			logger.error(
				"MetadataGenerator::generate : Soucis\n" + e.getMessage() + ST);
			throw new ProcessingException(e);
		}
		logger.debug(
			"MetadataGenerator::generate : query on resource "
				+ this.webdavpath
				+ " ok.");
	} // generate

	public void connect(String connexionString) throws Exception {
		logger.info(
			"MetadataGenerator::connect try to connect webdavpath : "
				+ this.webdavpath
				+ "\nlogin : "
				+ this.login);

		try {
			if (login != null && password != null)
				this.webdavConnection.connect(
					connexionString,
					this.login,
					this.password);
			else
				this.webdavConnection.connect(connexionString);
		} // try
		catch (Exception ex) {
			logger.error(
				"error connecting to webdav resource : "
					+ connexionString
					+ "\ncause : "
					+ ex.getCause());
			throw ex;
		} // catch

		logger.info("MetadataGenerator::connect ---> OK");
	}

	void buildResponse() {
		logger.info("MetadataGenerator::buildResponse");

		Enumeration md = null;

		try {
			// If this fails md stays null, and the loop below ends at once in its catch.
			md = this.webdavConnection.getResponses(webdavpath, depth, mdVector);
			logger.info("MetadataGenerator::buildResponse propfindMethod ok");

		} catch (Exception e) {
			logger.error(
				"MetadataGenerator::buildResponse : propfindMethod error:\n"
					+ "path: "
					+ this.webdavpath
					+ "\n"
					+ e.getMessage());
		} //propfind

		try {
			int i = 0;
			logger.debug(
				"MetadataGenerator::buildResponse : PropFind methode ok");

			while (md.hasMoreElements()) {
				Object respElement = md.nextElement();
				logger.debug(
					"class resp_element " + i + " : " + respElement.getClass());

				// Every element must be a Response; any other class ends the loop through the
				// catch.
				XMLResponseMethodBase.Response resp =
					(XMLResponseMethodBase.Response) respElement;
				addSpaceMD(resp);
				i++;

			} // enumeration md

			logger.info(
				"MetadataGenerator::buildResponse parsing elements("
					+ i
					+ " elements) ok");

		} catch (Exception e) {
			logger.error(
				"MetadataGenerator::buildResponse : parsing MD error\n"
					+ " webdavpath :"
					+ this.webdavpath
					+ "\n"
					+ e.getMessage());
		} // catch response
	} // responseMD

	private void addSpaceMD(XMLResponseMethodBase.Response resp) {
		logger.debug("MetadataGenerator::addSpaceMD");

		String nodeName = "metadatas";
		AttributesImpl attributes = new AttributesImpl();
		String tagname = "", mapname = "", value = "";

		String href = "";

		// on ne continue que si cet element a des proprietes
		Enumeration properties = resp.getProperties();
		// Responses without properties produce nothing.
		if (!properties.hasMoreElements())
			return;
		this.parseProps(resp);

		// on ne continue que si c'est un espace avec des metadonnees
		if (type == null || !type.equals("space") || metadata == null || metadata.equals(""))
			return;

		try {
			href = resp.getHref();
			// encname keeps the last href segment as sent and name holds its UTF-8 decoded form:
			// "Mon%20espace" gives "Mon espace".
			value = href.endsWith("/") ? href.substring(0, href.length() - 1) : href;
			value = value.substring(value.lastIndexOf("/") + 1);
			attributes.addAttribute("", "encname", "encname", "CDATA", value);
			value = URLDecoder.decode(value, "UTF-8");
			attributes.addAttribute("", "name", "name", "CDATA", value);
			attributes.addAttribute("", "href", "href", "CDATA", href);
		} catch (Exception e) {
			logger.error(
				"attributes.addAttribute(\"\",\"name\", \"name\", \"CDATA\", "
					+ value
					+ ")\n"
					+ e.getMessage());
		}

		try {
			// parseProps keeps the raw text, so decoding happens here before the required fields
			// are parsed.
			value = URLDecoder.decode(metadata, "UTF-8");
			logger.debug(
				"adding " + mdname + " in metadata elementfor " + href);

			// on insere maintenant l'element
			super.contentHandler.startElement(
				URI,
				nodeName,
				PREFIX + ":" + nodeName,
				attributes);

			// on insere en bonus les champ requis d'ESUP Portail
			parseMD(value);

			super.contentHandler.endElement(
				URI,
				nodeName,
				PREFIX + ":" + nodeName);

		} catch (Exception se) {
			logger.error(
				"MetadataGenerator::addSpaceMD Erreur de parsing "
					+ "element : tagname : "
					+ tagname
					+ " mapname : "
					+ mapname
					+ value
					+ "\n"
					+ se.getMessage());
		} // catch

	} // addSpace

	/**
	 * uniquement type et metadata
	 * @param resp 
	 */
	protected void parseProps(XMLResponseMethodBase.Response resp) {
		// Any error, including fewer than two names in mdVector, is swallowed. type and metadata
		// stay null unless this response carries them.
		this.type = null;
		this.metadata = null;
		try {
			Enumeration properties = resp.getProperties();

			while (properties.hasMoreElements()) {
				BaseProperty prop = (BaseProperty) properties.nextElement();
				Element el = prop.getElement();

				String tagname = el.getNodeName();
				String value = "";
				// The first child's text, when present, replaces the string form of the property.
				value = prop.getPropertyAsString();
				if (el.hasChildNodes())
					value = el.getFirstChild().getNodeValue();

					String mapname =
						tagname.substring(tagname.indexOf(":") + 1);
					// Compares the local name with the part after ':' of each requested name, e.g.
					// "SELNETIA:selnetia-type" gives "selnetia-type".
					if (mapname.equals(
						mdVector
							.elementAt(0)
							.toString()
							.substring(
								mdVector.elementAt(0).toString().indexOf(":")
									+ 1))) {
						this.type = value;
					} else if (
						mapname.equals(
							mdVector
								.elementAt(1)
								.toString()
								.substring(
									mdVector
										.elementAt(1)
										.toString()
										.indexOf(":")
										+ 1))) {
						this.metadata = value;
					}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * insere les MD ESUP Portail
	 * @param metas 
	 */
	protected void parseMD(String metas) {
		// Writes one MD:metadata element without attributes for each required entry with a
		// non-null name, its text being that name; null metas writes nothing.
		String nodeName = "metadata";

		try {
			// parsing des metadonnees ESUP
			if (metas != null) {
				ParseRequiredMetaData parser =
					new ParseRequiredMetaData(metas);
				ArrayList required = parser.getMetadataListEdition();

				// récupération des metadonnées ESUP Portail
				AttributesImpl attributes = new AttributesImpl();
				// PAS d'attributes

				for (int i = 0; i < required.size(); ++i) {
					RequiredMetaData reqMD =
						(RequiredMetaData) required.get(i);
					String name = reqMD.getName();

					if (name != null) {
						super.contentHandler.startElement(
							URI,
							nodeName,
							PREFIX + ":" + nodeName,
							attributes);
						super.contentHandler.characters(
							name.toCharArray(),
							0,
							name.length());
						super.contentHandler.endElement(
							URI,
							nodeName,
							PREFIX + ":" + nodeName);
					}
				} // for
			} // if
		} // try
		catch (ExtractMetadataException ee) {
			logger.error(
				"unable to extract metadatas : " + ee.getLocalizedMessage());
		} catch (SAXException se) {
			logger.error(
				"unable to write result document :"
					+ se.getLocalizedMessage());
		}
	}

} // MetadataGenerator
