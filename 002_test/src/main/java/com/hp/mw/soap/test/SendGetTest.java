package com.hp.mw.soap.test;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

// This class allows one to send a raw http GET request to an external process.
// The response is simply the response from the external process and is not
// processed further by this class.
public class SendGetTest {

	/**
	 * Stays null when the no-argument constructor is used; get() then ends at the
	 * MalformedURLException branch.
	 */
	private String m_url = null;

	public SendGetTest() {
	}

	public SendGetTest( String host) {
		m_url = host;
	}
		
	/**
	 * Send a GET request and print the response
	 */
	public void get() {

		try {
			// Create a URL object
			URL url = new URL( m_url );

			// Open connection to server
			HttpURLConnection httpcon = (HttpURLConnection) url.openConnection();

			httpcon.setRequestMethod("GET");
			httpcon.setAllowUserInteraction( false );
			httpcon.setDoOutput(true);
			httpcon.setRequestProperty("Content-type", "text/plain");

			httpcon.connect();

			// getResponseCode waits for the status line; a reply other than 200 ends the process
			// with exit status 1 before any body is read.
			int responseCode = httpcon.getResponseCode();
			String responsetype = httpcon.getContentType();
			System.out.println("TYPE:"+responsetype);
			String responseMessage = httpcon.getResponseMessage();
			System.out.println("CODE:"+responseCode);
			System.out.println("MESSAGE:");
			System.out.println(responseMessage);

			if( responseCode != 200 ) {
				System.out.println("Unable to connect to "+m_url+". (http error code: "+String.valueOf(responseCode)+").");
				System.exit( 1 );
			}

			InputStreamReader in = new InputStreamReader(httpcon.getInputStream());
			if ( in != null ) {
				BufferedReader reader = new BufferedReader( in );
				String str = null;
				// readLine drops line terminators, and println adds one back after each line.
				while( (str = reader.readLine()) != null ) {
					System.out.println( str );
				}
				in.close();
			}
			
			httpcon.disconnect();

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
 	 */
	public static void main( String [] args ) {

		System.out.println("SendGetTest: main:");
		
		if ( args.length != 1 ) {
			System.err.println("Usage: requires 1 parameter: 1. host/URL for ex. localhost:8080/inbox/getStock");
			System.exit( 1 );
		}

		// get() calls System.exit itself on a bad URL, an I/O error or a non-200 reply, so those
		// cases never reach the catch below.
		SendGetTest atest = new SendGetTest( args[0] );
		
		try {
			atest.get();
		} catch ( Exception e ) {
			System.out.println("Exception : "+e);
		}
	}

}
