/*
 * Holds the executable tasks behind the editor's commands; each is a static nested class whose
 * execute does one step. Tasks that work on the diagram extend BaseTask, which gets the current
 * Model from the injected project manager on each call. The IOTask subclasses hand off to the
 * IOController. Zoom, grid, help and update tasks implement ITask directly and use only their own
 * injected services. Undo and redo replace the whole current model, so they save the view centre
 * and zoom before the swap and restore them afterwards.
 */
package seeme.gui.tasks;

import java.awt.geom.Point2D;
import java.util.List;

import javafx.application.Platform;

import javax.annotation.Resource;

import org.apache.log4j.Logger;

import seeme.canvas.Canvas;
import seeme.canvas.InPlaceEditor;
import seeme.canvas.MainView;
import seeme.canvas.event.Controller;
import seeme.canvas.event.GridController;
import seeme.canvas.event.MoveTracker;
import seeme.canvas.renderer.AlignmentHelper;
import seeme.commons.io.update.IUpdateManager;
import seeme.commons.message.IMessage;
import seeme.commons.model.IModel;
import seeme.commons.model.message.IElementCreationMessage;
import seeme.commons.ui.SeeMeResourceGrabber;
import seeme.gui.IOController;
import seeme.gui.SeeMeFrame;
import seeme.gui.SeeMeProjectManager;
import seeme.gui.copypaste.CopyPasteManager;
import seeme.gui.undoredo.UndoRedoManager;
import seeme.help.IHelpManager;
import seeme.model.structure.Element;
import seeme.model.structure.ElementTypes;
import seeme.model.structure.Model;
import seeme.model.structure.Relation;
import seeme.model.structure.TextContainer;
import seeme.model.util.ModelException;
import seeme.system.SeeMeContextFactory;

public class Tasks
{

	/**
	 * Steps the current model back through the undo manager while keeping the user's viewport.
	 */
	public static class UnDoTask extends BaseTask
	{
		private static final Logger LOGGER = Logger.getLogger(UnDoTask.class);

		@Resource
		private UndoRedoManager itsUndoRedoManager;
		@Resource(name = "view")
		private Canvas view;

		@Override
		public void execute(ITaskContext aTaskContext)
		{
			try
			{
				// The zoom-dirty flag stays set for the whole swap, and the finally block clears
				// it again even when undo throws.
				SeeMeContextFactory.getContext().getMainView().setZoomIsDirty(true);
				// The centre and zoom are captured before the model is replaced, so that the
				// replacement does not move the view.
				java.awt.geom.Point2D.Double oldCenter = view.getViewCenter();
				double oldZoom = view.getZoom();

				IModel oldModel = itsUndoRedoManager.undo(itsProjectManager.getCurrentModel());
				itsProjectManager.replaceModelInCurrentModel(oldModel);

				view.setViewCenter(oldCenter);
				view.setZoom(oldZoom);

			}
			catch (ModelException e)
			{
				// If undo throws, the exception is only logged at debug level, and the saved
				// centre and zoom are not reapplied.
				LOGGER.debug(e, e);
			}
			catch (IllegalStateException e)
			{
				LOGGER.debug(e, e);
			}
			finally
			{
				SeeMeContextFactory.getContext().getMainView().setZoomIsDirty(false);
			}
		}
	}

	public static class CopyTask extends BaseTask
	{
		@Resource private CopyPasteManager itsCopyPasteManager;

		@Override
		public void execute(ITaskContext aTaskContext)
		{
			itsCopyPasteManager.copy(getCurrentModel());
		}
	}

	public static class CutTask extends BaseTask
	{
		@Resource private CopyPasteManager itsCopyPasteManager;

		@Override
		public void execute(ITaskContext aTaskContext)
		{
			itsCopyPasteManager.cut(getCurrentModel());
		}
	}

	public static class PasteTask extends BaseTask
	{
		/**
		 * Der CopyPasteManager fuehrt die Paste-Operation durch.
		 */
		@Resource private CopyPasteManager itsCopyPasteManager;

		@Resource(name = "view")
		private Canvas view;

		@Override
		public void execute(ITaskContext aTaskContext)
		{
			double eigentlicheMausPositionX, eigentlicheMausPositionY;
			Canvas focusedView = view;
			// With the mouse outside the view, the paste goes to the view centre, whose
			// coordinates are used as they are.
			if (focusedView.getMousePosition() == null)
			{
				eigentlicheMausPositionX = focusedView.getViewCenter().getX();
				eigentlicheMausPositionY = focusedView.getViewCenter().getY();
			}
			else
			{
				// The mouse position is divided by the zoom to give model coordinates, for example
				// 300 px at zoom 1.5 becomes 200.
				eigentlicheMausPositionX = focusedView.getMousePosition().getX() / focusedView.getTransformation()
						.getZoom();
				eigentlicheMausPositionY = focusedView.getMousePosition().getY() / focusedView.getTransformation()
						.getZoom();
			}

			itsCopyPasteManager.paste(getCurrentModel(), eigentlicheMausPositionX, eigentlicheMausPositionY);
			// After pasting, the project manager is told the model changed, and then the model is
			// repainted.
			itsProjectManager.currentModelChanged();
			getCurrentModel().repaint();
		}
	}

	public static class DuplicateTask extends BaseTask
	{
		/**
		 * Der CopyPasteManager fuehrt das Duplizieren durch.
		 */
		@Resource private CopyPasteManager itsCopyPasteManager;

		@Resource(name = "view")
		private Canvas view;

		@Override
		public void execute(ITaskContext aTaskContext)
		{
			double x, y;
			// Records whether the context tab was selected before duplicating, so the later JavaFX
			// step can restore that selection.
			final boolean pDuplicateWasContext = SeeMeFrame
					.getRibbon()
					.getSelectedRibbonTab() == SeeMeFrame.getRibbonTab(
					"ribbon.context");
			Canvas focusedView = view;
			// During a move drag the copy goes straight under the mouse, with no search for a free
			// spot; with the mouse outside the view it goes to a free spot near the view centre.
			if (SeeMeContextFactory
					.getContext()
					.getController()
					.getCurrentTracker() instanceof MoveTracker && focusedView.getMousePosition() != null)
			{
				x = focusedView.getMousePosition().getX()
						/ focusedView
						.getTransformation()
						.getZoom();
				y = focusedView.getMousePosition().getY()
						/ focusedView
						.getTransformation()
						.getZoom();
			}
			else
			{
				// Without a move drag, the start point is the view centre when the mouse is
				// outside the view, otherwise the zoom-corrected mouse position.
				if (focusedView.getMousePosition() == null)
				{
					x = focusedView.getViewCenter().getX();
					y = focusedView.getViewCenter().getY();
				}
				else
				{
					x = focusedView.getMousePosition().getX()
							/ focusedView
							.getTransformation()
							.getZoom();
					y = focusedView.getMousePosition().getY()
							/ focusedView
							.getTransformation()
							.getZoom();
				}
				// shift diagonally until the target position is free
				while (SeeMeContextFactory.getContext().getSeeMeProjectManager().getCurrentModel().getModel().getElementOnTarget(x + 10, y + 10) != null)
				{
					// Each step probes the point 10 further right and down and moves the target by
					// 20, for example start (100,100) probes (110,110); if that is occupied, the
					// next start is (120,120), which probes (130,130).
					x += 20;
					y += 20;
				}
			}

			// The view is not passed in: the copy goes into the current model at the computed x
			// and y.
			itsCopyPasteManager.duplicate(getCurrentModel(), x, y);
			itsProjectManager.currentModelChanged();
			getCurrentModel().repaint();

			// The ribbon is changed on the JavaFX application thread, because this task is not
			// known to run there.
			Platform.runLater(() ->
			{
				// The context tab is only added back when it is missing; the tab is then selected
				// again only if it was the selected tab before the duplicate.
				if (!SeeMeFrame
						.getRibbon()
						.getTabs()
						.contains(SeeMeFrame.getRibbonTab("ribbon.context")))
				{
					SeeMeFrame
							.getRibbon()
							.getTabs()
							.add(SeeMeFrame.getRibbonTab("ribbon.context"));
					if (pDuplicateWasContext)
					{
						SeeMeFrame
								.getRibbon()
								.setSelectedRibbonTab(SeeMeFrame.getRibbonTab(
										"ribbon.context"));
					}
				}
			});
		}
	}

	public static class TextTask extends BaseTask
	{
		@Override
		public void execute(ITaskContext aTaskContext)
		{
			// A new free text with the localized default text is placed at the centre of the
			// model's MainView.
			String freetext = SeeMeResourceGrabber.getText("attributeDialog.newFreetext");
			IElementCreationMessage message = getCurrentModel().getMessageFactory().createCreateFreeTextMessageWithAlignment(
					getCurrentModel().getCanvasConnector(), freetext,
					((MainView) getCurrentModel().getView(MainView.class)).getViewCenter().getX(),
					((MainView) getCurrentModel().getView(MainView.class)).getViewCenter().getY(), 0,
					null);
			message.setShallBeRecorded(false); // Engineering-Action
			getCurrentModel().getMessageController().process(message);
			// The created element is cast to TextContainer so that an in-place editor opens on it
			// right away.
			InPlaceEditor.createInPlaceEditorForNewElement((TextContainer) message.getCreatedElement());
		}
	}

	public static class NextSnapTask extends BaseTask
	{
		@Override
		public void execute(ITaskContext aTaskContext)
		{
			IMessage message = getCurrentModel().getMessageFactory().createShowNextSnapshotMessage();
			getCurrentModel().getMessageController().process(message);
			// After the snapshot switch has been processed, an undo step is recorded for the
			// current model.
			SeeMeContextFactory.getContext().getUndoRedoManager()
					.createUndoStep(getCurrentModel());
		}
	}

	public static class PrevSnapTask extends BaseTask
	{
		@Override
		public void execute(ITaskContext aTaskContext)
		{
			IMessage message = getCurrentModel().getMessageFactory().createShowPreviousSnapshotMessage();
			getCurrentModel().getMessageController().process(message);
			SeeMeContextFactory.getContext().getUndoRedoManager()
					.createUndoStep(getCurrentModel());
		}
	}

	public static class AlignTask extends BaseTask
	{
		protected String itsAlign;

		public void setAlign(String aAlign)
		{
			itsAlign = aAlign;
		}

		@Override
		public void execute(ITaskContext aTaskContext)
		{
			List<Element> selectedElements = getCurrentModel().getAllSelectedElements();

			// Aligns only when something is selected, and not when the selection is exactly one
			// element that sits on a relation. For example, a single entity on a relation does
			// nothing, while two elements are aligned.
			if ((selectedElements.size() != 1 || !ElementTypes.isEntityOnRelation(selectedElements.get(0))) &&
					selectedElements.size() > 0)
			{
				// itsAlign is passed on unchanged; it is null until setAlign has been called.
				AlignmentHelper.alignElements(selectedElements, itsAlign);
				getCurrentModel().fireModelChanged();
			}

		}

	}

	public static class RefreshTask extends BaseTask
	{
		@Resource
		private Controller itsController;

		public Controller getController()
		{
			return itsController;
		}

		@Override
		public void execute(ITaskContext aTaskContext)
		{
			// The controller is switched to the refresh action before the selected divider and
			// element are connected.
			getController().setCurrentAction(Controller.ACTION_REFRESH);

			getCurrentModel().connectSelectedDividerAndElement();
		}
	}

	public static class CommentTask extends BaseTask
	{
		@Override
		public void execute(ITaskContext aTaskContext)
		{

			List<Element> sel = getCurrentModel().getAllSelectedElements();
			// Only the first selected element gets the comment; the rest of the selection is
			// ignored.
			if (!sel.isEmpty())
			{
				Element el = sel.get(0);
				// Segment lines and waypoints get no comment, and the task then returns without
				// effect.
				if (ElementTypes.isSegmentLine(el) || ElementTypes.isWayPoint(el))
				{
					return;
				}

				// A relation's comment is placed 30 left of and 30 above its first anchor point,
				// not relative to the relation's own x and y.
				if (ElementTypes.isRelation(el))
				{
					String newComment = (SeeMeResourceGrabber.getText("attributeDialog.newComment"));
					IElementCreationMessage message = getCurrentModel().getMessageFactory().createCreateNewCommentMessageWithAlignment(
							el, newComment,
							((Relation) el).getAnchorPoint1().getX() - 30, ((Relation) el).getAnchorPoint1().getY() - 30,
							0, null);
					message.setShallBeRecorded(false); // Engineering-Action
					// The message goes to the message controller of the element's own model rather
					// than through getCurrentModel.
					el.getModel().getMessageController().process(message);
					InPlaceEditor.createInPlaceEditorForNewElement((TextContainer) message.getCreatedElement());
				}
				else
				{
					String newComment = (SeeMeResourceGrabber.getText("attributeDialog.newComment"));
					// For other elements the offset is taken from the element's position, for
					// example (200,150) gives (170,120).
					IElementCreationMessage message = getCurrentModel().getMessageFactory().createCreateNewCommentMessageWithAlignment(
							el, newComment, el.getX() - 30, el.getY() - 30, 0, null);
					message.setShallBeRecorded(false); // Engineering-Action
					el.getModel().getMessageController().process(message);
					InPlaceEditor.createInPlaceEditorForNewElement((TextContainer) message.getCreatedElement());
				}
			}
			else
			{
				// With nothing selected, the comment is attached to the canvas connector at the
				// centre of the MainView.
				String newComment = (SeeMeResourceGrabber.getText("attributeDialog.newComment"));
				IElementCreationMessage message = getCurrentModel().getMessageFactory().createCreateNewCommentMessageWithAlignment(
						getCurrentModel().getCanvasConnector(), newComment,
						((MainView) getCurrentModel().getView(MainView.class)).getViewCenter().getX(),
						((MainView) getCurrentModel().getView(MainView.class)).getViewCenter().getY(), 0,
						null);
				message.setShallBeRecorded(false); // Engineering-Action
				getCurrentModel().getMessageController().process(message);
				InPlaceEditor.createInPlaceEditorForNewElement((TextContainer) message.getCreatedElement());
			}
		}

	}

	public static class ReDoTask extends BaseTask
	{
		private static final Logger LOGGER = Logger.getLogger(ReDoTask.class);

		@Resource private UndoRedoManager itsUndoRedoManager;
		@Resource(name = "view") private Canvas view;

		@Override
		public void execute(ITaskContext aTaskContext)
		{
			try
			{
				// Mirrors UnDoTask step for step, only calling redo instead of undo.
				SeeMeContextFactory.getContext().getMainView().setZoomIsDirty(true);
				java.awt.geom.Point2D.Double oldCenter = view.getViewCenter();
				double oldZoom = view.getZoom();

				IModel redoModel = itsUndoRedoManager.redo(itsProjectManager.getCurrentModel());
				itsProjectManager.replaceModelInCurrentModel(redoModel);

				view.setViewCenter(oldCenter);
				view.setZoom(oldZoom);

			}
			catch (ModelException e)
			{
				LOGGER.debug(e, e);
			}
			catch (IllegalStateException e)
			{
				LOGGER.debug(e, e);
			}
			finally
			{
				SeeMeContextFactory.getContext().getMainView().setZoomIsDirty(false);
			}
		}
	}

	public static class ZoomInTask implements ITask
	{
		@Resource(name = "seeMeFrame")
		private SeeMeFrame seeMeFrame;

		@Override
		public void execute(ITaskContext aTaskContext)
		{
			// Works in whole percent, and each band has its own step: below 100 +10, below 200
			// +25, below 600 +100, and from 600 up no change. For example, 90 goes to 100, 150 to
			// 175 and 550 to 650.
			double z = seeMeFrame.getZoom() * 100;
			if (z < 100.0)
			{
				z += 10.0;
			}
			else if (z < 200.0)
			{
				z += 25.0;
			}
			else if (z < 600.0)
			{
				z += 100.0;
			}
			// The centre is read before setZoom and set again afterwards, so that zooming keeps
			// the same point in the middle of the view.
			java.awt.geom.Point2D.Double currentViewCenter = SeeMeContextFactory
					.getContext()
					.getMainView()
					.getViewCenter();
			seeMeFrame.setZoom(z / 100.0);
			SeeMeContextFactory
					.getContext()
					.getMainView()
					.setViewCenter(currentViewCenter);
		}
	}

	public static class ZoomOutTask implements ITask
	{
		@Resource(name = "seeMeFrame")
		private SeeMeFrame seeMeFrame;

		@Override
		public void execute(ITaskContext aTaskContext)
		{
			double z = seeMeFrame.getZoom() * 100;
			// The bounds use <= where ZoomInTask uses <, so a step out undoes a step in on the
			// step grid: 125 goes to 100 and 300 goes to 200. Above 600 nothing changes.
			if (z <= 100.0)
			{
				z -= 10.0;
			}
			else if (z <= 200.0)
			{
				z -= 25.0;
			}
			else if (z <= 600.0)
			{
				z -= 100.0;
			}
			java.awt.geom.Point2D.Double currentViewCenter = SeeMeContextFactory
					.getContext()
					.getMainView()
					.getViewCenter();
			seeMeFrame.setZoom(z / 100.0);
			SeeMeContextFactory
					.getContext()
					.getMainView()
					.setViewCenter(currentViewCenter);
		}
	}

	public static class GridInTask implements ITask
	{
		@Resource
		private GridController itsGridController;

		@Override
		public void execute(ITaskContext aTaskContext)
		{
			// Only adds or subtracts 1; any limits on the grid value are left to GridController.
			int grid = itsGridController.getGrid() + 1;
			itsGridController.setGrid(grid);
		}
	}

	public static class GridOutTask implements ITask
	{
		@Resource
		private GridController itsGridController;

		@Override
		public void execute(ITaskContext aTaskContext)
		{
			int grid = itsGridController.getGrid() - 1;
			itsGridController.setGrid(grid);
		}
	}

	public static class GridColorUpTask implements ITask
	{
		@Resource
		private GridController itsGridController;

		@Override
		public void execute(ITaskContext aTaskContext)
		{
			// The colour percent likewise moves by 1 per call, with any range checks left to
			// GridController.
			int colorPercent = itsGridController.getGridColorPercent() + 1;
			itsGridController.setGridColorPercent(colorPercent);
		}
	}

	public static class GridColorDownTask implements ITask
	{
		@Resource
		private GridController itsGridController;

		@Override
		public void execute(ITaskContext aTaskContext)
		{
			int colorPercent = itsGridController.getGridColorPercent() - 1;
			itsGridController.setGridColorPercent(colorPercent);
		}
	}

	public static class HelpTask implements ITask
	{
		@Resource(name = "seeMeFrame")
		private SeeMeFrame seeMeFrame;
		@Resource
		private IHelpManager itsHelpManager;

		/**
		 * Stays null until setDefaultTopic is called, and that null is then what showHelp
		 * receives.
		 */
		private String itsDefaultTopic;

		public void setDefaultTopic(String aDefaultTopic)
		{
			itsDefaultTopic = aDefaultTopic;
		}

		@Override
		public void execute(ITaskContext aTaskContext)
		{
			// The frame is passed as the help window's parent together with the configured topic.
			itsHelpManager.showHelp(seeMeFrame.getFrame(), itsDefaultTopic);
		}
	}

	public static class UpdateTask implements ITask
	{
		@Resource
		private IUpdateManager itsUpdateManager;

		@Override
		public void execute(ITaskContext aTaskContext)
		{
			itsUpdateManager.checkForUpdate();
		}
	}

	/**
	 * Gives its subclasses the injected IOController; each subclass calls one perform method on
	 * it.
	 */
	public static abstract class IOTask extends BaseTask
	{
		@Resource
		protected IOController itsController;

		@Override
		public abstract void execute(ITaskContext aTaskContext);
	}

	public static class OpenTask extends IOTask
	{
		@Override
		public void execute(ITaskContext aTaskContext)
		{
			itsController.performOpen();
			// After opening, the ribbon switches to the start tab; RestoreTask does the same after
			// a restore.
			SeeMeFrame.getRibbon().setSelectedRibbonTab(SeeMeFrame.getRibbonTab("ribbon.start"));
		}
	}

	public static class RestoreTask extends IOTask
	{
		@Override
		public void execute(ITaskContext aTaskContext)
		{
			itsController.performRestore();
			SeeMeFrame.getRibbon().setSelectedRibbonTab(SeeMeFrame.getRibbonTab("ribbon.start"));
		}
	}

	public static class SaveAllTask extends IOTask
	{
		@Override
		public void execute(ITaskContext aTaskContext)
		{
			itsController.performSaveAll();
		}
	}

	public static class CloseTask extends IOTask
	{
		@Override
		public void execute(ITaskContext aTaskContext)
		{
			itsController.performClose();
		}
	}

	public static class CloseAllTask extends IOTask
	{
		@Override
		public void execute(ITaskContext aTaskContext)
		{
			itsController.performCloseAll();
		}
	}

	public static class SaveTask extends IOTask
	{
		@Override
		public void execute(ITaskContext aTaskContext)
		{
			itsController.performSave();
		}
	}

	public static class SaveNowTask extends IOTask
	{
		@Override
		public void execute(ITaskContext aTaskContext)
		{
			itsController.performSaveNow();
		}
	}

	public static class ExportTask extends IOTask
	{
		@Override
		public void execute(ITaskContext aTaskContext)
		{
			itsController.performExport();
		}
	}

	/**
	 * Base for the tasks that work on the diagram; it supplies the injected project manager.
	 */
	abstract static class BaseTask implements ITask
	{
		@Resource
		protected SeeMeProjectManager itsProjectManager;

		/**
		 * Unwraps the project manager's current model on every call, so a task always works on
		 * whichever model is current at that moment.
		 */
		protected Model getCurrentModel()
		{
			return itsProjectManager.getCurrentModel().getModel();
		}

		@Override
		public abstract void execute(ITaskContext aTaskContext);
	}
}
