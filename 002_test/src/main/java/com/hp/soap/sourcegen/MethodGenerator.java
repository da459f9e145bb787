/*
 * Builds the Java source text for one SOAP RPC operation, either as a client proxy method or as a
 * server skeleton method. The constructor copies each Argument's type, name and XSD type into
 * parallel arrays indexed by parameter position, and gathers type-mapping statements for
 * byte-array XSD types. generateProxySource writes a signature with a fixed throws clause and a
 * body that passes the return class, operation name, parameter classes, parameter names, boxed
 * values and SOAP action to invokeRemoteMethod. generateSkeletonSource writes a signature without
 * a throws clause and a placeholder body. Neither generate method changes a field, so both can be
 * called in any order and more than once.
 */
package com.hp.soap.sourcegen;

import com.hp.soap.type.PrimitiveType;
import com.hp.soap.type.TypeBase;
import com.hp.soap.xml.XMLUtil;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Hashtable;

/** Generates Java code for a particular method defined in a SoapObject. The generated code can be either the signature and body of an
 *  RPC client proxy or the signature and a default body of an RPC server skeleton.
 * 
 *  The generated proxy body calls <code>invokeRemoteMethod</code> with the return class, the method name and its parameters,
 *  preceded by type mapping calls where the request types need them.
 */
class MethodGenerator 
{
    /**
     * Line separator of the running JVM, so the generated source uses the platform's line endings.
     */
    public static final String NL = System.getProperties().getProperty("line.separator");
    
    private MethodGenerator() {}    // explicit default constructor
    
    /** Create a MethodGenerator using information contained in the Operation.*/
    public MethodGenerator( Operation operation, Argument returnArg, Argument[] args )
    {
        // Parallel arrays: index j in types, names and m_xsdTypes all describe args[j]. An empty
        // args array yields a method with no parameters and empty array literals in the proxy
        // call.
        TypeBase []types = new TypeBase[args.length]; 
        String []names = new String[args.length]; 
        m_xsdTypes = new String[args.length];
        
        for ( int j = 0; j < (args.length) ; j ++ )
        {
            types[j] = args[j].getType();
            names[j] = args[j].getName();
            m_xsdTypes[j] = args[j].getXSDType();
            // Arguments without an XSD type contribute no type-mapping code.
            if ( null != m_xsdTypes[j] )
            {
                makeRequestTypesCode(m_xsdTypes[j]);
            }
        }
        
        makeResponseTypesCode(returnArg.getXSDType());
        
        // Every generated method is declared public.
        mModifiers = "public";
        mReturnType = returnArg.getType();
        mName = operation.getName();
        mParamTypes = types;
        mParamNames = names;
        mSoapAction = operation.getSoapAction();
        m_returnArg = returnArg;
        m_args = args;
    }
    
    /**
     * Appends one putTypeMapping statement, ending in CR LF, when the XSD type is hexBinary,
     * base64 or base64Binary, mapping the byte-array class name "[B" to a serializer class. Any
     * other XSD type appends nothing, and two byte-array arguments add two statements.
     */
    private void makeRequestTypesCode(String xsdtype)
    {
        String buff = "";
        if (xsdtype.equals("xsd:hexBinary"))
        {
            buff = "this.putTypeMapping(\"[B\", \"org.apache.cocoon.processing.soap.types.HexBinaryType\");\r\n";   // byte array
        }
        
        // hexBinary and the base64 names are distinct, so at most one of the two branches sets
        // buff.
        if (xsdtype.equals("xsd:base64") || xsdtype.equals("xsd:base64Binary"))
        {
            buff = "this.putTypeMapping(\"[B\", \"org.apache.cocoon.processing.soap.types.Base64Type\");\r\n";   // byte array
        }
        
        m_requestTypesCode += buff;
    }
    
    private void makeResponseTypesCode(String xsdtype)
    {
        // no response type mappings are generated at present
        String buff = "";
        m_responseTypesCode += buff;
    }
  
  /**
   * Writes the signature and then the body into one buffer, giving a complete method for a proxy
   * class.
   */
  public String generateProxySource() throws JavaSourceGenerationException
  {
        StringBuffer writer = new StringBuffer(256);
        
        makeSignature( writer );
        makeMethodBody( writer );

        return writer.toString();
  }
  
    /**
     * Same shape as the proxy, but the signature has no throws clause and the body only returns a
     * default.
     */
    public String generateSkeletonSource() throws JavaSourceGenerationException
    {
        StringBuffer writer = new StringBuffer(256);
        
        makeSkeletonSignature( writer );
        makeSkeletonMethodBody( writer );
        
        return writer.toString();
    }
    
    public TypeBase[] getParamTypes()
    {
        return mParamTypes;
    }
    
    public TypeBase getReturnType()
    {
        return mReturnType;
    }

    /**
     * Writes a body whose single statement is the remote call. For an operation getQuote with an
     * int primitive return, one parameter symbol and SOAP action urn:q, the output is return
     * ((Integer)invokeRemoteMethod(<return name>.class, "getQuote", new Class[] { <param
     * name>.class }, new String[] { "symbol" }, new Object[] { symbol }, "urn:q" )).intValue();
     * with the type names taken from getName.
     */
    private void makeMethodBody( StringBuffer writer )
    {
        writer.append("    {").append(NL).append("        ");
     
        // if we need to do any request type mapping
        if ( m_requestTypesCode.length() > 0 )
        {
            // The mapping statements are placed before invokeRemoteMethod so the byte-array
            // serializers are registered before the request is built; the trailing indent starts
            // the call line.
            writer.append(m_requestTypesCode).append("        ");
        }

        // Primitive results come back from invokeRemoteMethod as Objects, so the TYPES prefix
        // opens a cast to the wrapper, for example "((Integer)", which returnSuffix later closes
        // with ").intValue()". A void return gets no "return " and an empty prefix and suffix.
        if (mReturnType instanceof PrimitiveType)
        {
            Class repr = ((PrimitiveType) mReturnType).getTypeClass();
            writer.append(repr == Void.TYPE ? "" : "return ").append(returnPrefix(repr));
        }
        else
        {
            // Any other return type is a plain cast of the Object result to the type's name.
            writer.append("return (").append(mReturnType.getName()).append(")");
        }
        
        // Start constructing the call to invokeRemoteMethod(...)
        writer.append("invokeRemoteMethod(");

        writer.append(mReturnType.getName()).append(".class, ");      // e.g. "String.class, ".
        
        // e.g. "\"todaysQuote\", "
        writer.append('"').append(mName).append('"');
            
        writer.append(", new Class[] { ");
        for ( int i = 0; i < mParamTypes.length; i++ )
        {
            if (i != 0)
            {
                writer.append(", ");
            }
            TypeBase type = mParamTypes[i];
            // e.g "Address.class, "
            writer.append(type.getName()).append(".class");
        }

        // Start constructing array of parameter names for request xml.
        writer.append(" }, new String[] { ");
        
        // e.g. " temp0"
        for ( int i = 0; i < mParamNames.length; i++ )
        {
            if (i != 0)
            {
                writer.append(", ");
            }
            // The names array uses mParamNames exactly as given, while the signature and the value
            // array use the stripPrefix form.
            writer.append('"').append(mParamNames[i]).append('"');
        }
        
        writer.append(" }");
        
        // Start constructing array of parameter values
        writer.append(", new Object[] { ");
        
        for ( int i = 0; i < mParamTypes.length; i++ )
        {
            // Separate each parameter by a comma
            if (i != 0)
            {
                writer.append(", ");
            }
            
            TypeBase type = mParamTypes[i];
            // Must match the identifier written by makeSignature, since each value expression
            // refers to the generated method's own parameter.
            String paramName = XMLUtil.stripPrefix( mParamNames[i] );
            
            // They are simple types
            if (type instanceof PrimitiveType)
            {
                // Wraps the parameter in new statement
                writer.append( wrapWithCast(((PrimitiveType) type).getTypeClass(), paramName) );
            }
            // more complex type 
            else
            {
                // e.g. "quoteSymbolVariable" for complex shorthand name
                writer.append(paramName);
            }
        }
        
        // Closes the value array and appends the SOAP action string. For primitive returns it then
        // appends the unboxing suffix that balances the prefix written at the start of the
        // statement.
        if (mReturnType instanceof PrimitiveType)
        {
            writer.append(" }, \"").append(mSoapAction).append("\" )").
            append(returnSuffix(((PrimitiveType) mReturnType).getTypeClass()));
        }
        else
        {
            writer.append(" }, \"").append(mSoapAction).append("\" )").
            append("");
        }
        
        writer.append(";").append(NL).append("    }").append(NL);
    }
    
    /**
     * Proxy signature: a four-space indent, the public modifier, the return type name, the
     * parameters with stripped names, and then the THROWS_EXCEPTIONS clause on the next line.
     */
    private void makeSignature( StringBuffer writer ) throws JavaSourceGenerationException
    {
        writer.append("    ");         // write four spaces
        writer.append(mModifiers).append(' ');
        writer.append(mReturnType.getName()).append(' ');
        writer.append(mName).append('(');
        
        for ( int i = 0; i < mParamTypes.length; i++ )
        {
            if (i != 0)
            {
                writer.append(", ");
            }
            
            TypeBase type = mParamTypes[i];
            writer.append(type.getName());
            writer.append(' ');
            writer.append( XMLUtil.stripPrefix( mParamNames[i] ) );
        }
        
        writer.append(")").append(NL).append("        ").
                append(THROWS_EXCEPTIONS).append(NL);
    }
    
    /**
     * Placeholder server body: a marker comment, then a return of DefaultValueTable's value for a
     * primitive class, no return for void, and return null for any other type, so each non-void
     * method still returns a value.
     */
    private void makeSkeletonMethodBody( StringBuffer writer )
    {
        writer.append("    {").append(NL);
        writer.append("        // INSERT SERVICE CODE HERE").append(NL);
        
        if (mReturnType instanceof PrimitiveType)
        {
            Class repr = ((PrimitiveType) mReturnType).getTypeClass();
            // Void methods need no return statement.
            if (repr != Void.TYPE)
            {
                writer.append("        return ").append(DefaultValueTable.getDefaultValue(repr));
                writer.append(';').append(NL);
            }
        }
        else
        {
            // Non-primitive return types get null as their placeholder value.
            writer.append("        return ").append("null;").append(NL);
        }
        
        writer.append("    }").append(NL);
    }
    
    private void makeSkeletonSignature( StringBuffer writer ) throws JavaSourceGenerationException
    {
        writer.append("    ");         // write four spaces
        writer.append(mModifiers).append(' ');
        writer.append(mReturnType.getName()).append(' ');
        writer.append(mName).append('(');
        
        for ( int i = 0; i < mParamTypes.length; i++ )
        {
            if (i != 0)
            {
                writer.append(", ");
            }
            
            TypeBase type = mParamTypes[i];
            writer.append(type.getName());
            writer.append(' ');
            // As in the proxy signature, the Java identifier has its prefix stripped.
            writer.append( XMLUtil.stripPrefix( mParamNames[i] ) );
        }
        
        writer.append(")").append(NL);
    }
    
    /**
     * Looks up the ProxyType for the class in TYPES; only the classes registered in the static
     * block have entries.
     */
    private String returnPrefix( Class type )
    {
        return ( (ProxyType) TYPES.get(type) ).getReturnPrefix();
    }

    private String returnSuffix( Class type )
    {
        return ( (ProxyType) TYPES.get(type) ).getReturnSuffix();
    }
    
    /**
     * Surrounds the parameter identifier with the boxing text. For int, value x becomes new
     * Integer(x); for String, Date, BigDecimal and the array types, the wrapper strings are empty,
     * so x stays as it is.
     */
    private String wrapWithCast( Class type, String value )
    {
        return ( (ProxyType) TYPES.get(type) ).getWrapperPrefix() + value + 
            ( (ProxyType) TYPES.get(type) ).getWrapperSuffix();
    }
    
    /**
     * Appended verbatim to each proxy signature; the skeleton signature leaves it out.
     */
    static final String THROWS_EXCEPTIONS =
        "throws SoapException, SoapClientException, "
            + "com.hp.soap.handlerAPI.SerializationException, "
            + "java.io.IOException";
    
    static final String RETURN = "        return ";

    private String mModifiers;
    private TypeBase mReturnType;
    private String mName;
    private TypeBase[] mParamTypes;
    private String[] mParamNames;
    private String mSoapAction;
    private String[] m_xsdTypes;
    /**
     * Starts empty so that += in makeRequestTypesCode can concatenate; makeMethodBody writes it
     * only when it is non-empty.
     */
    private String m_requestTypesCode = "";
    private String m_responseTypesCode = "";
    
    private Argument m_returnArg;
    private Argument[] m_args;
    
    /**
     * Class-keyed table, filled once when the class loads and only read afterwards. Judging by how
     * the getters are used, each ProxyType holds, in constructor order, the return prefix, return
     * suffix, wrapper prefix and wrapper suffix.
     */
    private static Hashtable TYPES;

    static 
    {
        TYPES = new Hashtable(31);
        // All four strings are empty for void, so a void proxy emits the bare call with no return.
        TYPES.put(Void.TYPE, new ProxyType(Void.TYPE, "", "", "", ""));
        // Primitive entries box arguments with new Wrapper(...) and unbox results with a cast
        // followed by an xxxValue() call.
        TYPES.put(Boolean.TYPE, new ProxyType(Boolean.TYPE, "((Boolean)",
                ").booleanValue()", "new Boolean(", ")"));
        TYPES.put(Byte.TYPE, new ProxyType(Byte.TYPE, "((Byte)", ").byteValue()",
                "new Byte(", ")"));
        TYPES.put(Short.TYPE, new ProxyType(Short.TYPE, "((Short)", ").shortValue()",
                "new Short(", ")"));
        TYPES.put(Integer.TYPE, new ProxyType(Integer.TYPE, "((Integer)",
                ").intValue()", "new Integer(", ")"));
        TYPES.put(Long.TYPE, new ProxyType(Long.TYPE, "((Long)", ").longValue()",
                "new Long(", ")"));
        TYPES.put(Float.TYPE, new ProxyType(Float.TYPE, "((Float)", ").floatValue()",
                "new Float(", ")"));
        TYPES.put(Double.TYPE, new ProxyType(Double.TYPE, "((Double)",
                ").doubleValue()", "new Double(", ")"));
        // Reference and array types need only a cast on the result; their arguments are already
        // Objects, so the wrapper strings are empty.
        TYPES.put(String.class,
                new ProxyType(String.class, "(String)", "", "", "") );
        TYPES.put(Date.class,
                new ProxyType(Date.class,
                                                "(java.util.Date)", "", "", "") );
        TYPES.put(BigDecimal.class,
                new ProxyType(BigDecimal.class,
                                                                    "(java.math.BigDecimal)", "", "", "") );
        // Array classes are keyed by the runtime class of an empty array, which is the same object
        // as boolean[].class.
        TYPES.put((new boolean[0]).getClass(), new ProxyType((new boolean[0])
                .getClass(), "(boolean[])", "", "", ""));
        TYPES.put((new byte[0]).getClass(), new ProxyType((new byte[0]).getClass(),
                "(byte[])", "", "", ""));
        TYPES.put((new short[0]).getClass(), new ProxyType((new short[0]).getClass(),
                "(short[])", "", "", ""));
        TYPES.put((new int[0]).getClass(), new ProxyType((new int[0]).getClass(),
                "(int[])", "", "", ""));
        TYPES.put((new long[0]).getClass(), new ProxyType((new long[0]).getClass(),
                "(long[])", "", "", ""));
        TYPES.put((new float[0]).getClass(), new ProxyType((new float[0]).getClass(),
                "(float[])", "", "", ""));
        TYPES.put((new double[0]).getClass(), new ProxyType((new double[0])
                .getClass(), "(double[])", "", "", ""));
        TYPES.put((new String[0]).getClass(), new ProxyType((new String[0]).getClass(),
                "(String[])", "", "", ""));
        TYPES.put((new Date[0]).getClass(), new ProxyType((new Date[0]).getClass(),
                "(java.util.Date[])", "", "", ""));
        TYPES.put((new BigDecimal[0]).getClass(), new ProxyType((new BigDecimal[0])
                .getClass(), "(java.math.BigDecimal[])", "", "", ""));
    }
}
