package com.talnetix.app.embeddedui.common;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

/**
 * The main window of the recorder's touch screen. It is never closed by the user.
 */
public class SwFrame extends JFrame {
	private static final long serialVersionUID = 1L;

	public static final int WIDTH = 800, HEIGHT = 600;

	public SwFrame(String title) {
		super(title);
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		setSize(WIDTH, HEIGHT);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().applyComponentOrientation(EmbedConstants.getOrientation());
	}

	/** Shows the view in the given BorderLayout area and gives it the default focus. */
	public void addView(BaseView view, String area) {
		getContentPane().add(view, area);
		view.setDefaultFocus();
	}

	/** Adds another part of the screen in the given BorderLayout area. */
	public void addPart(Component c, String area) {
		getContentPane().add(c, area);
	}
}
