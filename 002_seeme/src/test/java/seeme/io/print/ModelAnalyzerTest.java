package seeme.io.print;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.Dimension;
import java.awt.print.PageFormat;
import java.awt.print.Paper;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import seeme.model.structure.BasicElement;
import seeme.model.structure.ElementTypes;
import seeme.model.structure.Model;
import seeme.model.structure.geometric.GeometricRectangle;

/**
 * How the print analyser splits a model into pages.
 */
class ModelAnalyzerTest {

	/** Options with everything off, so only the page grid counts. */
	private static final IPrintOptions PLAIN = new IPrintOptions() {
		public boolean isPrintCentered() { return false; }
		public boolean isPrintModelborder() { return false; }
		public boolean isPrintNumbers() { return false; }
		public boolean isPrintFilename() { return false; }
		public boolean isPrintDate() { return false; }
		public boolean isPrintCutlines() { return false; }
		public boolean isPrintWatermarkEnabled() { return false; }
		public String getPrintWatermarkWML() { return ""; }
		public float getPrintWatermarkTransparency() { return 0; }
	};

	private final int knobSize = GeometricRectangle.RESIZE_KNOB_SIZE;

	@AfterEach
	void restoreKnobSize() {
		// The knob size is a static field, so it is restored for tests that run later.
		GeometricRectangle.RESIZE_KNOB_SIZE = knobSize;
	}

	@Test
	void aLargeModelIsSplitIntoColumnsAndRowsOfPages() {
		// the knobs counted below, whatever handle size an editor started earlier in this run applied
		GeometricRectangle.RESIZE_KNOB_SIZE = 4;
		Model model = new Model("big.som");
		BasicElement e = new BasicElement(model, ElementTypes.ENTITY);
		e.embed(model.getCanvasConnector());
		e.setWidth(1000);
		e.setHeight(400);
		Paper paper = new Paper();
		paper.setSize(300, 300);
		// Only the 250 by 250 imageable area counts as a page.
		paper.setImageableArea(25, 25, 250, 250);
		PageFormat format = new PageFormat();
		format.setPaper(paper);

		// model bounds 1000 x 400 grown by the resize knobs (4) and the border (4) on each side:
		// 1016 x 416, at zoom 2 that is 2032 x 832 on pages of 250 x 250
		PrinterDocument document = ModelAnalyzer.createPrinterDocument(model, format, 2.0, PLAIN);

		// 2032 / 250 = 8.1 rounds up to 9 columns, and 832 / 250 = 3.3 rounds up to 4 rows.
		assertEquals(new Dimension(9, 4), document.getDimension());
		assertEquals(36, document.getNumberOfPages());
		// With 9 by 4 pages, printable 35 is the last page at column 8, row 3.
		assertSame(document.getPages()[8][3], document.getPrintable(35));
		// The origin moves back by the knob (4) and the border (4): -8.
		assertEquals(-8.0, document.getOrigin().getX());
	}
}
