package org.selnetia.cocoon.readers;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.avalon.framework.parameters.ParameterException;
import org.apache.avalon.framework.parameters.Parameterizable;
import org.apache.avalon.framework.parameters.Parameters;
import org.apache.cocoon.ProcessingException;
import org.apache.cocoon.caching.CacheableProcessingComponent;
import org.apache.cocoon.components.source.SourceUtil;
import org.apache.cocoon.environment.ObjectModelHelper;
import org.apache.cocoon.environment.Request;
import org.apache.cocoon.environment.Response;
import org.apache.cocoon.environment.SourceResolver;
import org.apache.cocoon.environment.http.HttpResponse;
import org.apache.cocoon.reading.AbstractReader;
import org.apache.cocoon.util.ByteRange;
import org.apache.excalibur.source.Source;
import org.apache.excalibur.source.SourceException;
import org.apache.excalibur.source.SourceValidity;
import org.apache.log4j.Logger;
import org.selnetia.utils.WebdavConnection;
import org.xml.sax.SAXException;

/**
 * Copies the content of a resource from the webdav server.
 */
public class WebdavReader extends AbstractReader implements CacheableProcessingComponent, Parameterizable {
    /**
     * Shared by every reader instance. It is keyed by request URI and holds the resolved source
     * URI, and generate fills it when quick testing is off. Synchronized, as requests share it.
     */
    private static final Map documents = Collections.synchronizedMap(new HashMap());
    /**
	 * The Source.
	 */
    protected Source inputSource;
    /** 
     * The input stream we are reading from. 
     */
    protected InputStream inputStream;
    /** 
     * Are we performing quick checks?
     */
    protected boolean quickTest;
    /** 
     * Do we support byte ranges?
     */
    protected boolean byteRanges;
    /** 
     * Object model output message object. 
     */
    protected Response response;
    protected Request request;
    /** 
     * How long should the browser cache it. 
     */
    protected long expires;
    /** 
     * How big should our buffer be? 
     */
    protected int bufferSize;
    // configuration settings.
    protected long configuredExpires;
    protected boolean configuredQuickTest;
    protected int configuredBufferSize;
    protected boolean configuredByteRanges;
    /**
	 * The delay before which we recheck the source for modification.
	 */
    protected long refreshDelay;

    /**
	 * Webdav connection
	 * to use webdav connection and get the requested document.
	 */
    private WebdavConnection webdavConnection;

    private String login=null;
    private String password=null;
    private String webdavpath;

    /**
     * log4j logger, separate from the Avalon logger that processStream reaches through
     * getLogger().
     */
    static Logger logger = Logger.getLogger(WebdavReader.class);
    
    /**
     * Set the <code>Parameters</code> for this object. The refreshDelay 
     * parameter is not settable.
     */
    public void parameterize(final Parameters parameters)
	throws ParameterException
    {
	 // get configuration settings.
        configuredExpires = parameters.getParameterAsLong("expires", -1);
        configuredQuickTest = 
            parameters.getParameterAsBoolean("quick-modified-test", false);
        // These are sitemap-level defaults, and setup lets per-request parameters override each
        // one.
        configuredBufferSize = parameters.getParameterAsInteger("buffer-size", 
                                                                8192);
        configuredByteRanges = parameters.getParameterAsBoolean("byte-ranges", 
                                                                true);   
    }

    /**
     * Reads the document from the webdav server and copies it
     * to the output stream.
     */
    public void generate() throws IOException, SAXException, ProcessingException {
	// setup must have run first, because it sets webdavpath and webdavConnection.
	logger.info("WebdavReader::generate : "+webdavpath);

	// keep only the part of the path starting at /slide/ or /files
	int index=webdavpath.indexOf("/slide/");
	if (index==-1)
	    index=webdavpath.indexOf("/files");
	// neither marker: the path of the URL
	if (index==-1)
	    index=webdavpath.indexOf('/', webdavpath.indexOf("//") + 2);
	
	String path=webdavpath.substring(index,webdavpath.length());
	InputStream davin = webdavConnection.getMethodData(path);

	// A null stream is logged and fails the request.
	if (davin!=null)
	    {
		inputStream = new BufferedInputStream(davin);
		
		try {
		    // This path always sends the whole body with Accept-Ranges none, and the byteRanges
		    // setting is not consulted.
		    processStream2();
		} finally {
		    // Closing in finally releases the webdav stream even when writing to the output fails.
		    if (this.inputStream != null) this.inputStream.close();
		}
		if (!this.quickTest) {
		    // This is reached only after a complete copy, because an exception from processStream2
		    // skips it.
		    documents.put(this.request.getRequestURI(), this.inputSource.getURI());
		}
		logger.debug("WebdavReader::generate : end");
	    }
	else
	    {
		logger.error("WebdavReader::generate : no stream for "+webdavpath);		
		throw new ProcessingException("WebdavReader::generate : no stream for "+webdavpath);
	    }
    }

    /**
     * Generate the unique key.
     * This key must be unique inside the space of this component.
     *
     * @return The unique key.
     */
    public Serializable getKey() {
	// Adding the login keeps the same path read by different users in separate cache entries. The
	// two parts stay apart in a list, so no other path and login gives the same key.
	if (login!=null)
	    return (Serializable) Arrays.asList(new String[] {this.webdavpath, login});
	else
	    return this.webdavpath;
    }

    /**
     * Generate the validity object.
     *
     * @return The validity object.
     */
    public SourceValidity getValidity() {
	// Validity comes from the source resolved in setup, not from the webdav server.
	return this.inputSource.getValidity();
    }

    /* (non-Javadoc)
     * @see org.apache.cocoon.reading.AbstractReader#setup(org.apache.cocoon.environment.SourceResolver, java.util.Map, java.lang.String, org.apache.avalon.framework.parameters.Parameters)
     */
    public void setup(SourceResolver resolver, Map objectModel, String src, Parameters par)
	throws ProcessingException, SAXException, IOException 
    {

	// The superclass setup runs first, and request and response must be set before generate writes
	// headers.
	super.setup(resolver, objectModel, src, par);
	this.request = ObjectModelHelper.getRequest(objectModel);
	this.response = ObjectModelHelper.getResponse(objectModel);
	
	// Each value falls back to the one read in parameterize.
	this.expires = par.getParameterAsLong("expires", this.configuredExpires);
	this.bufferSize = par.getParameterAsInteger("buffer-size", this.configuredBufferSize);
	this.byteRanges = par.getParameterAsBoolean("byte-ranges", this.configuredByteRanges);
	this.quickTest = par.getParameterAsBoolean("quick-modified-test", this.configuredQuickTest);
	
	try {
	    this.inputSource = resolver.resolveURI(src);
	} catch(SourceException se) {
	    throw SourceUtil.handle("Error during resolving of '" + src + "'.", se);
	}

	if(src==null)
	    throw new ProcessingException("No src attribute pointing to a Webdav resource whom metadas to be XMLized specified.");
	else
	    {
		// Used only for the debug message below.
		String resource=src.substring(src.lastIndexOf('/')+1);

		logger.debug("\n\n WebdavReader : resource : "+resource+"\n\n");
		
		this.webdavpath=src;
		
		// A new connection is made on every setup, which replaces any connection from an earlier
		// request.
		webdavConnection = new WebdavConnection(objectModel);

		// get login and password
		try {
		    // If either parameter is missing, both are cleared and connect falls back to the call
		    // without credentials.
		    login=par.getParameter("login");
		    password=par.getParameter("password");
		} catch (Exception e) {		
		    login=null;
		    password=null;
		}
		
		try {

		    logger.debug("WebdavReader::setup webdavpath : "+webdavpath);
		    // Connection failures are logged and fail the request.
		    connect(webdavpath);
		    logger.debug("WebdavReader::setup : connection ressource : "+webdavpath+ " okay");
		    
		} catch (Exception e) {
		    logger.error("WebdavReader::setup : Can't connect to webdav source : "+webdavpath+
				 "\nCheck either URI is incorrect or login/password error.\n"+e.getMessage());
		    throw new ProcessingException("WebdavReader::setup : Can't connect to webdav source : "+webdavpath, e);
		}
	    }

    }

    public void connect(String connexionString) throws Exception {
	try {
	    // Credentials are used only when both are non-null.
	    if (login!=null && password!=null)
		webdavConnection.connect (connexionString, login, password);
	    else
		webdavConnection.connect (connexionString);
	    
	    
	} catch (Exception ex) {
	    logger.error("error connecting to webdav resource : "+connexionString+"\ncause : "+ex.getCause());
	    // Rethrown after logging, and setup passes it on.
	    throw ex;
	}
    }

    /**
     * Releases the source resolved in setup.
     */
    public void recycle() {
	if (this.inputSource != null) {
	    this.resolver.release(this.inputSource);
	    this.inputSource = null;
	}
	super.recycle();
    }

    /**
     * Copies the whole stream in bufferSize chunks without setting Content-Length. The header must
     * be set before the first write, because headers set after the response is committed are
     * ignored.
     */
    protected void processStream2() throws IOException {
        final byte[] buffer = new byte[this.bufferSize];
        int length = -1;
        this.response.setHeader("Accept-Ranges", "none");
        // read returns -1 only at end of stream, and a zero-length read writes nothing.
        while ((length = this.inputStream.read(buffer)) > -1) {
            this.out.write(buffer, 0, length);
        }
        this.out.flush();
    }
    
    /*
     * This will parse the input stream for bytes specified
     * in the Range header if such appears. The byte range 
     * specification looks like this
     *
     * Range: bytes={range-spec}, {range-spec},...
     *
     * Where the range-spec looks like
     *
     * {digit}-{digit} or just {digit} or
     * -{digit} or {digit}- 
     * 
     */
    protected void processStream() throws IOException, ProcessingException {
	final byte[] buffer = new byte[this.bufferSize];
	int length = -1;
	String ranges = this.request.getHeader("Ranges");
	ByteRange byteRange;
	if (ranges != null && this.byteRanges  == true) {
	    try {
		// Drops the unit prefix, so "bytes=0-99" becomes "0-99".
		ranges = ranges.substring(ranges.indexOf('=') + 1);
		byteRange = new ByteRange(ranges);
	    } catch (NumberFormatException e) {
		byteRange = null;
		// The 416 status is set only for HttpResponse. byteRange stays null, so the full body is
		// still sent below.
		if (this.response instanceof HttpResponse) {
		    // requested range not satisfiable
		    ((HttpResponse)this.response).setStatus(416);
		    if (getLogger().isDebugEnabled()) {
			getLogger().debug("malformed byte range header [" + ranges + "]");
		    }
		}
	    }
	} else {
	    byteRange = null;
	}
	
	long contentLength = this.inputSource.getContentLength();
	if(byteRange != null) {
	    final String entityLength;
	    final String entityRange;
	    // A length of -1 means unknown and is reported as "*".
	    if(contentLength != -1) {
		entityLength = contentLength + "";
		// Clips the requested range to the bytes the entity actually has.
		final ByteRange realByteRange = byteRange.intersection(new ByteRange(0, contentLength));
		entityRange = realByteRange.toString();
	    } else {
		entityLength = "*";
		entityRange = byteRange.toString();
	    }

	    final String contentRangeResponseHeader = entityRange+ "/"+entityLength;
	    this.response.setHeader("Content-Range", contentRangeResponseHeader);
	    if(this.response instanceof HttpResponse) {
		// partial content
		((HttpResponse)this.response).setStatus(206);
	    }
	    this.response.setHeader("Accept-Ranges", "bytes");
	    // pos is an int, so it wraps once more than 2^31-1 bytes have been read.
	    int pos = 0;
	    while ((length = this.inputStream.read(buffer)) > -1) {
		// The buffer holds absolute bytes pos to posEnd inclusive. For example, pos 8192 with
		// length 8192 covers 8192..16383.
		final int posEnd = pos + length - 1;
		ByteRange sendRange = byteRange.intersection(new ByteRange(pos, posEnd));
		if(sendRange != null) {
		    // Converts the absolute start to a buffer index. For example, a start of 10000 with
		    // pos 8192 gives offset 1808.
		    final int offset = (int)sendRange.getStart() - pos;
		    this.out.write(buffer, offset, (int)sendRange.length());
		}
		pos += length;
	    }
	} else {
	    // Content-Length is sent only when the source knows its length.
	    if (contentLength != -1) {
		this.response.setHeader("Content-Length", contentLength + "");
	    }
	    
	    this.response.setHeader("Accept-Ranges", "none");
	    while ((length = this.inputStream.read(buffer)) > -1) {
		this.out.write(buffer, 0, length);
	    }
	}
	this.out.flush();
	
    }

}
