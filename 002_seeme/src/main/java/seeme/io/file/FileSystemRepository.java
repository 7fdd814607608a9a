/*
 * Maps SeeMe URLs to files on the local file system. mightOpen accepts absolute paths and file:
 * URLs. openModel and saveModel validate the URL, turn it into a File through the overridable
 * createFile, and stream the content through the inherited readModel and writeModel. A normal
 * save, unlike an autosave, first moves the existing file into a single backup slot. moveOut
 * stores a file chooser's FileSystemView and FileView, and a later moveIn puts them back, so
 * moveOut has to run before moveIn.
 */
package seeme.io.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.filechooser.FileSystemView;
import javax.swing.filechooser.FileView;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

import seeme.commons.io.SeeMeURL;
import seeme.commons.model.IModel;
import seeme.commons.ui.SeeMeResourceGrabber;
import seeme.io.DefaultLoadedModel;
import seeme.io.ILoadedModel;
import seeme.io.repository.SeeMeRepositoryBase;
import seeme.model.structure.BasicModel;
import seeme.system.SeeMeContextFactory;

public class FileSystemRepository extends SeeMeRepositoryBase {
	private static final Logger LOGGER = Logger
			.getLogger(FileSystemRepository.class);

	public static final String ID = "seeme.io.file.FileSystemRepository";

	private FileSystemView itsFileSystemView;

	private FileView itsFileView;

	@Override
	public String getId() {
		return ID;
	}

	public FileSystemRepository() {
	}

	@Override
	public boolean mightOpen(String aAbsolutePath) {
		try {
			File file = new File(aAbsolutePath);
			if (file.isAbsolute()) {
				return true;
			}
			URL url = new URL(aAbsolutePath);
			return "file".equals(url.getProtocol());
		} catch (Exception e) {
			// A malformed URL, or the NullPointerException from new File(null), is logged at debug
			// level and answered with false.
			LOGGER.debug(e, e);
			return false;
		}
	}

	@Override
	public String getShorterName(String absolutePath) {
		// Splits on the platform separator: '\' on Windows and '/' elsewhere.
		return getShorterName(absolutePath, File.separatorChar);
	}

	@Override
	public void moveOut(JFileChooser aFilechooser) {
		// Until this has run, both fields are null, and moveIn would hand nulls to the chooser.
		itsFileSystemView = aFilechooser.getFileSystemView();
		itsFileView = aFilechooser.getFileView();
	}

	@Override
	public String getName() {
		return SeeMeResourceGrabber.getText("filesystem.repository.name");
	}

	@Override
	public String getDescription() {
		return SeeMeResourceGrabber.getText("filesystem.repository.description");
	}

	@Override
	public ILoadedModel openModel(SeeMeURL aSeeMeUrl, String aFormat)
			throws IOException, IllegalArgumentException, FileNotFoundException {
		validate(aSeeMeUrl);
		File file = createFile(aSeeMeUrl);
		LOGGER.debug("openModel()" + file);
		// The existence check comes first so that the error message shows only the bare file name
		// and not the full path.
		if (!file.exists()) {
			throw new FileNotFoundException(SeeMeResourceGrabber.getText(
					"io.input.fileNotFoundException", new Object[] { file
							.getName() }));
		}

		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			IModel openModel = readModel(aSeeMeUrl, fis, aFormat);
			// The model is named after the file, extension included, and this replaces any name
			// readModel gave it.
			openModel.setName(file.getName());
			return new DefaultLoadedModel(openModel);
		} finally {
			// Runs even when readModel throws; closeQuietly also accepts the null left when the
			// stream could not be opened.
			IOUtils.closeQuietly(fis);
		}
	}

	/**
	 * Every operation in this class builds its File here, so a subclass can remap URLs in one
	 * place.
	 */
	protected File createFile(SeeMeURL seeMeUrl) {
		return new File(seeMeUrl.getAbsolutePath());
	}

	@Override
	public SeeMeURL saveModel(SeeMeURL aSeeMeUrl, IModel aModel, String aFormat)
			throws IOException, IllegalArgumentException {
		validate(aSeeMeUrl);
		String absolutePath = aSeeMeUrl.getAbsolutePath();
		if (absolutePath == null) {
			throw new FileNotFoundException(SeeMeResourceGrabber
					.getText("io.output.fileNotFoundException"));
		}

		// Autosaves skip both the backup and, further down, the renaming of the model.
		if (!BasicModel.autosave) {
			File old = createFile(aSeeMeUrl);
			boolean ok = true;
			if (old.exists()) {
				// rename previous file as backup file
				String applicationPath = SeeMeContextFactory.getContext()
						.getSeeMeSettings().getAutosaveDestination();

				File backupDir = new File(applicationPath + "/seeme_backups/");
				// The result of mkdirs is not checked; if the folder is missing, the delete and
				// rename below fail and only the warning follows.
				backupDir.mkdirs();

				applicationPath = backupDir.getAbsolutePath();

				// Only one backup per model name is kept: "<nativeName>_beforeLastSave.<ext>" in
				// seeme_backups, with the extension of the saved file so that it opens again in
				// its format, and it is deleted before the rename. Both steps may fail (the
				// folder is made first if missing); that is only logged and the save still goes
				// ahead.
				File older = new File(applicationPath + "/"
						+ aModel.getNativeName() + "_beforeLastSave." + FilenameUtils.getExtension(absolutePath));
				if (older.isFile()) {
					ok &= older.delete();
				}
				// Example: native name "plan" and a target of ".../x.seeme" move the old file to
				// ".../seeme_backups/plan_beforeLastSave.seeme". The slot is keyed by native name,
				// not by file name.
				ok &= old.renameTo(new File(applicationPath + "/"
						+ aModel.getNativeName() + "_beforeLastSave." + FilenameUtils.getExtension(absolutePath)));
			}
			// ok stays true when there was no earlier file to move.
			if (!ok) {
				LOGGER
						.warn("Existing file failed to be renamed / removed: '"
								+ old.getAbsolutePath() + "'");
			}
		}
		File saveFile = createFile(aSeeMeUrl);
		FileOutputStream fos = null;
		try {
			// Creates the file or truncates it; after a successful backup rename, no file is
			// present at this path any more.
			fos = new FileOutputStream(saveFile);
			writeModel(aSeeMeUrl, aModel, fos, aFormat);
		} finally {
			IOUtils.closeQuietly(fos);
		}

		if (!BasicModel.autosave) {
			aModel.setName(saveFile.getName());
		}
		// The URL comes back unchanged.
		return aSeeMeUrl;
	}

	@Override
	public InputStream createInputStream(SeeMeURL seeMeUrl) throws IOException,
			IllegalArgumentException, FileNotFoundException {
		validate(seeMeUrl);
		File file = createFile(seeMeUrl);
		// The caller owns the returned stream and must close it; a missing file raises
		// FileNotFoundException here.
		return new FileInputStream(file);
	}

	@Override
	public OutputStream createOutputStream(SeeMeURL seeMeUrl, String contentType)
			throws IOException, IllegalArgumentException {
		validate(seeMeUrl);
		File file = createFile(seeMeUrl);
		return new FileOutputStream(file);
	}

	@Override
	public File newFile(SeeMeURL seeMeUrl, File aNeighborFile)
			throws IOException, IllegalArgumentException {
		validate(seeMeUrl);
		return createFile(seeMeUrl);
	}

	@Override
	public void moveIn(JFileChooser aFileChooser, JPanel aAccessoryPanel) {
		aFileChooser.setFileSystemView(itsFileSystemView);
		aFileChooser.setFileView(itsFileView);
		// updateUI makes the chooser redraw with the restored views.
		aFileChooser.updateUI();
	}

}
