package com.talnetix.app.embeddedui.common;

import java.awt.BorderLayout;
import java.awt.Container;

/**
 * A screen of the touch-screen UI shown in the SwFrame. Subclasses build into getContentPane().
 */
public abstract class BaseView extends SwPanel {
	private static final long serialVersionUID = 1L;

	private final String viewName;

	private final SwPanel contentPane = new SwPanel();

	/**
	 * @param name the component name of the view
	 * @param viewName the logical view name, by which a controller finds the view
	 */
	public BaseView(String name, String viewName) {
		setName(name);
		this.viewName = viewName;
		setLayout(new BorderLayout());
		add(contentPane, BorderLayout.CENTER);
	}

	public Container getContentPane() {
		return contentPane;
	}

	public String getViewName() {
		return viewName;
	}

	/** Moves the focus to the view's first control; called when the view is shown. */
	public abstract void setDefaultFocus();
}
