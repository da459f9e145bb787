package test.tool;

import com.hp.soap.description.WSDLWriter;
import com.hp.soap.servlet.MessageEndpoint;

import java.lang.reflect.Method;

/**
 * Convenience class for building a WSDLWriter for one method of a class.
 */
public class WSDLGenerator {

    public static WSDLWriter generateWSDL(Class clazz, String methodName, Class [] parameters)
        throws Exception {
        // getMethod finds only public methods, inherited ones included, and throws
        // NoSuchMethodException otherwise.
        Method m = clazz.getMethod(methodName, parameters);
        String cname = clazz.getName();
        // For "a.b.Foo" this gives "Foo". With no package, lastIndexOf returns -1, so the whole
        // name is kept.
        String simplename = cname.substring(cname.lastIndexOf('.')+1);  // get just the name of the class
        String handlerName = "/prefix/" + simplename;
        MessageEndpoint endpoint = new MessageEndpoint("myserver", 100, handlerName); // third parameter does not include hostname or port
        WSDLWriter wsdl = new WSDLWriter(endpoint);
        wsdl.addMethod(m);
        return wsdl;
    }
}
