/*
 * Proxy for the plug-in with id plugins.Indication, through which callers read and set its
 * indication and edge colors, call resetColors and set a float thickness.
 */
package seeme.plugin.proxies;

import java.awt.Color;

import seeme.plugin.PlugInDetail;
import seeme.plugin.PlugInProxy;

/**
 * Interface for the Plugin "Indication"
 *
 */
@PlugInDetail(plugInId = "plugins.Indication")
public interface plugins_Indication extends PlugInProxy {

  public Color getIndicationColor();

  public Color getEdgeColor();

  public void setIndicationColor(Color aColor);

  public void setEdgeColor(Color aColor);

  public void resetColors();

  public void setThickness(float aThickness);

}
