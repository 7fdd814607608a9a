/*
 * Proxy for the plug-in with id plugins.Tagging. Callers can pass a tag text with three flags to
 * fTag and read the tags of the selection as strings. They can also open the tag dialog for an
 * element and model under a parent frame, modal or not, and show or remove an in-place editor on
 * an element's text container.
 */
package seeme.plugin.proxies;

import java.awt.Frame;
import java.util.List;

import seeme.model.structure.Element;
import seeme.model.structure.Model;
import seeme.model.structure.TextContainer;
import seeme.plugin.PlugInDetail;
import seeme.plugin.PlugInProxy;

/**
 * Interface for the Plugin "Tagging".
 *
 */
@PlugInDetail(plugInId = "plugins.Tagging")
public interface plugins_Tagging extends PlugInProxy {
  void fTag(String aText, boolean aYesProfileFlag, boolean aNoProfileFlag,
      boolean aCreateFilterFlag);

  public List<String> getTagsOfSelection();

  public void openFTagDialog(Frame aParent, Element aElement,
      boolean aAbstractModelFlag, Model aModel, boolean aModal);

  public void showInPlaceEditor(Element aElement, TextContainer aTextContainer);

  public void removeInPlaceEditor();
}
