package seeme.io.print;

import java.awt.Dimension;
import java.awt.geom.Point2D;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.Date;

import seeme.commons.model.IModel;

/**
 * A model split into printer pages: the grid of pages (columns x rows), the model point at the
 * top-left of the first page, and the date printed in the footers. As a Book it holds the pages in
 * the order they were appended.
 */
public class PrinterDocument extends Book {

	private final PrinterPage[][] itsPages;

	private final IModel itsModel;

	private final Point2D.Double itsOrigin;

	private final Dimension itsDimension;

	/**
	 * Taken once when the document is built, so every footer shows the same date even if printing
	 * crosses midnight.
	 */
	private final Date itsDate = new Date();

	/**
	 * @param aPages the pages, indexed [column][row]
	 * @param aModel the model
	 * @param anOrigin the model point at the top-left of the first page's printable area
	 * @param aDimension the number of columns (width) and rows (height)
	 */
	public PrinterDocument(PrinterPage[][] aPages, IModel aModel, Point2D.Double anOrigin, Dimension aDimension) {
		itsPages = aPages;
		itsModel = aModel;
		itsOrigin = anOrigin;
		itsDimension = aDimension;
	}

	/**
	 * Appends the page; a PrinterPage learns that it belongs to this document.
	 */
	@Override
	public void append(Printable aPage, PageFormat aFormat) {
		// Only PrinterPage instances are linked to this document; any other Printable is appended
		// unchanged.
		if (aPage instanceof PrinterPage) {
			((PrinterPage) aPage).setDocument(this);
		}
		super.append(aPage, aFormat);
	}

	/**
	 * @return the pages, indexed [column][row]
	 */
	public PrinterPage[][] getPages() {
		// The array itself, not a copy; changes to it show in the document.
		return itsPages;
	}

	public IModel getModel() {
		return itsModel;
	}

	public Point2D getOrigin() {
		return itsOrigin;
	}

	/**
	 * @return the number of columns (width) and rows (height) of pages
	 */
	public Dimension getDimension() {
		return itsDimension;
	}

	public Date getDate() {
		return itsDate;
	}

	/**
	 * @return a book of only the pages marked to be printed
	 */
	public Book getPrintedPages() {
		Book book = new Book();
		// Rows outside and columns inside: pages go left to right, then top to bottom, although
		// the array is indexed [column][row].
		for (int row = 0; row < itsDimension.height; row++) {
			for (int column = 0; column < itsDimension.width; column++) {
				// Every cell of the grid must hold a page; a null cell throws here.
				PrinterPage page = itsPages[column][row];
				if (page.isPrinted()) {
					// Each page keeps its own format, so the pages need not share one.
					book.append(page, page.getFormat());
				}
			}
		}
		return book;
	}

	@Override
	public String toString() {
		return "PrinterDocument[" + itsDimension.width + "x" + itsDimension.height + " pages from " + itsOrigin + "]";
	}
}
