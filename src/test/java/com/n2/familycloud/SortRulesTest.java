/*
 * Plain unit tests with no Android runner. Helpers build folders and files with a name, size and
 * time. ordered() feeds them one at a time into OrderUtils.order, so each result reflects where
 * every insertion landed. Other tests sort with NameComparator, check HanziToPinyin's initials and
 * parse database times with TimeFormat.
 */
package com.n2.familycloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.n2.familycloud.data.CloudFileData;
import com.n2.familycloud.data.CloudFolderData;
import com.n2.familycloud.data.CloudObjectData;
import com.n2.familycloud.db.N2Database.Order;
import com.n2.familycloud.ui.util.HanziToPinyin;
import com.n2.familycloud.ui.util.NameComparator;
import com.n2.familycloud.ui.util.OrderUtils;
import com.n2.familycloud.ui.util.TimeFormat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * How the catalog orders what it shows and where a new item goes (OrderUtils,
 * NameComparator), the pinyin initials names sort by, and the database time form.
 */
public class SortRulesTest {

	/**
	 * Every folder gets the same time, so the time orders cannot separate folders.
	 */
	private static CloudObjectData folder(String name) {
		CloudFolderData f = new CloudFolderData();
		f.setName(name);
		f.setCTime("2026-01-01 10:00:00");
		return f;
	}

	private static CloudObjectData file(String name, long size, String time) {
		CloudFileData f = new CloudFileData();
		f.setName(name);
		f.setSize(size);
		f.setCTime(time);
		return f;
	}

	private static List<String> names(List<CloudObjectData> list) {
		List<String> out = new ArrayList<String>();
		for (CloudObjectData d : list) {
			out.add(d.getName());
		}
		return out;
	}

	/** Inserts each item into an empty list one by one, as the lists are built and updated. */
	private static List<String> ordered(Order order, CloudObjectData... items) {
		List<CloudObjectData> list = new ArrayList<CloudObjectData>();
		for (CloudObjectData d : items) {
			OrderUtils.order(list, d, order);
		}
		return names(list);
	}

	@Test
	public void pinyinInitialsOfChineseLettersDigitsAndTheRest() {
		// A Chinese character gives its pinyin initial and Latin letters are upper-cased. A digit
		// is kept, and any other character becomes #.
		assertEquals("ZSABC1#", HanziToPinyin.getPinyin("张三abc1!"));
		assertEquals("AZ", HanziToPinyin.getPinyin("阿做"));
		// CJK punctuation, and a level-2 character (ordered by radical, not by pinyin)
		assertEquals("##", HanziToPinyin.getPinyin("。丌"));
	}

	@Test
	public void foldersStayBeforeFilesAndEachSortsByTheOrder() {
		CloudObjectData docs = folder("文档"), album = folder("Album");
		CloudObjectData b = file("b.mp3", 10, "2026-01-03 00:00:00");
		CloudObjectData a = file("a.pdf", 3000, "2026-01-01 00:00:00");
		CloudObjectData z = file("张.txt", 500, "2026-01-02 00:00:00");
		// nameAsc puts folders first, then files, each by initial: Album (A) before 文档 (W), and 张
		// (Z) after a and b.
		assertEquals(Arrays.asList("Album", "文档", "a.pdf", "b.mp3", "张.txt"), ordered(Order.nameAsc, b, docs, z, a, album));
		// Order.name reverses the order within each group, with folders still first.
		assertEquals(Arrays.asList("文档", "Album", "张.txt", "b.mp3", "a.pdf"), ordered(Order.name, b, docs, z, a, album));
		// time puts the newest first: b on day 3, 张 on day 2, a on day 1. timeASC reverses this.
		assertEquals(Arrays.asList("b.mp3", "张.txt", "a.pdf"), ordered(Order.time, a, b, z));
		assertEquals(Arrays.asList("a.pdf", "张.txt", "b.mp3"), ordered(Order.timeASC, a, b, z));
		// size puts the largest first (3000, 500, 10), and sizeASC reverses this.
		assertEquals(Arrays.asList("a.pdf", "张.txt", "b.mp3"), ordered(Order.size, b, z, a));
		assertEquals(Arrays.asList("b.mp3", "张.txt", "a.pdf"), ordered(Order.sizeASC, a, z, b));
		// without an order each item goes to the end of its kind
		assertEquals(Arrays.asList("Album", "b.mp3", "a.pdf"), ordered(null, b, album, a));
	}

	@Test
	public void aNewFolderGoesAfterTheProtectedOnesAtTheStartIndex() {
		List<CloudObjectData> list = new ArrayList<CloudObjectData>(Arrays.asList(folder("图片"), folder("b"), file("a.txt", 1, "")));
		// Start index 1 leaves 图片 in place. The new folder a then lands by name ahead of b, still
		// before the file.
		OrderUtils.order(list, folder("a"), 1, Order.nameAsc);
		assertEquals(Arrays.asList("图片", "a", "b", "a.txt"), names(list));
	}

	@Test
	public void nameComparatorPutsFoldersFirstAndComparesFirstInitials() {
		List<CloudObjectData> list = new ArrayList<CloudObjectData>(Arrays.asList(file("alpha", 0, ""), folder("zoo"),
				file("", 0, ""), file("Beta", 0, ""), folder("ant")));
		Collections.sort(list, new NameComparator());
		// The default comparator puts folders first, in descending initial order (zoo before ant),
		// then files, with Beta before alpha. The empty name goes last.
		assertEquals(Arrays.asList("zoo", "ant", "Beta", "alpha", ""), names(list));
		// With 1, both groups sort in ascending order, and the empty name still goes last.
		Collections.sort(list, new NameComparator(1));
		assertEquals(Arrays.asList("ant", "zoo", "alpha", "Beta", ""), names(list));
	}

	@Test
	public void databaseTimesParseAndOthersGiveNull() {
		Calendar c = Calendar.getInstance();
		c.setTime(TimeFormat.getDate("2026-01-02 03:04:05"));
		assertEquals(2026, c.get(Calendar.YEAR));
		assertEquals(Calendar.JANUARY, c.get(Calendar.MONTH));
		assertEquals(5, c.get(Calendar.SECOND));
		// A day/month/year string does not match the database form, so the result is null.
		assertNull(TimeFormat.getDate("02/01/2026"));
	}
}
