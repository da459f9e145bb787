/*
 * Cocoon action that passes the CAS-authenticated user name to the sitemap as the parameter user.
 * It reads the attribute the CAS client filter keeps in the session. When there is no request or
 * no session, the value is an empty string.
 */
package org.selnetia.cocoon.actions;

import java.util.HashMap;
import java.util.Map;

import org.apache.avalon.framework.parameters.Parameters;
import org.apache.cocoon.acting.AbstractAction;
import org.apache.cocoon.environment.ObjectModelHelper;
import org.apache.cocoon.environment.Redirector;
import org.apache.cocoon.environment.Request;
import org.apache.cocoon.environment.Session;
import org.apache.cocoon.environment.SourceResolver;

public class CASUserAction extends AbstractAction {

  public Map act(Redirector redirector,
		 SourceResolver resolver,
		 Map objectModel,
		 String src,
		 Parameters parameters)
    throws Exception {
    
    Request request   = ObjectModelHelper.getRequest(objectModel);
    Session session = null;
    String username = "";


    if (request != null) {
      // Passing false looks up an existing session without creating one.
      session = request.getSession(false);

      if (session != null) {
        username = 
	  (String) session.getAttribute("edu.yale.its.tp.cas.client.filter.user");
      }
    } 

    Map sitemapParams = new HashMap();
    sitemapParams.put("user", username);

    return sitemapParams;
  }


}
