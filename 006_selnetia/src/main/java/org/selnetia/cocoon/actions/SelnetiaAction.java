package org.selnetia.cocoon.actions;

import java.util.Map;

import org.apache.avalon.framework.parameters.Parameters;
import org.apache.cocoon.acting.AbstractAction;
import org.apache.cocoon.environment.Redirector;
import org.apache.cocoon.environment.SourceResolver;

public class SelnetiaAction extends AbstractAction {
  protected String webdavpath;
  
  public Map act(Redirector redirector,
                 SourceResolver resolver, 
                 Map objectModel,
                 String src,
                 Parameters parameters)
      throws Exception
    {
    // Returning null tells Cocoon the action failed, so nested sitemap steps are skipped.
    return null;
  }

  
  // strips from apath everything up to and including the last segment of webdavpath
  protected String checkRootInPath (String apath) {
    
    // For webdavpath /slide/files/site, upnode is "/site". An apath of "/site/a/b" becomes "/a/b",
    // cut at the first match that ends a segment ("/sites/a" is kept as it is).
    String upnode = webdavpath.substring(webdavpath.lastIndexOf('/'));
    if (!upnode.equals("")){
      int index = (apath + "/").indexOf (upnode.endsWith("/") ? upnode : upnode + "/");
      if (index != -1 && index < apath.length()){
	apath = apath.substring(index + upnode.length());
      }
    }
    return apath; 
  }
 
}
