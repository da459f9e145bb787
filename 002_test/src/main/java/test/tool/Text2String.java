package test.tool;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * This class converts a url containing text to a java string literal
 * and writes this string literal to stdout.
 *
 */
public class Text2String {

    private InputStream mTextStream;

    private static final String CRLF = "\r\n";

    public Text2String(InputStream in) {
        mTextStream = in;
    }
    /**
     * Convenience method for use in tests to turn a string into an inputstream.
     */
    public Text2String(String text) {
        mTextStream = new ByteArrayInputStream(text.getBytes());
    }

    /**
     * Builds one Java string expression. Each line break closes the literal, appends CR and/or LF
     * constants, then starts a new line and a new literal. Example: "ab\r\ncd" becomes "ab" + CRLF
     * +<newline>"cd"; because CR and LF are appended back to back, they join into the name CRLF.
     */
    public String format() throws IOException {
        StringBuffer sb = new StringBuffer();
        sb.append("\"") ;
        int ch;
        int lastch = -1;
        // Bytes are read one at a time and cast to char, so only single-byte text comes through
        // unchanged.
        while ((ch = mTextStream.read()) != -1) {
            switch (ch) {
                case '\r':
                    // A CR after a CR is outside the literal already, so only " + CR" is added,
                    // giving CR + CR.
                    if (lastch == '\r') {
                        sb.append(" + CR");
                    } else {
                        sb.append("\" + CR");
                    }
                    lastch = ch;
                    break;
                case '\n':     // \n
                    if (lastch == '\r') {
                        sb.append("LF +" + CRLF + "\"");
                    } else {
                        sb.append("\" + ");
                        sb.append("LF +" + CRLF    + "\"");
                    }
                    lastch = ch;
                    break;
                default:
                    if (lastch == '\r') {
                        // A CR followed by text starts a new line and a new literal.
                        sb.append(" +" + CRLF + "\"");
                    }
                    // Quotes and backslashes are escaped so the literal stays valid Java.
                    if (ch == '"' || ch == '\\') {
                        sb.append('\\');
                    }
                    sb.append((char)ch);
                    // Resetting lastch means only a CR directly before a character affects it.
                    lastch = -1;
            }
        }
        if (lastch == '\r') {
            // A CR at the end leaves the literal closed, so a last, empty one is started.
            sb.append(" +" + CRLF + "\"");
        }
        // Empty input gives "";.
        sb.append("\";");
        return sb.toString();
    }

    public static void main(String [] args) throws Exception {
        if (args.length == 1) {
            if ("/?".equals(args[0])) {
                usage();
                return;
            }
            URL url = new URL(args[0]);
            InputStream is = url.openStream();
            Text2String t2s = new Text2String(is);
            System.out.println(t2s.format());
        } else { // wrong number of arguments
            usage();
        }
    }
    private static void usage() {
        System.err.println("Usage: java Text2String [url]");
        System.err.println("example: ");
        System.err.println("1) java Text2String /?");
        System.err.println("2) java Text2String file:/D:/temp/toString.txt");
        System.err.println("3) java Text2String http://rpchost.example:1222/rpc/") ;
    }

}
