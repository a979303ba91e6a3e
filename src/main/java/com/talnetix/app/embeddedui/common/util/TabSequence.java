package com.talnetix.app.embeddedui.common.util;

import com.talnetix.app.embeddedui.common.SwButton;

import java.awt.Component;
import java.util.Vector;

import javax.swing.JTable;

/**
 * Forces tab sequence of a screen to match visual sequence.
 * All components that get focus must be added to
 * a collection; the order in which they are added defines the sequence.
 *
 */
public class TabSequence {

	private Vector list;

	/**
	 * Not read anywhere in this class.
	 */
	private boolean reachTableLimit = false;

	/**
	 * constructor.
	 */
	public TabSequence() {
		list = new Vector();
	}

	/**
	 * Adds a component to the collection.
	 * @param c the component to add; null is ignored
	 */
	public void add(Component c) {
		// Order of addition defines the tab order.
		if (c != null)
			list.add(c);
	}

	/**
	 * Returns true if the given component is in the
	 * collection and has focus.
	 * @param c the component to check
	 * @return true if c is in the collection and has focus
	 */
	public boolean hasFocus( Component c ) {
		for (int i = 0; i < list.size(); i++) {
			// Identity comparison: only this exact instance counts, not an equal one.
			if ( c == list.get(i) )
				return c.hasFocus();
		}
		return false;
	}
	
	public Component getFocusedComponent() {
		for (int i = 0; i < list.size(); i++) {
			if (((Component)list.get(i)).hasFocus()) {
				return (Component)list.get(i);
			}
		}		
		return null;
	}

	/**
	 * Throws when the list is empty.
	 */
	public void tabToFirst() {
		((Component)list.get(0)).requestFocus();
	}

	public void tabToLast() {
		((Component)list.lastElement()).requestFocus();
	}


	/**
	 * Tab to the next component in the sequence.
	 * If end of list gets to the top.
	 */
	public void tabDown() {

		boolean findNextEnabledComponent = false;
		int i = 0;
		for (i = 0; i < list.size(); i++) {
			Component c = (Component)list.get(i);
			// Once the focused component is found, the flag makes later entries count too, so
			// disabled components are skipped.
			if (c.hasFocus() || findNextEnabledComponent) {

				// Sets i to -1 so that i+1 wraps to the first element. The loop increment then
				// restarts the scan at 0.
				if (i == list.size()-1){
					i = -1;
				}
				Component nextComponent = (Component)list.get(i+1); 
				if (nextComponent.isEnabled() == false){
					findNextEnabledComponent = true;
					continue;   // look for an enabled component in the sequence
				}					
					
				if ( c instanceof JTable ) {
					JTable tbl = (JTable)c;
					int selection = tbl.getSelectedRow();
					// A table keeps the focus while moving its selection. Only the last row passes
					// focus on, after the selection is cleared.
					if (selection < tbl.getRowCount()){
						tbl.getSelectionModel().setLeadSelectionIndex(selection);
						if(selection == tbl.getRowCount()-1){
							tbl.getSelectionModel().clearSelection();
							nextComponent.requestFocusInWindow();
						}
						return;
					}else{
						tbl.getSelectionModel().clearSelection();
					}
				} 
				nextComponent.requestFocusInWindow();				
				
				if (nextComponent instanceof JTable){
					JTable tbl = (JTable)nextComponent;
					tbl.getSelectionModel().setSelectionInterval(0, Math.min(0, tbl.getRowCount()-1));
				}
				return;
			}
		}
		// Reached when nothing has focus or no enabled successor is found.
		tabToFirst();

	}

	/**
	 * Tab up to the previous component in the sequence.
	 * If top of list, cycle to end of list.
	 */
	public void tabUp() {

		boolean findNextEnabledComponent = false;
		int i = 0;
		for (i = list.size() - 1; i >= 0; i--) {
			Component c = (Component)list.get(i);
			if (c.hasFocus() || findNextEnabledComponent ) {
				// Sets i to size so that i-1 wraps to the last element.
				if (i == 0)
					i = list.size();
				if ( c instanceof JTable ) {
					JTable tbl = (JTable)c;
					int selection = tbl.getSelectedRow();
					// A table above its first row keeps the focus. At row 0 or with no selection,
					// focus moves up.
					if (selection > 0){
						tbl.getSelectionModel().setLeadSelectionIndex(selection);						
						return;
					}else{
						tbl.getSelectionModel().clearSelection(); 
					}
				} 
				Component nextComponent = (Component)list.get(i-1);
				if (nextComponent.isEnabled() == false){
					findNextEnabledComponent = true; // look for an enabled component in the sequence
					continue;
				}
				nextComponent.requestFocusInWindow();				
				if (nextComponent instanceof JTable){
					JTable tbl = (JTable)nextComponent;
					// Entering a table from below selects its last row.
					tbl.getSelectionModel().setSelectionInterval(tbl.getRowCount()-1, tbl.getRowCount()-1);
				}
				return;
			}
		}
		tabToFirst();		
	}



	/**
	 * tab to ok button, if none ok, cancel is cool
	 */
	public void tabToOkCancel() {

		if (!tabToButton(true))
			tabToButton(false);

	}

	/**
	 * If true, then ok, else cancel
	 * @param okOrCancel true for the ok button, false for the cancel button
	 * @return true if focus was moved to the button
	 */
	private boolean tabToButton(boolean okOrCancel) {

	    // Scans from the end, so the last OK or Cancel button added wins.
	    for (int i = list.size()-1; i >= 0 ; i--) {
	        Component c = (Component)list.get(i);
	        if (c instanceof SwButton) {
	            SwButton b = (SwButton)c;
	            if ((okOrCancel == true && b.isOkButton() ) ||
	                    (okOrCancel == false && b.isCancelButton() ) ) {

	                // A false return here makes tabToOkCancel try Cancel even though OK already
	                // has focus.
	                if (c.hasFocus())
	                    return false;

	                c.requestFocusInWindow();


	                return true;
	            }
	        }
	    }

	    return false;

	}

}
