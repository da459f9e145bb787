/*
 * Builds a tree of collections and files on the WebDAV server, with SELNETIA: and D: properties,
 * then starts the web application through WebappTest. It checks over HTTP what the selnetia/ paths
 * answer: required metadata, raw reads, meta attributes with the skin, display of published and
 * draft documents, the CAS user, and the statuses for a wrong password or a missing path. Every
 * get needs start to have run first, since base is set only after WebappTest.start.
 */
package webapp;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.commons.httpclient.HttpURL;
import org.apache.webdav.lib.PropertyName;
import org.apache.webdav.lib.WebdavResource;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The 006_selnetia components in the web application, over the apache2 WebDAV server of
 * 006_selnetia/webdav (localhost:8484, started by .ci/run): content put under /files/test-selnetia.
 */
public class SelnetiaTest {
    private static final String DAV = "/files/test-selnetia";
    private static final String PAGE = "<html><body>Hello</body></html>";
    private static String base;

    @BeforeClass
    public static void start() throws Exception {
        WebdavResource dav = new WebdavResource(new HttpURL("http://localhost:8484/files"));
        // The delete's result is not asserted, so a run with no earlier tree still goes on; the
        // MKCOL after it must succeed.
        dav.deleteMethod(DAV);
        assertTrue(dav.mkcolMethod(DAV));
        // The list is URL-encoded so that its '=', ';' and newlines do not split put's property
        // string. Two of its three entries are edition-level, which gives the title and author
        // expected in metadataOfSpaceAndDocument.
        String md = URLEncoder.encode("name=title;label=Titre;level=edition\nname=end;type=date;level=publication\n"
                + "name=author;level=edition", "UTF-8");
        put(dav, "/site", null, "selnetia-type=space;root-doc-name=doc1;title=Le%20site;skin=blue;document-selnetia-metadata=" + md);
        // doc1 is published from a begin date in the past and has no end date. The meta test
        // expects its stored value "Doc%201" to come back as "Doc 1".
        put(dav, "/site/doc1", null, "selnetia-type=document;root-file-name=index.html;document-state=published;"
                + "publication-date-begin=01/01/2000;title=Doc%201");
        put(dav, "/site/doc1/index.html", PAGE, "");
        put(dav, "/site/doc2", null, "selnetia-type=document;root-file-name=index.html;document-state=draft");
        put(dav, "/site/sub", null, "selnetia-type=space");
        // These credentials put the page under /files/private; wrongPasswordAndMissing reads it
        // back and expects a 401 for a wrong password.
        WebdavResource owner = new WebdavResource(new HttpURL("selnetia", "selnetia", "localhost", 8484, "/files/private"));
        assertTrue(owner.putMethod("/files/private/page.html", PAGE.getBytes("UTF-8")));
        WebappTest.start();
        base = WebappTest.base + "selnetia/";
    }

    /** A collection (body null) or file, with its properties set in the SELNETIA: and D: namespaces. */
    private static void put(WebdavResource dav, String path, String body, String props) throws Exception {
        // A null body makes a collection with MKCOL; otherwise the body's UTF-8 bytes are PUT.
        assertTrue(body == null ? dav.mkcolMethod(DAV + path) : dav.putMethod(DAV + path, body.getBytes("UTF-8")));
        String[] p = props.split(";");
        // The isEmpty check stops the loop for "", which splits into one empty element with no
        // '=', so substring(0, -1) would throw.
        for (int i = 0; i < p.length && !props.isEmpty(); i++) {
            // The name runs up to the first '=' and the value is all the rest, so
            // "title=Le%20site" gives title and Le%20site.
            String name = p[i].substring(0, p[i].indexOf('=')), value = p[i].substring(name.length() + 1);
            assertTrue(dav.proppatchMethod(DAV + path, new PropertyName("SELNETIA:", name), value, true));
            assertTrue(dav.proppatchMethod(DAV + path, new PropertyName("D:", name), value, true));
        }
    }

    @AfterClass
    public static void stop() throws Exception {
        WebappTest.stop();
    }

    private static String get(String path, int status) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        // The status is asserted before the body is read. For codes of 400 and up,
        // HttpURLConnection throws from getInputStream, so the body comes from the error stream
        // instead.
        assertEquals(path, status, c.getResponseCode());
        InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0;) out.write(b, 0, n);
        in.close();
        return out.toString("UTF-8");
    }

    @Test
    public void metadataOfSpaceAndDocument() throws Exception {
        // The required metadata of level edition of the spaces that have some (not sub); a document
        // gives its space's.
        String space = "<MD:metadatas encname=\"site\" name=\"site\" href=\"/files/test-selnetia/site/\">"
                + "<MD:metadata>title</MD:metadata><MD:metadata>author</MD:metadata></MD:metadatas></MD:response>";
        // doc1 answers with its space's edition metadata. The sub space has none, so it is
        // expected not to appear.
        assertTrue(get("metadata/test-selnetia/site", 200).endsWith("directory=\"site\" seldoc=\"doc1\">" + space));
        assertTrue(get("metadata/test-selnetia/site/doc1", 200).endsWith("directory=\"site\" seldoc=\"doc1\">" + space));
        // A missing path: nothing, not the directory of the request before.
        assertTrue(get("metadata/test-selnetia/nothing", 200).endsWith("directory=\"\" seldoc=\"\"/>"));
    }

    private static long modified(String path) throws Exception {
        // The date comes from the HTTP Last-Modified header, which only has one-second resolution.
        return new URL("http://localhost:8484" + DAV + path).openConnection().getLastModified();
    }

    @Test
    public void readerBytes() throws Exception {
        assertEquals(PAGE, get("read/test-selnetia/site/doc1/index.html", 200));
        // k read by x and kx read anonymously are two cache entries (files of the same second).
        WebdavResource dav = new WebdavResource(new HttpURL("http://localhost:8484/files"));
        // The two files are rewritten until they share a Last-Modified second. The reads below
        // then differ only in login, and each must still get its own content.
        do {
            assertTrue(dav.putMethod(DAV + "/k", PAGE.getBytes("UTF-8")) && dav.putMethod(DAV + "/kx", "kx".getBytes("UTF-8")));
        } while (modified("/k") != modified("/kx"));
        assertEquals(PAGE, get("read/test-selnetia/k?login=x&password=x", 200));
        assertEquals("kx", get("read/test-selnetia/kx", 200));
    }

    @Test
    public void metaAttributesAndSkin() throws Exception {
        // A document's skin is its space's, unless the sitemap forces one.
        String title = "<h:attribute name=\"title\"><h:value>Doc 1</h:value></h:attribute>";
        String xml = get("meta/test-selnetia/site/doc1", 200);
        assertTrue(xml, xml.contains("<h:attribute name=\"skin\"><h:value>blue</h:value></h:attribute>" + title));
        xml = get("meta/test-selnetia/site/doc1?skin=red", 200);
        assertTrue(xml, xml.contains("<h:attribute name=\"skin\"><h:value>red</h:value></h:attribute>" + title));
        // A segment that only starts with the root's name (files) is no root.
        put(new WebdavResource(new HttpURL("http://localhost:8484/files")), "/site/files2", null, "title=Files%202");
        assertTrue(get("meta/test-selnetia/site/files2", 200).contains("<h:value>Files 2</h:value>"));
    }

    @Test
    public void displayPublishedUnpublishedSpace() throws Exception {
        assertEquals(PAGE, get("display/test-selnetia/site/doc1", 200));
        // doc2 has document-state=draft, so display gives the unpublished message instead of its
        // page.
        assertTrue(get("display/test-selnetia/site/doc2", 200).endsWith("<page>This document is not published.</page>"));
        // The space is expected to display its root-doc-name document doc1, and doc1 in turn shows
        // its root-file-name index.html.
        assertEquals(PAGE, get("display/test-selnetia/site", 200));
    }

    @Test
    public void casUser() throws Exception {
        // The cas/ path is expected to carry the user jdoe, while anon/ gives an empty user
        // parameter.
        assertTrue(get("cas/user", 200).contains("<h:parameter name=\"user\">jdoe</h:parameter>"));
        assertTrue(get("anon/user", 200).contains("<h:parameter name=\"user\"/>"));
    }

    @Test
    public void wrongPasswordAndMissing() throws Exception {
        get("meta/private?login=selnetia&password=bad", 401);
        get("display/private?login=selnetia&password=bad", 401);
        get("read/private/page.html?login=selnetia&password=bad", 401);
        // With the right password the same read succeeds. Unlike the metadata path, the read and
        // meta paths answer a missing path with 404.
        assertEquals(PAGE, get("read/private/page.html?login=selnetia&password=selnetia", 200));
        get("read/test-selnetia/nothing", 404);
        get("meta/test-selnetia/nothing", 404);
    }
}
