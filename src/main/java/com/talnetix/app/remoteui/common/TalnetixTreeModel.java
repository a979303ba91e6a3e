package com.talnetix.app.remoteui.common;

import com.talnetix.app.remoteui.settings.UserProfile;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * A tree over the user's sources; nodes hold a TalnetixTreeObject and are filled on expansion
 * by rebuildNode.
 */
public abstract class TalnetixTreeModel {
	protected UserProfile userProfile;

	public TalnetixTreeModel(UserProfile up) {
		this.userProfile = up;
	}

	public abstract DefaultTreeModel getModel();

	public abstract void rebuildNode(DefaultMutableTreeNode node, boolean bDatesFirst);

	/**
	 * A row: its value (shown by toString), row type, the section or row type it lies under, and
	 * an optional path or other information.
	 */
	public static class TalnetixTreeObject {
		private Object value;
		private int rowType;
		private int parentSection;
		private String info;

		public TalnetixTreeObject(Object value, int rowType) {
			this(value, rowType, 0, null);
		}

		public TalnetixTreeObject(Object value, int rowType, int parentSection) {
			this(value, rowType, parentSection, null);
		}

		public TalnetixTreeObject(Object value, int rowType, int parentSection, String info) {
			this.value = value;
			this.rowType = rowType;
			this.parentSection = parentSection;
			this.info = info;
		}

		public int getTreeRowType() { return rowType; }
		public int getParentSection() { return parentSection; }
		public Object getTreeRowValue() { return value; }
		public String getTreeRowInfo() { return info; }

		public String toString() {
			return String.valueOf(value);
		}
	}
}
