/*
 * Integration tests that start the web application in an embedded Jetty server, request its PDF,
 * Word, image, namespace and text-to-markup pipelines over HTTP, and check the bodies and status
 * codes. start runs once before every test and sets the shared static base URL that the status,
 * get, text and image helpers build on; stop shuts the server down after the last test. One test
 * drives StrNode directly with SAX calls instead of going through the server.
 */
package webapp;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;

import javax.imageio.ImageIO;

import org.apache.avalon.framework.logger.NullLogger;
import org.apache.avalon.framework.parameters.Parameters;
import org.apache.cocoon.transformation.StrNode;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

/** Starts the web application (src/main/webapp) in Jetty on a free port and requests each pipeline. */
public class WebappTest {
    /**
     * Shared by start and stop; the tests reach the server only through base.
     */
    private static Server server;
    /**
     * Set once in start; every helper prefixes its relative path with it.
     */
    static String base;

    @BeforeClass
    public static void start() throws Exception {
        server = new Server();
        // No port is set, so the connector binds to any free port, which is only known after
        // start.
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("localhost");
        server.addConnector(connector);
        // The path is relative to the working directory, so the tests must run from the module
        // directory.
        server.setHandler(new WebAppContext("src/main/webapp", "/"));
        server.start();
        base = "http://localhost:" + connector.getLocalPort() + "/";
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    /**
     * Returns the code without asserting it or reading the body, so it serves for error responses
     * that get would reject.
     */
    private static int status(String path) throws Exception {
        return ((HttpURLConnection) new URL(base + path).openConnection()).getResponseCode();
    }

    /**
     * Fails the test, with the path as message, on any status but 200; otherwise returns the whole
     * body.
     */
    private static byte[] get(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        assertEquals(path, 200, c.getResponseCode());
        InputStream in = c.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        // read returns -1 at end of stream, which ends the loop.
        for (int n; (n = in.read(b)) > 0;) out.write(b, 0, n);
        in.close();
        return out.toByteArray();
    }

    private static String text(String path) throws Exception {
        // ISO-8859-1 maps each byte to one char, so no byte of the body is lost or rejected in
        // decoding.
        return new String(get(path), "ISO-8859-1");
    }

    private static BufferedImage image(String query) throws Exception {
        return ImageIO.read(new ByteArrayInputStream(get("image/sample.png" + query)));
    }

    @Test
    public void pdfBlocks() throws Exception {
        assertTrue(text("pdf/sample.pdf").contains("<body><div id=\"p1\"><h1>Annual Report</h1>"
                + "<p>First paragraph tells of the year.\nIt runs on a second line.</p>"
                + "<p>Second paragraph closes the report.</p></div></body>"));
        // cmap.pdf shows <0041004200990043> in a font whose two-byte ToUnicode map lacks 0099.
        assertTrue(text("pdf/cmap.pdf").contains("<p>ABC</p>"));
    }

    @Test
    public void wordText() throws Exception {
        String xml = text("word/sample.doc");
        assertTrue(xml, xml.contains("<pre xmlns=\"http://www.w3.org/1999/xhtml\">Minutes of the meeting"));
        assertTrue(xml, xml.contains("The board met on Monday.&#13;\nIt agreed on the budget."));
    }

    @Test
    public void imageResizeCropPassThrough() throws Exception {
        // With no query the pipeline must return the file's bytes unchanged.
        assertArrayEquals(Files.readAllBytes(Paths.get("src/main/webapp/docs/sample.png")), get("image/sample.png"));
        // A width of 60 gives a height of 40, as does 30 with 20, so the image keeps a 3:2 ratio.
        BufferedImage wide = image("?w=60");
        assertEquals(60, wide.getWidth());
        assertEquals(40, wide.getHeight());
        BufferedImage small = image("?w=30&h=20");
        assertEquals(30, small.getWidth());
        assertEquals(20, small.getHeight());
        // x and y present turn w and h into a crop box taken from (10,10).
        BufferedImage crop = image("?x=10&y=10&w=50&h=40");
        assertEquals(50, crop.getWidth());
        assertEquals(40, crop.getHeight());
        // (45,35) of the crop is (55,45) of the image: inside the red square.
        assertEquals(0xff0000, crop.getRGB(45, 35) & 0xffffff);
        // x = 0: not a crop, a resize within 50x40.
        assertEquals(33, image("?x=0&y=10&w=50&h=40").getHeight());
        // convert cannot read an XML file: an error, not an empty image, and no temporary file left.
        File tmp = new File(System.getProperty("java.io.tmpdir"));
        FilenameFilter im = (d, n) -> n.startsWith("notix-imReader");
        // Counts temporary files with that prefix before the failing request, to compare with the
        // count after.
        int files = tmp.list(im).length;
        // The reader failure must surface as status 500.
        assertEquals(500, status("image/ns.xml?w=60"));
        assertEquals(files, tmp.list(im).length);
    }

    @Test
    public void omitNamespaces() throws Exception {
        // With no omit parameter every namespace declaration is dropped.
        String all = text("omitns/ns.xml");
        assertFalse(all, all.contains("xmlns"));
        String a = text("omitns/ns.xml?omit=a");
        assertTrue(a, a.contains("<doc xmlns=\"urn:plain\" xmlns:b=\"urn:b\">"));
        // plain=true also drops the default namespace that omit=a alone keeps.
        String plain = text("omitns/ns.xml?omit=a&plain=true");
        assertTrue(plain, plain.contains("<doc xmlns:b=\"urn:b\">"));
    }

    @Test
    public void markupInTextBecomesElements() throws Exception {
        // The parser hands the escaped text over in pieces; b, br/ and i come back as elements. The
        // pooled transformer keeps no namespace of the document before (ns.xml's default one).
        text("strnode/ns.xml");
        // Requested after ns.xml, so a namespace left over in the pooled transformer would show
        // here.
        String xml = text("strnode/tonode.xml");
        assertTrue(xml, xml.contains("<text>A <b xmlns=\"uri:ukn:0\">bold</b> word,<br xmlns=\"uri:ukn:0\"/>"
                + "then <i xmlns=\"uri:ukn:0\">more</i>.</text>"));
        // A '<' with no '>' or no name is text.
        assertTrue(xml, xml.contains("<less>1 &lt; 2</less>"));
        assertTrue(xml, xml.contains("<empty>x &lt;&gt; y, <b xmlns=\"uri:ukn:0\">z</b></empty>"));
    }

    @Test
    public void markupHandlerFailureReachesCaller() throws Exception {
        // Built and fed by hand, outside the server, so the handler below sees exactly what
        // StrNode emits.
        StrNode strNode = new StrNode();
        strNode.enableLogging(new NullLogger());
        strNode.setup(null, new HashMap(), null, new Parameters());
        strNode.setContentHandler(new DefaultHandler() {
            public void startElement(String uri, String name, String raw, Attributes a) throws SAXException {
                if (name.equals("b")) throw new SAXException("full");
            }
        });
        // The text_tonode element marks its characters as markup to be turned into elements.
        strNode.startDocument();
        strNode.startElement("", "text_tonode", "text_tonode", new AttributesImpl());
        strNode.characters("<b>x</b>".toCharArray(), 0, 8);
        try {
            // The markup is turned into elements when the element ends, so the handler's exception
            // for b must come out of this call with its message unchanged.
            strNode.endElement("", "text_tonode", "text_tonode");
            // Reached only if endElement returned normally.
            fail();
        } catch (SAXException e) {
            assertEquals("full", e.getMessage());
        }
    }
}
