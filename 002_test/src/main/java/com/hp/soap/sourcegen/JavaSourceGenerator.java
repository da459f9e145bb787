package com.hp.soap.sourcegen;

import com.hp.soap.handlerAPI.TypeUnsupportedException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * Writes the Java proxy sources for a WSDL: one class extending WebServiceProxy with a method per
 * operation, and a class per struct type.
 *
 * java com.hp.soap.sourcegen.JavaSourceGenerator <WSDL URL or file> <output dir> [package [class]]
 */
public class JavaSourceGenerator
{
	public static void main(String[] args) throws Exception
	{
		if (args.length < 2)
		{
			System.err.println("usage: JavaSourceGenerator <WSDL URL or file> <output dir> [package [class]]");
			System.exit(1);
		}
		Vector files = generateProxySources(args[0], new File(args[1]),
			args.length > 2 ? args[2] : null, args.length > 3 ? args[3] : null);
		for (int i = 0; i < files.size(); i++)
			System.out.println(files.elementAt(i));
	}

	/**
	 * Package and class name null: as CodeGenerator derives them from the service address.
	 * Returns the files written.
	 */
	public static Vector generateProxySources(String wsdl, File outDir, String packageName, String className)
		throws WSDLParseException, JavaSourceGenerationException, TypeUnsupportedException, IOException
	{
		Element root;
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			File file = new File(wsdl);
			root = factory.newDocumentBuilder().parse(file.exists() ? file.toURI().toString() : wsdl).getDocumentElement();
		}
		catch (Exception e)
		{
			throw new WSDLParseException("cannot read WSDL " + wsdl + ": " + e, e);
		}

		CodeGenerator generator = new WSDLParser(root).getCodeGenerator();
		if (packageName != null)
			generator.setPackageName(packageName);
		if (className != null)
			generator.setClassName(className);

		File dir = new File(outDir, generator.getPackageName().replace('.', File.separatorChar));
		dir.mkdirs();
		Hashtable sources = generator.generateProxySources();
		Vector files = new Vector();
		for (Enumeration e = sources.keys(); e.hasMoreElements();)
		{
			String name = (String) e.nextElement();
			File f = new File(dir, name);
			Writer w = new FileWriter(f);
			w.write((String) sources.get(name));
			w.close();
			files.addElement(f);
		}
		return files;
	}
}
