/*
 * Shows a title as an HTML label that acts as a hyperlink when an href is set. Styling depends on
 * whether the href is blank and whether it has been visited: blue bold, darker blue once visited,
 * underlined on hover, orange while pressed, plain black without href. refresh rebuilds the text
 * whenever title or href changes, while the mouse listener LinkRepainterOnMouseActivities rewrites
 * it directly during pointer activity. LinkOpener tracks whether the pointer is over the label and
 * opens the browser on release only in that case.
 */
package seeme.help;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

import seeme.commons.Toolbox;
import seeme.commons.io.IOUtils;

public class ExternalLink extends JLabel
	{
	private static final long serialVersionUID = -3606761654479573080L;
    private static final Logger LOGGER = Logger.getLogger( ExternalLink.class );
    
    public static final String COLOR_BLACK = "#000000";
	public static final String COLOR_OUT = "#0000FF";
	public static final String COLOR_VISITED = "#0000CC";
	public static final String COLOR_OVER = "#3333DD";
    
	/**
	 * Colour for the pressed state, built from the AWT orange constant.
	 */
	private static final String COLOR_ORANGE = Toolbox.toString(Color.ORANGE);
	private String itsHref;
	private String itsTitle;
	/**
	 * Set on enter and cleared on exit by LinkOpener; releasing after dragging off the label
	 * therefore opens nothing.
	 */
	private boolean mouseOver;
	
	public ExternalLink()
		{
		LOGGER.debug("created.");
		addMouseListener(new LinkOpener());
		addMouseListener(new LinkRepainterOnMouseActivities());
		setVerticalTextPosition(SwingConstants.BOTTOM);
		}
	
	public String getHref()
		{
		return itsHref;
		}

	public void setTitle(String aTitle)
		{
		itsTitle = aTitle;
		refresh();
		}

	private boolean itsVisited; 
	public boolean isVisited()
		{
		return itsVisited;
		}

	/**
	 * A blank or null href selects the plain black style; otherwise the visited flag chooses
	 * between the two link colours.
	 */
	private void refresh()
		{
		if(StringUtils.isNotBlank(itsHref))
			{
			if(isVisited())
				{
				setText("<html><body><font size=\"30\" color=\""+COLOR_VISITED+"\"><b>" + getTitle() + "</b></font></body></html>");
				}
			else
				{
				setText("<html><body><font size=\"30\" color=\""+COLOR_OUT+"\"><b>" + getTitle() + "</b></font></body></html>");
				}
			}
		else
			{
			setText("<html><body><font size=\"30\" color=\""+COLOR_BLACK+"\">" + getTitle() + "</font></body></html>");
			}
		revalidate();
		repaint();
		}
	
	public void setHref(String aHref)
		{
		itsHref = aHref;
		refresh();
		}
	
	/**
	 * Marks the link visited only after the browser call returns; the label text is not refreshed
	 * here, the exit handler picks up the new colour.
	 */
	protected void fireAction()
		{
		IOUtils.openBrowserURL(itsHref);
		itsVisited = true;
		}
	
	public String getTitle()
		{
		return itsTitle;
		}
	
	class LinkOpener extends MouseAdapter
		{
		public void mouseEntered(MouseEvent me){
			mouseOver=true;
		}
		public void mouseExited(MouseEvent me){
			mouseOver=false;
		}
		/**
		 * Relies on mouseOver so that a press started on the label and released elsewhere does not
		 * open the link.
		 */
		public void mouseReleased(MouseEvent me){
			if(mouseOver){
				fireAction();
			}
		}
	}
	
	class LinkRepainterOnMouseActivities extends MouseAdapter
		{
		/**
		 * Hover style is applied only to labels with an href; others keep the default cursor.
		 */
		public void mouseEntered(MouseEvent aE)
			{
			ExternalLink link=ExternalLink.this;
			if(StringUtils.isNotBlank(itsHref))
				{
				link.setText("<html><body><font size=\"30\"  color=\"" + COLOR_OVER + "\"><b><u>"+link.getTitle()+"</u></b></font></body></html>");
				link.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.HAND_CURSOR));
				}
			else
				{
				link.setText("<html><body><font size=\"30\"  color=\""+COLOR_BLACK+"\">"+link.getTitle()+"</font></body></html>");
				link.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				}
			}
		
		@Override
		public void mousePressed(MouseEvent e)
			{
			ExternalLink link=ExternalLink.this;
			if(StringUtils.isNotBlank(itsHref))
				{
				// Pressed feedback applies to links only; a label without href is left unchanged.
				link.setText("<html><body><font size=\"30\" color=\""+COLOR_ORANGE+"\"><b><u>"+link.getTitle()+"</u></b></font></body></html>");
				link.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.HAND_CURSOR));
				}
			}
		
		@Override
		public void mouseReleased(MouseEvent e)
			{
			ExternalLink link=ExternalLink.this;
			// A link is shown in the visited colour even before fireAction has run; a label
			// without href keeps its plain text.
			if(StringUtils.isNotBlank(itsHref))
				{
				link.setText("<html><body><font size=\"30\" color=\""+COLOR_VISITED+"\"><b>"+link.getTitle()+"</b></font></body></html>");
				}
			}
		
		/**
		 * Restores the resting style, choosing the visited colour if fireAction has already run.
		 */
		public void mouseExited(MouseEvent aE)
			{
			ExternalLink link=ExternalLink.this;
			if(StringUtils.isNotBlank(itsHref))
				{
				if(isVisited())
					{
					link.setText("<html><body><font size=\"30\" color=\""+COLOR_VISITED+"\"><b>"+link.getTitle()+"</b></font></body></html>");
					}
				else
					{
					link.setText("<html><body><font size=\"30\" color=\""+COLOR_OUT+"\"><b>"+link.getTitle()+"</b></font></body></html>");
					}
				link.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				}
			else
				{
				link.setText("<html><body><font size=\"30\" color=\""+COLOR_BLACK+"\">"+link.getTitle()+"</font></body></html>");
				link.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				}
			}
		}
	}
