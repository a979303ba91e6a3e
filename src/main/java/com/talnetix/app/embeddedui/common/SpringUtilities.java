package com.talnetix.app.embeddedui.common;

import java.awt.Component;
import java.awt.Container;

import javax.swing.Spring;
import javax.swing.SpringLayout;

/**
 * SpringLayout grids.
 */
public class SpringUtilities {

	private SpringUtilities() {
	}

	/**
	 * Lays out the first rows*cols children of parent in a grid where each column is as wide as
	 * its widest cell and each row as tall as its tallest cell, starting at (initX, initY) with
	 * xPad and yPad between cells. The parent is sized to fit.
	 */
	public static void makeCompactGrid(Container parent, int rows, int cols, int initX, int initY, int xPad, int yPad) {
		SpringLayout layout = new SpringLayout();
		parent.setLayout(layout);
		Spring x = Spring.constant(initX);
		for (int c = 0; c < cols; c++) {
			Spring width = Spring.constant(0);
			for (int r = 0; r < rows; r++)
				width = Spring.max(width, cell(parent, layout, r, c, cols).getWidth());
			for (int r = 0; r < rows; r++) {
				SpringLayout.Constraints cc = cell(parent, layout, r, c, cols);
				cc.setX(x);
				cc.setWidth(width);
			}
			x = Spring.sum(x, Spring.sum(width, Spring.constant(xPad)));
		}
		Spring y = Spring.constant(initY);
		for (int r = 0; r < rows; r++) {
			Spring height = Spring.constant(0);
			for (int c = 0; c < cols; c++)
				height = Spring.max(height, cell(parent, layout, r, c, cols).getHeight());
			for (int c = 0; c < cols; c++) {
				SpringLayout.Constraints cc = cell(parent, layout, r, c, cols);
				cc.setY(y);
				cc.setHeight(height);
			}
			y = Spring.sum(y, Spring.sum(height, Spring.constant(yPad)));
		}
		SpringLayout.Constraints pc = layout.getConstraints(parent);
		pc.setConstraint(SpringLayout.SOUTH, y);
		pc.setConstraint(SpringLayout.EAST, x);
	}

	private static SpringLayout.Constraints cell(Container parent, SpringLayout layout, int row, int col, int cols) {
		Component c = parent.getComponent(row * cols + col);
		return layout.getConstraints(c);
	}
}
