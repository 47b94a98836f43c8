/*
 * Checks that the font-size box opened from the View menu resizes diagram text: non-numeric input
 * leaves the font object as it was, while "20" sets size 20 and changes the painted diagram.
 */
package stp.window;

import static org.junit.jupiter.api.Assertions.*;
import static stp.Ui.*;

import java.awt.Font;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

import stp.MainController;

public class FontPanelTest {
	/**
	 * The menu click runs later, so this polls up to two seconds for the box, then submits the
	 * text; the box must close either way.
	 */
	void type(FontPanel box, String text) throws Exception {
		menu(controller.window.getJMenuBar(), "表示", "フォントサイズ調整");
		waitFor("font box", () -> box.frame.isShowing(), 2000);
		edt(() -> {
			box.infoField.setText(text);
			box.infoField.postActionEvent();
		});
		assertFalse(box.frame.isVisible());
	}

	@Test
	void fontSizeBoxSetsTheDiagramTextSize() throws Exception {
		MainController c = start();
		c.manager.connect(place(0, 100, 100), place(0, 300, 100), 100);
		DiagramPanel diagram = (DiagramPanel)c.window.diagramPanel;
		Font font = diagram.displayFont;
		BufferedImage before = render();
		type(FontPanel.getInstance(), "abc");
		assertSame(font, diagram.displayFont);
		type(FontPanel.getInstance(), "20");
		assertEquals(20, diagram.displayFont.getSize());
		assertFalse(same(before, render()));
		// Puts the original size back, since start reuses one running program across tests.
		edt(() -> c.setFont(1, font.getSize()));
	}
}
