/*
 * Turns a service URL and a list of WSDL operations into generated Java source text, either a
 * proxy class that extends WebServiceProxy or a plain skeleton class. The URL constructor first
 * derives a package name from the reversed host labels and a class name from the file part of the
 * path. The full constructor then builds one MethodGenerator per operation and collects every
 * struct type reachable from their return and parameter types into a table keyed by type name. It
 * also records the WSDL style. Both generate methods return a Hashtable that maps file names to
 * source text. They read the accumulated methods, structs, package and class name, which the
 * setters may override before generation.
 */
package com.hp.soap.sourcegen;

import com.hp.soap.handlerAPI.TypeUnsupportedException;
import com.hp.soap.type.ArrayType;
import com.hp.soap.type.StructType;
import com.hp.soap.type.TypeBase;
import com.hp.soap.util.SoapConstants;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

class CodeGenerator implements SoapConstants{
	CodeGenerator(String webServiceURL, URL tns, WSDLParser parser, Vector operations) throws MalformedURLException, TypeUnsupportedException, JavaSourceGenerationException {
		// The names are derived first because getMethodGenerator compares each operation name with
		// mClassName.
		this(new URL(webServiceURL));
		Hashtable structs = new Hashtable();

		// Replaces the default target namespace set by the URL constructor.
		mTargetNameSpace = tns;
	
		// Methods are appended in operation order, and the generated source emits them in that
		// same order.
		for (int i=0;i<operations.size();i++) {					
			Operation op = (Operation)operations.elementAt(i);
			MethodGenerator method = getMethodGenerator(parser, op);
			addMethod( method );		
			TypeBase paramTypes[] = method.getParamTypes(); 
			TypeBase returnType = method.getReturnType();			
			putStructs(structs, returnType, paramTypes);
		}
		// The table replaces mStructs entirely, dropping any structs set earlier.
		setStructs( structs );
		mWSDLStyle = parser.getWSDLStyle();
		
		
	}
	
	public CodeGenerator( URL url ) {		
		makePackageName( url );
		makeClassName( url );
		mUrl = url;
		
		try {
			// Default namespace, used only when the URL constructor is called on its own; a
			// failure here leaves mTargetNameSpace null.
			mTargetNameSpace = new URL("http://tempuri.org");
		} catch(MalformedURLException e) {
		 e.printStackTrace();
		}
	}
	
	
	public void addMethod( MethodGenerator meth ) {
		mMethods.addElement( meth );
	}	
	
	private void appendPackage( StringBuffer sb ) {	
		// A null or empty package name produces no package statement, so the output lands in the
		// default package.
		if ( mPackageName != null && mPackageName.length() > 0 ) {
			sb.append( "package ").append(mPackageName).append(";" ).append( SoapConstants.NL).append(SoapConstants.NL);
		}		
	}
	
	private String generateProxyMainSource() throws JavaSourceGenerationException {
		StringBuffer sb = new StringBuffer(8*1024);
		appendPackage( sb );
		sb.append( "import java.net.*;").append(SoapConstants.NL)
		  .append( "import com.hp.soap.client.*;" ).append(SoapConstants.NL).append(SoapConstants.NL);		  
		sb.append( "public class " ).append(mClassName).append(" extends WebServiceProxy").append(SoapConstants.NL);	
		sb.append("{").append(SoapConstants.NL);
				
		// constructors
		sb.append("    public ").append(mClassName).append("()").append(SoapConstants.NL);
		sb.append("        throws MalformedURLException").append(SoapConstants.NL);
		sb.append("    {").append(SoapConstants.NL);
		// The target namespace and service URL are embedded as string literals. The three
		// generated constructors differ only in the proxy argument: null, a URL, or a String
		// parsed with new URL.
		sb.append("        super( \"").append( mTargetNameSpace ).append("\", new URL(\"").append(mUrl).append("\"), null );").append(SoapConstants.NL);
		sb.append("    }").append(SoapConstants.NL).append(SoapConstants.NL);
		
		sb.append("    public ").append(mClassName).append("(URL proxyURL)").append(SoapConstants.NL);
		sb.append("        throws MalformedURLException").append(SoapConstants.NL);
		sb.append("    {").append(SoapConstants.NL);
		sb.append("        super( \"").append(mTargetNameSpace).append("\", new URL(\"").append(mUrl).append("\"), proxyURL );").append(SoapConstants.NL);
		sb.append("    }").append(SoapConstants.NL).append(SoapConstants.NL);		 
		
		sb.append("    public ").append(mClassName).append("(String proxyURLString)").append(SoapConstants.NL);
		sb.append("        throws MalformedURLException").append(SoapConstants.NL);
		sb.append("    {").append(SoapConstants.NL);
		sb.append("        super( \"").append(mTargetNameSpace).append("\", new URL(\"").append(mUrl).append("\"), new URL(proxyURLString) );").append(SoapConstants.NL);
		sb.append("    }").append(SoapConstants.NL).append(SoapConstants.NL);		 
		
		int len = mMethods.size();
		for ( int i=0; i<len; i++ ) {
			MethodGenerator method = (MethodGenerator)mMethods.elementAt(i);
			sb.append( method.generateProxySource() ).append(SoapConstants.NL);
		}
		sb.append("} // ").append(mClassName).append(SoapConstants.NL);
		return sb.toString();
	}
	
	public Hashtable generateProxySources() throws JavaSourceGenerationException {
		Hashtable javaSources = new Hashtable();
		// Keys are file names; each struct adds a file named after its getName() value.
		javaSources.put( mClassName+".java", generateProxyMainSource() );
		Enumeration e = mStructs.elements();
		while ( e.hasMoreElements() ) {
			StructType struct = (StructType)e.nextElement();
			String structSource = struct.getJavaSource(mPackageName);			
			javaSources.put( struct.getName()+".java", structSource );	
		}
		return javaSources;
	}	
	/**
	 * The skeleton has no imports and no constructors, only the class shell and each method's
	 * skeleton source.
	 */
	private String generateSkeletonMainSource() throws JavaSourceGenerationException {
		StringBuffer sb = new StringBuffer(8*1024);
		appendPackage( sb );
		sb.append( "public class " ).append(mClassName).append(SoapConstants.NL);	
		sb.append("{").append(SoapConstants.NL);
		int len = mMethods.size();
		for ( int i=0; i<len; i++ ) {
			MethodGenerator method = (MethodGenerator)mMethods.elementAt(i);
			sb.append( method.generateSkeletonSource() ).append(SoapConstants.NL);
		}
		sb.append("} // ").append(mClassName).append(SoapConstants.NL);
		return sb.toString();
	}	
	public Hashtable generateSkeletonSources() throws JavaSourceGenerationException {
		Hashtable javaSources = new Hashtable();
		javaSources.put( mClassName+".java", generateSkeletonMainSource() );
		Enumeration e = mStructs.elements();
		while ( e.hasMoreElements() ) {
			StructType struct = (StructType)e.nextElement();
			String structSource = struct.getJavaSource(mPackageName);			
			javaSources.put( struct.getName()+".java", structSource );	
		}
		return javaSources;
	}
	public String getClassName() {
		return mClassName;
	}
	
	private MethodGenerator getMethodGenerator(WSDLParser parser, Operation operation) throws TypeUnsupportedException,
		JavaSourceGenerationException {
		String methodName = operation.getName();
		String requestName = operation.getRequestMessageName();
		String responseName = operation.getResponseMessageName();
		Argument ret = parser.extractReturnArgument(responseName,methodName);
		Argument args[] = parser.getArguments(requestName);	
		// A request message with no extracted arguments becomes a method with no parameters.
		if ( args == null ) args = new Argument[0];
		MethodGenerator mg = new MethodGenerator(operation, ret, args );
		// Rejects an operation named like the generated class.
		if ( methodName.equals(mClassName) ) {
			throw new JavaSourceGenerationException("You cannot generate source for a web service that has the same name as one of its methods." );
		}
		return mg;
	}
	public String getPackageName() {
		return mPackageName;
	}
	boolean isRPCStyle() {
		// The default "rpc" applies when only the URL constructor was used.
		return "rpc".equals(mWSDLStyle);
	}
	private void makeClassName(URL url) {
		// The class name comes from the last path segment, with its extension removed.
		String filename = new File(url.getFile()).getName();
		if ( filename.length() == 0 ) {
			// extract filename from host e.g. www.sample.example ==> sample 
			filename = url.getHost();
			int dot = filename.indexOf('.');	
			if ( dot > 0 ) filename = filename.substring(0,dot);
		} else {
			int dot = filename.lastIndexOf('.');
			// The extension is cut at the last dot, so "Calc.asmx" becomes "Calc"; a name starting
			// with a dot (index 0) is kept whole.
			if (dot > 0) filename = filename.substring( 0, dot );
		}
		// if filename contains non-word character, replace with '_'
		try {
			// Decoding turns an escape such as %20 into a space, which urlFilter then replaces, so
			// "My%20Service" becomes "My_Service". A malformed escape makes decode throw, and the
			// raw name is filtered instead.
			mClassName = urlFilter( URLDecoder.decode(filename) );		
		} catch ( Exception e ) {
			mClassName = urlFilter( filename );
		}
	}
	
	private void makePackageName( URL url ) {
		String hostname;
		try {
			hostname = URLDecoder.decode( url.getHost() );
		} catch (Exception e) {
			hostname = url.getHost();
		}	
		// Host labels are reversed, so "api.sample.example" becomes "example.sample.api"; an empty
		// host yields an empty package name.
		StringTokenizer st = new StringTokenizer( hostname, ".");
		
		String words[] = new String[st.countTokens()];
		for ( int i=0;i<words.length;i++) {
			words[i] = st.nextToken();
		}
		
		StringBuffer sb = new StringBuffer(80);
		for ( int i=words.length-1; i>=0; i-- ) {
			String word = urlFilter(words[i]);
			if ( i!=words.length-1 ) {
				sb.append('.');
			}
			if ( Character.isDigit(word.charAt(0)) ) {
				sb.append('_');
			}
			sb.append(word);	
		}
		mPackageName = sb.toString();
	}
	private void putStructs(Hashtable structs, TypeBase returnType, TypeBase[] paramTypes) {
		// Arrays are unwrapped to their innermost component, so a Point[][] return registers
		// Point.
		if ( returnType instanceof ArrayType ) {
			returnType = ((ArrayType)returnType).getFinalComponent();
		}
		if ( returnType instanceof StructType ) {
			// Keying by type name means a struct used by several operations is stored once, with a
			// later put replacing the earlier value.
			structs.put( returnType.getName(), returnType );	
			((StructType)returnType).putStructDescendants(structs);				
		}
		for ( int j=0; j<paramTypes.length; j++ ) {
			TypeBase paramType = paramTypes[j];				
			if ( paramType instanceof ArrayType ) {
				paramType = ((ArrayType)paramType).getFinalComponent();
			}
			if ( paramType instanceof StructType ) {
				structs.put( paramType.getName(), paramType );
				((StructType)paramType).putStructDescendants(structs);
			} 
		}
	}
	
	public void setClassName( String newClassName ) {
		mClassName = newClassName;
	}
	public void setPackageName( String packageName ) {
		this.mPackageName = packageName;
	}
	public void setStructs( Hashtable structs ) {
		mStructs = structs;
	}	
	/**
	 * Replaces each character that is not a letter, digit or underscore with '_', keeping the
	 * length, so "my-service" gives "my_service". Non-ASCII letters pass through unchanged.
	 */
	private String urlFilter(String word) {
		char wordchars[] = word.toCharArray();
		int len = word.length();
		for ( int j=0;j<len;j++ ) {
			char c = wordchars[j];
			if ( !Character.isLetterOrDigit(c) &&  c!='_' ) {
				wordchars[j] = '_';
			}						
		}
		return new String(wordchars);
	}
	
	private String mPackageName;
	private String mClassName;
	private URL	mUrl;	
	private URL mTargetNameSpace;
	private Vector mMethods = new Vector(16);
	private Hashtable mStructs = new Hashtable();
	private String mWSDLStyle = "rpc";
}
