package com.hp.mw.soap.test;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpConnection;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.methods.PostMethod;

// This class allows one to send a raw http request, which actually could be a
// soap request or any other type of request, to an external process.  A web 
// inbox can be accessed this way, the raw http request to be stored in a well 
// known file.  The response is simply the response from the external process 
// and is not processed further by this class.
public class SendPostTest {

	private String m_url = null;
	String m_query = null;

	public SendPostTest() {
	}

	public SendPostTest( String host, String query) {
		m_url = host;
		m_query = query;
	}
		
	/**
	 * Post a message
	 */
	public void post() {

		try {
			// Create a URL object
			URL url = new URL( m_url );
			String host = url.getHost();
			int port = url.getPort();
			// getPort returns -1 when the URL names no port, and that value is passed on
			// unchanged.
			HttpConnection conn = new HttpConnection( host, port );
			
			// getFile keeps the path plus any query string, and these become the request target.
			PostMethod method = new PostMethod( url.getFile() )
			{
				// The body is read from the file named by m_query each time the method builds its
				// body, not taken from m_query itself.
				protected String generateRequestBody(HashMap properties)
				{
					try
					{
						// read the query from the file
						int size = 16384;
						char[] buffer = new char[size];
						BufferedReader inBuf = new BufferedReader( new FileReader( m_query ) );
						int offset = 0;
						int length = -1;
						// Reads at most 16384 characters. The loop ends when a read returns -1 at
						// end of file, or 0 once the buffer is full.
						do {
							length = inBuf.read( buffer, offset, size - offset );
							if ( length > 0 ) {
								offset += length;
							}
						} while ( length > 0 );
						inBuf.close();
						String reqString = new String( buffer, 0, offset );
						System.out.println("Contentlen is "+reqString.length());
						return reqString;
					}
					catch ( Exception ex )
					{
						// Any failure opening or reading the file gives a null body.
						System.out.println("Unable to read "+m_query+" Exception: "+ex);
						return null;
					}
				}
			};
			
			method.setRequestHeader( new Header("Content-type", "text/xml") );
			
			method.setUseDisk( false );
			
			// Only HttpException is handled here, so conn.close still runs after it. Any other
			// IOException skips close and exits with status 1.
			try
			{
				method.execute( new HttpState(), conn );
				System.out.println( method.getResponseBodyAsString() );
			}
			catch ( HttpException e )
			{
				e.printStackTrace();
			}
			
			conn.close();
			
		} catch (MalformedURLException e) {
			System.out.println(m_url+" is not a valid URL.");
			System.exit( 1 );
		} catch (IOException e) {
			System.out.println("Unable to connect to "+m_url+"Exception: "+e.getMessage());
			System.exit( 1 );
		}
	}
	
	/**
	 * Constructs a client connection and dispatch message sending processing.
	 * 
	 * @param	args	[0] is the URL of the destination server
	 *					[1] is the full path to the file containing the soap message 
	 *							(which should contain the <SOAP-ENV:Envelope> tag and 
	 *							soap payload without the Http header)
 	 */
	public static void main( String [] args ) {

		System.out.println("SendPostTest: main:");
		
		if ( args.length != 2 ) {
			System.err.println("Usage: requires two parameters: 1. host/URL for ex. localhost:8080/inbox/getStock 2. full path to the file containing soap message for ex. C:\\Services\\Development\\Code\\src\\com\\hp\\test\\getQuote.txt");
			System.exit( 1 );
		}

		// args[1] is the path of the request file, stored in m_query.
		SendPostTest atest = new SendPostTest( args[0], args[1] );
		
		try {
			atest.post();
		} catch ( Exception e ) {
			System.out.println("Exception : "+e);
		}
	}

}
