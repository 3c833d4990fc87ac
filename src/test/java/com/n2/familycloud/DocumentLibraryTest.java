/*
 * Seeds six documents of different extensions and opens the document library from the home tile.
 * The first tab must list two of them. Tapping a.doc and then the popup's open button must start a
 * viewer with the Word MIME type. The e-book tab, page 4 of the pager, must list three rows
 * including e.txt and f.epub. The other tab must list two, and selecting g.zip there must show the
 * bottom action bar.
 */
package com.n2.familycloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.n2.familycloud.ui.ClassificationDocumentActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The document library from the home tile: tabs by kind (doc, e-book, other), a document opens through the popup, selection. */
@RunWith(RobolectricTestRunner.class)
public class DocumentLibraryTest {

	@Test
	public void listsDocumentsByKindAndOpensOne() throws Exception {
		n2box.BoxStandIn.reset();
		for (String name : new String[] { "a.doc", "b.xlsx", "d.pdf", "e.txt", "f.epub", "g.zip" }) {
			// All six files share one size and one fixed timestamp, so only the extension decides
			// which tab lists each one.
			Phone.boxFile("alice/Docs/" + name, 2000, PhotoLibraryTest.at(2017, 7, 14));
		}
		Activity home = Phone.loginToHome(Phone.toLogin(), "alice", "alice123");
		Phone.tap(home, R.id.classification_linearlayout_lineone_doc);
		Activity lib = Phone.next(2000);
		assertEquals(ClassificationDocumentActivity.class, lib.getClass());
		Phone.settle(1000);
		ListView docs = (ListView) lib.findViewById(R.id.document_doc_listview);
		assertEquals(2, docs.getAdapter().getCount());

		Phone.tapRow(docs, "a.doc");
		Phone.settle(2000);
		Phone.tap(Phone.popup(), R.id.download_finish_open);
		Intent open = Shadows.shadowOf(Phone.app()).getNextStartedActivity();
		assertEquals("application/msword", open.getType());

		Phone.tap(lib, R.id.lib_document_ebook);
		Phone.settle(1000);
		assertEquals(4, ((ViewPager) lib.findViewById(R.id.lib_document_viewpager)).getCurrentItem());
		List<String> books = Phone.rows((ListView) lib.findViewById(R.id.document_ebook_listview));
		// The rows are checked by count and text content, not by position, and a failure reports
		// the whole list.
		assertTrue(books.toString(), books.size() == 3 && books.toString().contains("e.txt") && books.toString().contains("f.epub"));
		Phone.tap(lib, R.id.lib_document_other);
		Phone.settle(1000);
		ListView others = (ListView) lib.findViewById(R.id.document_other_listview);
		assertEquals(2, others.getAdapter().getCount());
		// Tapping the row's selection icon rather than the row selects the file instead of opening
		// it.
		Phone.tapInRow(others, "g.zip", R.id.catalog_item_iv_selected);
		assertEquals(View.VISIBLE, lib.findViewById(R.id.document_bottomview).getVisibility());
	}
}
