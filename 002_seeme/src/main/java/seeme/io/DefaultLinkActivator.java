/*
 * Opens the destination of a model link in the way that suits it. Image files become a preview
 * container beside the linked element. A named application is started with the destination as its
 * argument. A SeeMe model file (.cme or .som) is opened in the editor, and any other destination
 * is handed to the desktop browser or file handler. Every path first builds the destination
 * through getAbsoluteURL, which needs a saved model. When launching fails, the link dialog is
 * reopened with the field most likely at fault highlighted.
 */
package seeme.io;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.StringTokenizer;

import javax.annotation.Resource;
import javax.imageio.ImageIO;

import org.apache.log4j.Logger;

import seeme.canvas.ILinkChanger;
import seeme.canvas.editor.LinkDialog;
import seeme.canvas.layer.feedback.OpenLinkFeedback;
import seeme.commons.io.SeeMeFileFilter;
import seeme.commons.io.SeeMeURL;
import seeme.commons.model.IModel;
import seeme.commons.ui.SeeMeResourceGrabber;
import seeme.gui.GUIHelper;
import seeme.gui.SeeMeMessage;
import seeme.gui.SeeMeModel;
import seeme.gui.SeeMeProjectManager;
import seeme.io.file.FileSystemRepository;
import seeme.model.ctx.ILinkActivator_for_Model;
import seeme.model.structure.Element;
import seeme.model.structure.PreviewContainer;
import seeme.model.structure.attributeable.LinkSpecification;
import seeme.model.structure.attributeable.Specifing;
import seeme.system.SeeMeContextFactory;

public class DefaultLinkActivator implements ILinkActivator,
		ILinkActivator_for_Model {

	/**
	 * Shared by all instances; receives launch failures and path resolution warnings.
	 */
	private static final Logger itsLogger = Logger.getLogger(DefaultLinkActivator.class);

	/**
	 * Injected; the IModel overloads use it to find the matching SeeMeModel before delegating.
	 */
	@Resource
	private SeeMeProjectManager itsProjectManager;

	@Override
	public void showLink(SeeMeModel urlContext, LinkSpecification link) {
		// Feedback is shown before any check, so it appears even when the model turns out to be
		// unsaved.
		OpenLinkFeedback.createFeedback(link.getDisplay());

		String commandNoQuotes = getAbsoluteURL(urlContext, link, false);
		String commandWithQuotes = getAbsoluteURL(urlContext, link, true);

		// Null means the model has no file on disk yet, so relative links cannot be resolved.
		if (commandNoQuotes == null || commandWithQuotes == null) {
			SeeMeMessage.displayInfo("Error. Model not saved.");
			// TODO: i18n
		} else if (endsWithImageFileExtension(commandNoQuotes)) {
			Element toBeAttachedTo = link.getDisplay().getParent();
			// Without a preview component on the parent nothing is shown and no undo step is
			// recorded.
			if (toBeAttachedTo.hasPreviewComponent()) {
				if (toBeAttachedTo.getPreviewComponent()
						.linkHasPreviewContainer(link)) {
					toBeAttachedTo.getPreviewComponent()
							.getPreviewContainerByLink(link)
							.setImageUrl(commandNoQuotes);
					toBeAttachedTo.getPreviewComponent()
							.getPreviewContainerByLink(link).setVisible(true);
				} else {
					// A new container is placed 200 units right of and 100 units above the parent,
					// e.g. parent at (50, 300) gives (250, 200).
					PreviewContainer pc = createPreviewContainer(toBeAttachedTo, "",
							toBeAttachedTo.getX() + 200.0,
							toBeAttachedTo.getY() - 100.0, 0, commandNoQuotes);
					toBeAttachedTo.getPreviewComponent().addRelations(link, pc);
				}
				// One undo step covers either the reused or the new container.
				SeeMeContextFactory.getContext().getUndoRedoManager()
						.createUndoStep(toBeAttachedTo.getModel());
			}
		} else if (link.isApplicationSet()) {
			// the application and the destination as two arguments, whatever spaces they hold
			String application = link.getApplication().trim();
			// The command string is "application destination", so skipping the trimmed
			// application's length plus one for the joining space leaves just the destination.
			openByExec(new String[] { application, commandNoQuotes.substring(application.length() + 1) },
					link.getDisplay());
		} else if (!commandNoQuotes.trim().endsWith(".cme")
				&& !commandNoQuotes.trim().endsWith(".som")) {
			open(commandNoQuotes.trim(), link.getDisplay());
		} else {
			// Reached only for names ending in .cme or .som; the file filters are checked again
			// before the model is opened.
			File file = new File(commandNoQuotes);
			SeeMeURL seeMeUrl = SeeMeURL.newInstance(file.getAbsolutePath(),
					FileSystemRepository.ID, file);

			if (SeeMeFileFilter.CME.accept(file)
					|| SeeMeFileFilter.SOM.accept(file)) {
				SeeMeContextFactory.getContext().getSeeMeController()
						.openModel(seeMeUrl);
			}
		}
	}

	/**
	 * Adapter for callers holding only an IModel; resolves it to the project's SeeMeModel and
	 * delegates.
	 */
	public void showLink(IModel aUrlContext, LinkSpecification aLink) {
		SeeMeModel model = itsProjectManager.findModelByModel(aUrlContext);
		showLink(model, aLink);
	}

	/**
	 * Takes the text after the last dot, lowercased, and asks ImageIO for a reader of that suffix;
	 * "ico" counts as an image even without a reader. Example: "/pics/Photo.PNG" gives suffix
	 * "png", and a PNG reader exists, so the result is true.
	 */
	private static boolean endsWithImageFileExtension(String commandNoQuotes) {
		String commandLowercase = commandNoQuotes.toLowerCase();
		StringTokenizer tokenizer = new StringTokenizer(commandLowercase, ".");
		String suffix = "";

		while (tokenizer.hasMoreTokens()) {
			suffix = tokenizer.nextToken();
		}

		boolean readable = false;
		if (ImageIO.getImageReadersBySuffix(suffix).hasNext()) {
			readable = true;
		}
		return readable || suffix.equals("ico");
	}

	/**
	 * Lets the user correct a link after a launch failure. A null element does nothing.
	 * Highlighting applies only when the changer is a LinkDialog.
	 */
	private void reOpenLinkDialog(Element element, boolean hightlightFile,
			boolean highlightApplication) {
		if (element != null) {
			ILinkChanger linkChanger = GUIHelper
					.createLinkChanger(SeeMeContextFactory.getContext()
							.getSeeMeFrame().getFrame());

			if (linkChanger instanceof LinkDialog) {
				LinkDialog dialog = (LinkDialog) linkChanger;
				dialog.highlightAppTextField(highlightApplication);
				dialog.highlightFileTextField(hightlightFile);
			}

			linkChanger.modifyLink(element, element.getPosition());
		}
	}

	private void open(String location, Element textContainer) {
		Desktop desktop = Desktop.getDesktop();
		try {
			// Only these three URL schemes go to the browser; everything else is treated as a
			// local file path.
			if (location.startsWith("http://")
					|| location.startsWith("https://")
					|| location.startsWith("ftp://")) {
				desktop.browse(new URI(location));
			} else {
				desktop.open(new File(location));
			}
		} catch (IOException e) {
			SeeMeMessage
					.displayError(SeeMeResourceGrabber
							.getText("linkdialog.application.chooseapp"));
			reOpenLinkDialog(textContainer, false, true);
			itsLogger.error(e, e);
		} catch (IllegalArgumentException e) {
			SeeMeMessage
					.displayError(SeeMeResourceGrabber
							.getText("linkdialog.url.notfound"));
			reOpenLinkDialog(textContainer, true, false);
		} catch (URISyntaxException e) {
			itsLogger.error(e, e);
		}
	}

	/**
	 * The array form passes each element as one argument, so spaces inside the application path or
	 * destination do not split them.
	 */
	private void openByExec(String[] command, Element textContainer) {
		try {
			Runtime.getRuntime().exec(command);
		} catch (IOException e) {
			SeeMeMessage.displayError(SeeMeResourceGrabber
					.getText("linkdialog.error.random"));
			reOpenLinkDialog(textContainer, false, false);
			itsLogger.warn(e, e);
		}
	}

	@Override
	public boolean isPreviewable(SeeMeModel urlContext, LinkSpecification link) {
		boolean previewable = false;
		// Only the unquoted form is needed, and an unsaved model (null) is never previewable.
		String commandNoQuotes = getAbsoluteURL(urlContext, link);
		if (commandNoQuotes != null && endsWithImageFileExtension(commandNoQuotes)) {
			previewable = true;
		}
		return previewable;
	}

	public boolean isPreviewable(IModel aUrlContext, LinkSpecification aLink) {
		SeeMeModel model = itsProjectManager.findModelByModel(aUrlContext);
		return isPreviewable(model, aLink);
	}

	@Override
	public String getAbsoluteURL(SeeMeModel urlContext, LinkSpecification link) {
		return getAbsoluteURL(urlContext, link, false);
	}

	public String getAbsoluteURL(IModel aUrlContext, LinkSpecification aLink) {
		SeeMeModel model = itsProjectManager.findModelByModel(aUrlContext);
		return getAbsoluteURL(model, aLink);
	}

	/**
	 * Builds "application destination", or only the destination when no application is set. A
	 * destination containing "rel#" loses its first four characters and is resolved against the
	 * model's folder. Example: model /m/a.cme and "rel#img/x.png" give /m/img/x.png. With
	 * withQuotes the whole string is wrapped in double quotes. Returns null while the model has no
	 * absolute filename.
	 */
	private String getAbsoluteURL(SeeMeModel urlContext, LinkSpecification link,
			boolean withQuotes) {
		String dest = link.getDestination();
		// the application and the destination are two words of the command
		String command = link.isApplicationSet() ? link.getApplication().trim() + " " : link.getApplication();

		if (urlContext.getAbsoluteFilename() != null) {
			if (dest.contains("rel#")) {
				File modelFile = new File(urlContext.getAbsoluteFilename());
				String modelPath;
				// A model stored as a file resolves against its parent folder; a directory model
				// resolves against itself.
				if (modelFile.isDirectory() == false) {
					modelPath = modelFile.getParentFile().getAbsolutePath();
				} else {
					modelPath = modelFile.getAbsolutePath();
				}

				dest = dest.substring("rel#".length());
				File absoluteFile = new File(modelPath, dest);
				try {
					// Canonical form removes ".." segments; if that fails, the plain absolute path
					// is used and a warning is logged.
					dest = absoluteFile.getCanonicalPath();
				} catch (IOException e) {
					dest = absoluteFile.getAbsolutePath();
					itsLogger.warn(e, e);
				}
			}

			if (withQuotes) {
				return "\"" + command + dest + "\"";
			} else {
				return command + dest;
			}
		} else {
			return null;
		}

	}

	/**
	 * Helper for generating preview container
	 */

	private static PreviewContainer createPreviewContainer(Element parent, String commenttext,
			double xPos, double yPos, int fontAlignment, String imageURL) {

		// The PREVIEW specification is created detached from the attribute component and belongs
		// to the new container.
		Specifing spec = parent.getAttributeComponent()
				.createSpecificationWithoutAddingToComponent("PREVIEW",
						commenttext);

		PreviewContainer pc = PreviewContainer.createPreviewContainer(parent,
				xPos, yPos, spec);

		// The image is looked up in the shared image cache before its URL is set on the container;
		// the returned value is not used here.
		SeeMeContextFactory.getContext().getImageCache()
				.getFromImageCache(imageURL);

		pc.setImageUrl(imageURL);
		pc.setFontAlignment(fontAlignment);
		pc.setFormatIndependent(false);
		return pc;
	}

}
