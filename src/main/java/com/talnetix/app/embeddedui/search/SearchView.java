package com.talnetix.app.embeddedui.search;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.embeddedui.common.BaseView;
import com.talnetix.app.embeddedui.common.SwButton;
import com.talnetix.app.embeddedui.common.SwPanel;
import com.talnetix.app.embeddedui.common.table.SwCallListTable;
import com.talnetix.app.embeddedui.common.table.SwScrollPane;
import com.talnetix.app.embeddedui.common.table.SwSearchCallListModel;
import com.talnetix.app.embeddedui.common.table.SwTable;
import com.talnetix.app.embeddedui.common.util.LabelGenerator;
import com.talnetix.tech.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;

/**
 * This is the primary view for searching and tagging calls.
 * It offers Search, Tag All, Archive and Recent Calls buttons above the
 * calls table.
 */
public class SearchView extends BaseView implements ListSelectionListener {
    private static final long serialVersionUID = -6214456087308917206L;

    // GUI elements
    private SwButton btnRecentCalls;
    private SwButton btnSearch;
    private SwButton btnTagAll;
    private SwButton btnArchive;
    private SwCallListTable table;
    private SwScrollPane scroller;
    private JTextArea txtNotes;
    // Selection details below the table
    private JLabel lblLeft;
    private JLabel lblCenter;
    private JLabel lblRight;

    private boolean taggingOn;

    /**
     * Default Constructor.
     * 
     * @param model the data model for the Table
     * @param viewName the logical view name of this view
     */
    public SearchView(SwSearchCallListModel model, String viewName) {
        super("SearchView", viewName);

        btnRecentCalls = new SwButton(Messages.getString("SearchView.Recent_Calls"), "search1.gif");
        btnRecentCalls.setPreferredSize(new Dimension(140, 29));
        btnSearch = new SwButton(Messages.getString("SearchView.Search"), "search1.gif");
        btnSearch.setPreferredSize(new Dimension(140, 29));
        btnTagAll = new SwButton(Messages.getString("SearchView._Tag_All"), "tag.gif");
        btnTagAll.setPreferredSize(new Dimension(140, 29));
        btnArchive = new SwButton(Messages.getString("SearchView.Archive"), "cddrive2.gif");
        btnArchive.setPreferredSize(new Dimension(140, 29));

        // Create the table and hook up the model
        table = new SwCallListTable();
        table.setModel(model);
        table.setFont(LabelGenerator.TABLE_TEXT_FONT);
        table.getTableHeader().setFont(LabelGenerator.TABLE_HEADING_FONT);

        // Column widths come from the model
        int colIdx = 0;
        // Every column index the model reports must already exist in the column model, which holds
        // here because the columns are built from the model set just above.
        while (colIdx < model.getColumnCount()) {
            TableColumn column = table.getColumnModel().getColumn(colIdx);
            column.setPreferredWidth(model.getColumnWidth(colIdx));
            colIdx++;
        }

        // Listen for row selection's.
        table.getSelectionModel().addListSelectionListener(this);

        // Places the table inside a scrollpanel
        scroller = new SwScrollPane(table);
        // The vertical scroll bar is never shown, so rows beyond the visible area can only be
        // reached by other means such as keyboard selection.
        scroller.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);

        // Notes area above left, center and right labels showing the
        // selection details
        txtNotes = LabelGenerator.createJTextArea("", this.getBackground());
        // Two rows by forty columns sets the preferred size of the notes area within the south
        // panel.
        txtNotes.setRows(2);
        txtNotes.setColumns(40);
        // The notes area is display-only; text reaches it only through setNotes.
        txtNotes.setEditable(false);
        txtNotes.setBorder(BorderFactory.createEtchedBorder());
        txtNotes.setFont(LabelGenerator.SIZE11);
        lblLeft = new JLabel();
        lblLeft.setFont(LabelGenerator.SIZE11BOLD);
        lblCenter = new JLabel();
        lblCenter.setHorizontalAlignment(SwingConstants.CENTER);
        lblRight = new JLabel();
        lblRight.setFont(LabelGenerator.SIZE11BOLD);

        SwPanel panel = new SwPanel();
        panel.setLayout(new FlowLayout(FlowLayout.CENTER));
        panel.add(btnSearch);
        panel.add(btnTagAll);
        panel.add(btnArchive);
        panel.add(btnRecentCalls);
        
        SwPanel tablePanel = new SwPanel();
        tablePanel.setLayout(new BorderLayout());
        tablePanel.add(scroller, BorderLayout.CENTER);
  
        SwPanel control = new SwPanel();
        control.setLayout(new BorderLayout());
        control.add(txtNotes, BorderLayout.NORTH);
        control.add(lblLeft, BorderLayout.WEST);
        control.add(lblCenter, BorderLayout.CENTER);
        control.add(lblRight, BorderLayout.EAST);
        
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(panel, BorderLayout.NORTH);
        getContentPane().add(tablePanel, BorderLayout.CENTER);
        getContentPane().add(control, BorderLayout.SOUTH);

    }

    /**
     * The table model manages the tagging data for a row. So, the table can't
     * automatically refresh. The controller must call this method when it
     * sets tagging on a row
     */
    public void refreshSelectedTableRow() {
        int row = table.getSelectedRow();
        // getSelectedRow returns -1 when nothing is selected, so the refresh is skipped and no
        // update is fired for a nonexistent row.
        if(row>=0) {
            SwSearchCallListModel model = (SwSearchCallListModel)table.getModel();
            // Only the one selected row is repainted; the other rows keep their rendered tagging
            // state until their own update.
            model.fireTableRowsUpdated(row, row);
        }
    }

    // Getters and setters

    /**
     * Get the Recent Calls button
     */
    public SwButton getBtnRecentCalls() {
        return btnRecentCalls;
    }

    /**
     * Get the Search Calls button
     */
    public SwButton getBtnSearch() {
        return btnSearch;
    }

    /**
     * Get the Archive button
     */
    public SwButton getBtnArchive() {
        return btnArchive;
    }

    /**
     * Get the Tag All button
     */
    public SwButton getBtnTagAll() {
        return btnTagAll;
    }

    /**
     * Get the calls table
     */
    public SwTable getTable() {
        return table;
    }


    public SwScrollPane getScrollPane() {
        return scroller;
    }

    /**
     * Get the label to display search progress
     */
    public JLabel getProgressLabel() {
        return lblCenter;
    }

    /**
     * This is called when the controller detects that global tagging is
     * commencing (or stopping). It re-jigs the tag button text.
     * 
     * @param taggingOn
     */
    public void setTaggingOn(boolean taggingOn) {
        // The flag is stored before the button text changes, so isTaggingOn reflects the new state
        // even while the label is being updated.
        this.taggingOn = taggingOn;
        if (taggingOn) {
            btnTagAll.setText(Messages.getString("SearchView._Tag_All"));
        }
        else {
            btnTagAll.setText(Messages.getString("SearchView.Untag_All"));
        }
    }

    /**
     * Set the note displayed above the selection details.
     * 
     * @param note
     */
    public void setNotes(String note) {
        txtNotes.setText(note);
    }

    public boolean isTaggingOn() {
        return taggingOn;
    }

    /**
     * Make the Search button the default focus.
     */
    public void setDefaultFocus() {
        btnSearch.requestFocus();
    }

    public void valueChanged(ListSelectionEvent e) {
        // When the user selects a row we need to update the selection details in
        // the bottom of this View
        int idx = table.getSelectionModel().getMaxSelectionIndex();
        // With no row selected getMaxSelectionIndex returns -1, so idx becomes 0; a selection on
        // the third row shows as 3 of the listed total, since the label counts from one rather
        // than from the zero-based index.
        idx++;
        int size = table.getRowCount();

        // Any search progress text in the centre label is cleared whenever the selection changes,
        // because that label is shared with the progress display returned by getProgressLabel.
        lblCenter.setText("");
        lblLeft.setText(StringUtils.printf(Messages.getString("SearchView.Call"), idx, size));
        lblRight.setText(StringUtils.printf(Messages.getString("SearchView.Listed"), size));
    }

}
