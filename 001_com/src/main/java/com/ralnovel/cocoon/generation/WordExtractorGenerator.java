/*
 * Extracts the plain text of a Word document with WordExtractor and emits all of it as the content
 * of a single pre element in the XHTML namespace. Before the text is sent, characters outside
 * XML's allowed ranges are replaced with spaces.
 */
package com.ralnovel.cocoon.generation;

import java.io.IOException;
import java.io.InputStream;

import org.apache.cocoon.ProcessingException;
import org.apache.cocoon.generation.FileGenerator;
import org.textmining.text.extraction.WordExtractor;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * The <code>WordExtractorGenerator</code> reads the text of Word documents
 * into an XHTML pre element.
 */
public class WordExtractorGenerator extends FileGenerator {
    
	private char[] c;

    /** Attributes reused for the emitted elements. */
    protected       AttributesImpl       atts    = new AttributesImpl();

    public static String CDATA = "CDATA";
    public static String XHTML_URI = "http://www.w3.org/1999/xhtml";
    public static String PRE = "pre";

    public void generate() throws IOException, SAXException, ProcessingException {
        contentHandler.startDocument();
        atts = new AttributesImpl();
        contentHandler.startElement(XHTML_URI,
                PRE, PRE, atts);

        String text = "";
        
        WordExtractor extractor = new WordExtractor();
        // The input stream is closed in the finally block whether extraction succeeds or fails;
        // failures are wrapped with the source URI.
        InputStream in = inputSource.getInputStream();
		try {
			text = extractor.extractText(in);
		} catch (Exception e) {
			throw new ProcessingException( "WordExtractor, problem in " 
					+ inputSource.getURI(), e);
		} finally {
	        in.close();
		}
        
       
		c = text.toCharArray();
	    for (int i = 0; i < c.length; i++) {
	        // Replace characters that are not allowed in XML with a space
	
	    	char ch = c[i];
	        switch (ch) {
	            case '\t':
	            case '\n':
	            case '\r': {
	                continue;
	            }
	        }
	        // Tab, LF and CR are kept by the switch, and so is everything from 32 to 55295 or from
	        // 57344 to 65533. Anything else, such as form feed (12) or either half of a surrogate
	        // pair, becomes a space.
	        if (ch >= 32 && ch<= 55295 
	        		|| ch >= 57344 && ch <= 65533) {
	            continue;
	        }
	
	        c[i] = ' ';
	    }
	    
	    contentHandler.characters( c, 0, c.length );
        contentHandler.endElement(XHTML_URI, PRE, PRE);
        contentHandler.endDocument();
    }

}
