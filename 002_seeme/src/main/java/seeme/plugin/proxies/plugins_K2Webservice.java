package seeme.plugin.proxies;

import java.util.List;

import seeme.model.structure.Element;
import seeme.plugin.PlugInDetail;
import seeme.plugin.PlugInProxy;

@PlugInDetail(plugInId = "plugins.K2Webservice")
public interface plugins_K2Webservice extends PlugInProxy {

  /**
   * Retrieves a list of contacts the user has on the K2 rig4.
   * 
   * @return a list of contact e-mails sorted descending by amount of uses with the rig
   */
  public String[] getContacts();

  /**
   * Downloads information about the models stored in this plugin to all elements of the this model.
   * Downloaded values are mapped to properties. All downloaded property values are stored in the
   * element custom properties HashMap so they persists between application launches and can bes
   * used in filters.
   */
  public void downloadInformation();

  /**
   * Uploads the whole model to the server
   */
  public void uploadModel();

  /**
   * Uploads the selected elements to the server
   * @param elements - the selected elements
   */
  public void uploadModelFragments(List<Element> elements);

  /**
   * Gets all tags the user has set
   * @return a list of all tags of the current user.
   */
  public List<String> getTagsFromServer();

}
