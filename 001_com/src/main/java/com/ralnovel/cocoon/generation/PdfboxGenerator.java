/*
 * Converts a PDF into a SAX stream of XHTML: an html element wrapping a body, with one div per
 * page, built by scanning each page's content-stream tokens operator by operator. generate loads
 * the document and hands it to parse, which calls startDocument, then body (which feeds each page
 * to page), then endDocument. Inside a page, the positioning and state operators (Td, Tm, Tf, Tc,
 * Tw, Tz, Ts, gs) update shared fields for position, font, size and spacing. The showing operators
 * (Tj, TJ) decode their strings through the current font and pass them to space, newLine and
 * chars. newLine compares vertical movement with the font size to decide whether the text stays in
 * the open block or a new p, h4, h2 or h1 starts; blockOpen and blockClose keep at most one such
 * element open, tracked in the block field.
 */
package com.ralnovel.cocoon.generation;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.cocoon.ProcessingException;
import org.apache.cocoon.generation.FileGenerator;
import org.pdfbox.cos.COSArray;
import org.pdfbox.cos.COSBase;
import org.pdfbox.cos.COSName;
import org.pdfbox.cos.COSNumber;
import org.pdfbox.cos.COSObject;
import org.pdfbox.cos.COSStream;
import org.pdfbox.cos.COSString;
import org.pdfbox.pdmodel.PDDocument;
import org.pdfbox.pdmodel.PDDocumentCatalog;
import org.pdfbox.pdmodel.PDDocumentInformation;
import org.pdfbox.pdmodel.PDPage;
import org.pdfbox.pdmodel.PDResources;
import org.pdfbox.pdmodel.common.PDStream;
import org.pdfbox.pdmodel.font.PDFont;
import org.pdfbox.pdmodel.graphics.PDExtendedGraphicsState;
import org.pdfbox.pdmodel.graphics.PDGraphicsState;
import org.pdfbox.pdmodel.text.PDTextState;
import org.pdfbox.util.PDFOperator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * The <code>PdfboxGenerator</code> reads the PDF content streams and 
 * recognizes blocks of text.
 */
public class PdfboxGenerator extends FileGenerator {
	
	private char [] c;

    /** Attributes reused for the emitted elements. */
    protected       AttributesImpl       atts    = new AttributesImpl();

    public static char [] SPACE = {' '};

    public static char [] LF = {'\n'};

    public static String CDATA = "CDATA";
    public static String XHTML_URI = "http://www.w3.org/1999/xhtml";
    public static String HTML = "html";
    public static String HEAD = "head";
    public static String META = "meta";
    public static String BODY = "body";

    public static String PRE = "pre";
    public static String P = "p";
    public static String DIV = "div";

    public static String NAME = "name";
    public static String CONTENT = "content";
    public static String CLASS = "class";
    public static String ID = "id";

    String block;

    SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

    long start;

    int pageCount;
    
    private PDFont font;
    private boolean fontChange;
    
    float fontSize;
    float yNew;
    float yLast;
    float xLast;
    float xNew;
    boolean addSpace=true;
    float lineHeight;
    String textLast;
    
    float rise;
    float charSpacing;
    float wordSpacing;
    
    /**
     * Horizontal scaling, as set by the Tz operator.
     * The normal horizontal scaling parameter is 100.
     */
    float horizontalScaling = 100;
    private PDGraphicsState gs;
    
    String phrase;

    
    /**
     * Loads the PDF from the pipeline's input source, parses it, and wraps any failure in a
     * ProcessingException that names the source URI. The inner finally closes the input stream and
     * the outer finally closes the PDDocument, so both are released even when parsing throws.
     */
    public void generate() throws IOException, SAXException, ProcessingException {
    	PDDocument pdfDocument = null;


		try {
			InputStream in = null;
			try {
				in = inputSource.getInputStream();
				pdfDocument = PDDocument.load(in);
				parse(pdfDocument);
			} catch (Exception e) {
				throw new ProcessingException( "Pdfboxgenerator, problem in " 
						+ inputSource.getURI(), e);
			} finally {
				if (in != null) in.close();
			}
			
		} catch (Exception e) {
			throw new ProcessingException( "Pdfboxgenerator, problem in " 
					+ inputSource.getURI(), e);
		} finally {
			if (pdfDocument != null) pdfDocument.close();
		}
    }

    /**
     * Lookup PDF data feed.
     * 
     * @param doc  PDF contents 
     */
    public void parse(final PDDocument doc)
        throws IOException, SAXException {
        // startDocument has to run before body: it records the start time that endDocument reports
        // and opens the html element that endDocument closes.
        startDocument();
        
        PDDocumentCatalog catalog = doc.getDocumentCatalog();
        List pages = catalog.getAllPages();
        body(pages);
        endDocument();
    }
    
    /**
     * PDF-specific body parse.
     *
     * @param pages   Pdf page list
     */
    protected void body(final List pages) throws SAXException, IOException {
        // Fresh attributes, so the body element carries none left over from earlier elements.
        atts = new AttributesImpl();
        // Add a standard <body> tag
        contentHandler.startElement(XHTML_URI, BODY, BODY, atts);
        // Run through each page
        pageCount = 0;
        // pageCount is incremented before page() is called, so the first page's div gets the id
        // "p1" and the third gets "p3".
        for (Iterator iter = pages.iterator(); iter.hasNext();) {
            PDPage page = (PDPage) iter.next();
            pageCount++;
            page(page);
        }
        // And finally close the body
        contentHandler.endElement(XHTML_URI, BODY, BODY);
    }

    /**
     * PDF-specific page parse.<p>
     * Iterates among the tokens of the page content stream.<p>
     *   Low-maintenance approach: only recognize a group of 
     * operations
     * 
     * @param page   Current page
     */
    protected void page(final PDPage page) throws SAXException, IOException {
        
        PDStream stream = page.getContents();
        // A page with no content stream or no tokens returns before startPage, so it gets no div
        // at all, yet it has still been counted and its number is skipped in the id sequence.
        if (stream == null) return;
        COSStream pdfStream = stream.getStream();
        if (pdfStream == null) return;
        List tokens = pdfStream.getStreamTokens();
        if (tokens == null) return;
        startPage();
        
        // Fonts and extended graphics states are looked up by name in the page's resources, which
        // Tf and gs use below.
        PDResources pdfResources = page.findResources();
        Map pdFonts = pdfResources.getFonts();
        Map pdGraphicsStates = pdfResources.getGraphicsStates();

        // Position, line height, font and size are reset for each page, so the previous page's
        // baselines cannot trigger line breaks here. font stays null until a Tf operator sets it.
        // rise, charSpacing, wordSpacing and horizontalScaling are not reset and carry over from
        // earlier pages.
        lineHeight = 0.0f;
        xLast=0.0f;
        xNew=0.0f;
        yLast=0.0f;
        yNew=0.0f;
        font=null;
        fontSize=12.0f;
        
        addSpace=true;
        gs = new PDGraphicsState();
        
        Iterator iter = tokens.iterator();
        // Operands build up in this list until an operator token arrives; the list is replaced
        // after every operator, so each operator sees only the operands read since the previous
        // one.
        List arguments = new ArrayList();

        while (iter.hasNext()) {
            Object token = iter.next();
            if (token instanceof COSString) {
                arguments.add(token);
            } else if (token instanceof PDFOperator) {
                PDFOperator op =
                    (PDFOperator)token;
                // assembly block
                String operation = op.getOperation();

                if ("Tj".equals(operation)) {
                    // Tj takes one operand, the string to show.
                    COSString cosString = (COSString)arguments.get(0);
                    showString(cosString.getBytes());

                } else if ( "TJ".equals(operation)) { // Array for letter spacing
                    COSArray array = (COSArray)arguments.get(0);
			        // The TJ array mixes strings and numbers; each string is shown in order as if
			        // by its own Tj.
			        for (int i=0;i<array.size();i++){
                        COSBase next = array.get(i);
                        if ( next instanceof COSNumber) {
                        	// Kerning adjustments are not used
                        	((COSNumber)next).floatValue();
                        } else if ( next instanceof COSString ) {
                            COSString cosString = (COSString) next;
                            showString(cosString.getBytes());
                        }
                    }

                } else if ( "BT".equals(operation)) { // Start text

                } else if ( "ET".equals(operation)) { // End text

                } else if ( "Ts".equals(operation) ) { // Text rise
                    System.out.println( "[Ts] " + textLast );
                    rise=((COSNumber)arguments.get(0)).floatValue();

                } else if ( "Tw".equals(operation)) {
                    wordSpacing=((COSNumber)arguments.get(0)).floatValue();

                } else if ( "Tz".equals(operation)) {
                	horizontalScaling=((COSNumber)arguments.get(0)).floatValue();
                    System.out.println(horizontalScaling);

                } else if ( "'".equals(operation)) {
                	// Textshow
                    System.out.println( "Move and show ?" );

                } else if ( "\"".equals(operation)) {
                	// Textshow	
                    System.out.println( "Set Move and show ?" );

                } else if ( "T*".equals(operation)) {
                    //To start a new line of text, move to the start of the next 
                	// 	line.This operator has the same effect as the code
                	// 0 − Tl Td
                	// where Tl is the current leading parameter in the text state.
                    newLine("OK");

                } else if ( "TD".equals(operation)) {  // Move to the next line and set leading
                    // TD is handled like T*: its operands are not read, so whether a new block
                    // starts depends on the yNew left by an earlier Td or Tm.
                    newLine("OK");

                } else if ( "TL".equals(operation)) {
                    // Text leading
                	blockClose();
                  
                  // TL always ends the open block and starts an h1; blockOpen succeeds because
                  // blockClose has just cleared block.
                  blockOpen("h1");

                }  else if ( "Td".equals(operation)) {	
                	// moves relative to the start of the current line; only positive offsets are kept
                    float xNew = ((COSNumber)arguments.get(0)).floatValue();
                    // These locals shadow the fields, so only positive offsets reach this.xNew and
                    // this.yNew. Example: "0 -14 Td" leaves yNew unchanged, while "72 0 Td" sets
                    // xNew to 72.
                    float yNew = ((COSNumber)arguments.get(1)).floatValue();
                    if ( yNew > 0 ) {
                        this.yNew=yNew;
                    }

                    if ( xNew > 0 ) {
                        this.xNew=xNew;
                    }

                } else if ( "Tm".equals(operation)) {
                	// moves relative to defined text start points
                    xNew=((COSNumber)arguments.get( 4 )).floatValue();
                    // Tm's operands are a b c d e f, and e and f (indices 4 and 5) are taken as
                    // the absolute x and y. On a page rotated between 45 and 135 degrees, or
                    // between 225 and 315 degrees (exclusive), the two are swapped.
                    yNew=((COSNumber)arguments.get( 5 )).floatValue();
                    int rotation = page.findRotation();
                    if ((  rotation > 45 && rotation < 135
                    		) || ( rotation > 225 && rotation < 315  
                    		)  ) {
                        xNew=((COSNumber)arguments.get( 5 )).floatValue();
                        yNew=((COSNumber)arguments.get( 4 )).floatValue();
                    }
                    
                    // The matrix's d entry is taken as the font size only when it is above 4. So
                    // "10 0 0 10 72 700 Tm" sets fontSize to 10, while a unit matrix keeps the
                    // size from Tf.
                    float scale =((COSNumber)arguments.get( 3 )).floatValue();
                    if ( scale > 4 ) {
                        fontSize=scale;
                    }

                } else if ( "Tc".equals(operation)) {
                	if (arguments.size()>0) {
                        // Only the last operand is read, and only when it is a number; with no
                        // operand charSpacing keeps its value.
                        Object operand = arguments.get( arguments.size() - 1);
                        if ( operand instanceof COSNumber ) {
                            charSpacing=((COSNumber)operand).floatValue();
                        }
                	}

                } else if ( "Tf".equals(operation)) {
                	if (arguments.size()>=2) {
                        String fontName = ((COSName)arguments.get(0)).getName();
                        float scale =((COSNumber)arguments.get(1)).floatValue();
                        // The font is looked up by its resource name. A size of 4 or below is
                        // ignored, so "/F1 1 Tf" followed by a scaling Tm takes its size from the
                        // Tm.
                        font = (PDFont)pdFonts.get( fontName );
                        if ( scale > 4 ) {
                            fontSize=scale;
                        }
                        fontChange=true;
                    }

                } else if ( "gs".equals(operation)) {
                    COSName gsName = (COSName)arguments.get(0);
                    // The gs operand names an extended graphics state in the page resources. Its
                    // parameters are copied into gs, and its text-state font size replaces
                    // fontSize only when above 4.
                    PDExtendedGraphicsState gstate = (PDExtendedGraphicsState)pdGraphicsStates.get( gsName.getName() );
                    gstate.copyIntoGraphicsState(gs);
                    PDTextState textState = gs.getTextState();
                    float scale = 0;
                    if (textState != null) { 
                		scale = textState.getFontSize();
                	}
                	
                    if ( scale > 4 ) {
                        fontSize=scale;
                    }

                }
                // A fresh list after every operator keeps operands from leaking into the next
                // operator.
                arguments = new ArrayList();  
            }
            else if (token instanceof COSObject) {
            	COSObject reference = (COSObject)token;
                // Indirect references are resolved to their target object, so the operator
                // branches above see the value itself.
                arguments.add(reference.getObject());
            } else {
                arguments.add(token);
            }
        }

        // Any block still open is closed before the page div ends, so block elements never span
        // two page divs.
        blockClose();
        endPage();
    }
    
    /**
     * Null or empty text emits nothing; anything else goes straight to the content handler as
     * characters.
     */
    public void chars(String chars) throws SAXException {
    if ( chars == null || "".equals( chars )) {
        return;
    }
    
    c = chars.toCharArray( );
    contentHandler.characters(c,0, c.length);

    }

    /**
     * Decides from vertical movement whether shown text continues the current block or starts a
     * new one. A blank phrase returns without touching yLast or lineHeight.
     */
    public void newLine(String phrase) throws SAXException {
        if ( phrase == null || phrase.trim().length() == 0 || " ".equals( phrase ) ) return;
        
        // h is the vertical move in units of the font size. Example: yLast 700, yNew 686 and
        // fontSize 12 give h ≈ 1.17.
        float h=Math.abs( yLast-yNew )/fontSize;
        // A move under 0.9 lines counts as the same line. The state is left alone, so yLast stays
        // at the earlier baseline.
        if ( h < 0.9 ) {
           return;
        }
        
        boolean bold = false;
        // A font counts as bold when its base font name contains "bold" in any case.
        if ( font.getBaseFont() != null ) {
            bold = font.getBaseFont().toLowerCase().indexOf("bold") != -1;
        }
        
        // A new block starts when the gap grows more than 0.1 beyond the previous gap, exceeds 1.6
        // lines, or boldness differs from the open h4. Example: with lineHeight 1.17, a next h of
        // 1.17 only writes a line feed, while h 2.0 starts a new block. With no block open, a
        // non-bold line at normal spacing writes only a line feed.
        if ( h > (lineHeight + 0.1)   
             || h > 1.6
             || ("h4" .equals(block) && !bold)
             || !"h4" .equals(block) && bold) {
            blockClose();
            String element = "p";
            if ( bold ) {
            	element = "h4";
            }
            
            // Size takes priority over boldness: above 20 gives h1 and above 16 gives h2, so bold
            // text at 18 becomes h2. Otherwise bold text becomes h4 and the rest becomes p.
            if ( fontSize > 20 ) {
            	element = "h1";
            } else if ( fontSize > 16 ) {
            	element = "h2";
            }
            
            blockOpen(element);

        } else { 
            contentHandler.characters(LF, 0, LF.length);
        }
        
        fontChange=false;
        // The new baseline and gap become the reference for the next comparison.
        yLast=yNew;
        lineHeight=h;
    }

    /**
     * Emits one separating space between pieces of text shown at an unchanged x. When xNew has
     * moved since the last call, it only records the new x and emits nothing.
     */
    public void space(String phrase)  throws SAXException, IOException {
        
        if ( xNew != xLast ) {
            xLast=xNew;
            return;
        }
        
        // Once a phrase containing a space has been seen, addSpace stays false until the next page
        // resets it, so no more separator spaces are written on that page.
        if ( phrase.indexOf( " " ) != -1 ) {
            addSpace=false;
        }

        if ( !addSpace ) return;
        
        contentHandler.characters(SPACE,0, 1);
    }
    
    /**
     * The Tj operator, will be used to show strings.<p/>
     * Checks line and space characteristics and triggers
     * tag closure
     * 
     * @param string the raw bytes of the string to show
     * @throws IOException
     * @throws SAXException
     */
    public void showString(byte[] string)throws IOException, SAXException {
        
        // Each byte is decoded alone first. When the font gives null and another byte follows, the
        // two-byte code is tried and the loop steps past both bytes. A code the font cannot map
        // adds nothing.
        StringBuffer sb = new StringBuffer(string.length);
        int numBytes = 1;
        for( int i=0; i< string.length; i+=numBytes )
        {
            numBytes = 1;
            String encodedString = font.encode(string, i, numBytes);
            if ( encodedString == null && i+1 < string.length )
            {
                numBytes++;
                encodedString = font.encode(string, i, numBytes);
            }
            if ( encodedString != null )
            {
                sb.append( encodedString  );
            }
        }

        String result = sb.toString();
        
        // Decoded text is processed when it has non-whitespace content, or when neither x nor y
        // has changed since the last text, so whitespace at the same spot is still written.
        if ( ( yLast == yNew && xLast == xNew ) || !"".equals(result.trim()) ) {
        
            textLast=result;
            
            space(result);
            
            // Text beginning with this fixed marker is treated as a list item. yLast is synced so
            // the next newLine sees no vertical move, the open block is replaced by li, and the
            // text after the first character is emitted.
            if ( result.startsWith("ï¿½")  ) { 
                yLast=yNew;
                blockClose();
                blockOpen("li");
                if ( result.length() > 1) {
                    result = result.substring(1);
                    chars(result);
                }
                return;
            }

            // newLine runs before chars, so any block change takes effect before this text is
            // written.
            newLine(result);
            
            // maintenance of paragraphs first here
            
            chars(result);
        }
    }
     
    /**
     * Opens the page div with id "p" followed by the current pageCount.
     */
    protected void startPage() throws SAXException {
        atts = new AttributesImpl();
        atts.addAttribute("", ID, ID, CDATA, "p" + pageCount);
        contentHandler.startElement( XHTML_URI, DIV, DIV, atts);
    }
    
    protected void endPage() throws SAXException {
        contentHandler.endElement(XHTML_URI, DIV , DIV);
    }
    
    /**
     * Does nothing while a block is open, so callers close the block first. It records the element
     * name so that blockClose ends the same element.
     */
    protected void blockOpen(String element) throws SAXException {
        if ( block != null ) return;
        atts = new AttributesImpl();
        contentHandler.startElement( XHTML_URI, element, element, atts );
        block=element;
    }
     
    /**
     * Does nothing when no block is open; after closing, block is cleared so that blockOpen can
     * open the next element.
     */
    protected void blockClose() throws SAXException {
        if ( block == null ) return;
        atts = new AttributesImpl();
        contentHandler.endElement( XHTML_URI, block, block);
        block=null;
    }

    protected void startDocument() throws SAXException {
        // The start time is kept for the elapsed time that endDocument logs.
        start = System.currentTimeMillis();
        contentHandler.startDocument();
        atts = new AttributesImpl();
        contentHandler.startElement(XHTML_URI, HTML, HTML, atts);
    }

    public void endDocument() throws SAXException {
        contentHandler.endElement(XHTML_URI, HTML, HTML);
        long time = System.currentTimeMillis() - start;
        // Written after the html element has ended: a "log" processing instruction holding the
        // current time in the formatter's pattern and the milliseconds since startDocument, such
        // as "… 153ms".
        contentHandler.processingInstruction("log", dateFormatter.format( new Date() ) + " " + time + "ms" );
        contentHandler.endDocument();
    }
    
    /**
     * Processes META information in Pdd.
     * 
     * @param doc the pdf file to read
     * @throws SAXException 
     */
    protected void head(final PDDocument doc) throws SAXException {
    	// Emits a head element holding a title and one meta element (name and content attributes)
    	// for each non-null information field. The head start tag uses whatever attributes atts
    	// holds at that moment.
    	contentHandler.startElement(XHTML_URI,
                HEAD, HEAD, atts);

        PDDocumentInformation info = doc.getDocumentInformation();
        if (info == null) return;
        if (info.getTitle() != null) {
            atts = new AttributesImpl();
            contentHandler.startElement(XHTML_URI,
                    "title", "title", atts);
            chars(info.getTitle());
            contentHandler.endElement(XHTML_URI,
                    "title", "title");
        }
        if (info.getAuthor() != null) {
            atts = new AttributesImpl();
            atts.addAttribute("", NAME, NAME, CDATA, "author");
            atts.addAttribute("", CONTENT, CONTENT, CDATA,
                info.getAuthor());
            contentHandler.startElement(XHTML_URI, META, META,
                atts);
            
            contentHandler.endElement(XHTML_URI, META, META);
        }
        if (info.getKeywords() != null) {
            atts = new AttributesImpl();
            atts.addAttribute("", NAME, NAME, CDATA, "keywords");
            atts.addAttribute("", CONTENT, CONTENT, CDATA,
                info.getKeywords());
            contentHandler.startElement(XHTML_URI, META, META,
                atts);
            contentHandler.endElement(XHTML_URI, META, META);
        }
        if (info.getSubject() != null) {
            atts = new AttributesImpl();
            atts.addAttribute("", NAME, NAME, CDATA, "subject");
            atts.addAttribute("", CONTENT, CONTENT, CDATA,
                info.getSubject());
            contentHandler.startElement(XHTML_URI, META, META,
                atts);
            contentHandler.endElement(XHTML_URI, META, META);
        }
        if (info.getCreationDate() != null) {
            atts = new AttributesImpl();
            atts.addAttribute("", NAME, NAME, CDATA, "created");
            // Dates are formatted with dateFormatter in the default time zone, as year-month-day,
            // then T, then hour:minute:second.
            String date = dateFormatter.format(
                    new Date(info.getCreationDate().getTimeInMillis()));
            atts.addAttribute("", CONTENT, CONTENT, CDATA, date);
            contentHandler.startElement(XHTML_URI, META, META,
                atts);
            contentHandler.endElement(XHTML_URI, META, META);
        }
        if (info.getModificationDate() != null) {
            atts = new AttributesImpl();
            atts.addAttribute("", NAME, NAME, CDATA, "modified");
            String date = dateFormatter.format(
                    new Date(info.getModificationDate().getTimeInMillis()));
            atts.addAttribute("", CONTENT, CONTENT, CDATA, date);
            contentHandler.startElement(XHTML_URI, META, META,
                atts);
            contentHandler.endElement(XHTML_URI, META, META);
        }
        if (info.getTrapped() != null) {
            atts = new AttributesImpl();
            atts.addAttribute("", NAME, NAME, CDATA, "trapped");
            atts.addAttribute("", CONTENT, CONTENT, CDATA,
                    info.getTrapped());
            contentHandler.startElement(XHTML_URI, META, META,
                atts);
            contentHandler.endElement(XHTML_URI, META, META);
        }
        if (info.getProducer() != null) {}

        contentHandler.endElement(XHTML_URI, HEAD, HEAD);
    }


}
