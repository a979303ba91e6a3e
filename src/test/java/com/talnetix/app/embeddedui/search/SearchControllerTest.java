/*
 * Checks that the search view's Tag All button, wired by SearchController, tags every row on one
 * click and untags them on the next, with its label switching between the two message texts.
 */
package com.talnetix.app.embeddedui.search;

import static org.junit.Assert.assertEquals;

import com.talnetix.app.bom.Recording;
import com.talnetix.app.common.property.Messages;
import com.talnetix.app.embeddedui.common.SwButton;
import com.talnetix.app.embeddedui.common.table.SwSearchCallListModel;

import java.util.Arrays;
import java.util.Date;

import org.junit.Test;

public class SearchControllerTest {

	@Test
	public void tagAllAlternatesWithTheRowsTags() {
		SwSearchCallListModel model = new SwSearchCallListModel();
		model.setRecordings(Arrays.asList(new Recording[] { new Recording("1", 1, new Date(1000)), new Recording("1", 2, new Date(2000)) }));
		SearchView view = new SearchView(model, "search");
		// Only the constructor's side effect of wiring the view's buttons is needed, so the
		// instance is not kept.
		new SearchController(null, view, model);
		SwButton tagAll = view.getBtnTagAll();
		tagAll.doClick();
		assertEquals(2, model.getTaggedCount());
		assertEquals(Messages.getString("SearchView.Untag_All"), tagAll.getText());
		tagAll.doClick();
		assertEquals(0, model.getTaggedCount());
		assertEquals(Messages.getString("SearchView._Tag_All"), tagAll.getText());
	}
}
