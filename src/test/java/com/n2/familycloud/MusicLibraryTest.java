/*
 * Drives the music library end to end. It writes three files on the box's first disk: two MP3s
 * whose artist and album come from two different tag formats, and an untagged WAV in another
 * folder. It then logs in, opens the library from the home music tile and checks each tab. The
 * song tab lists files under their initial letter and opens one through the download popup into a
 * viewing intent. The singer and album tabs group by tag value, with untagged files under 未知, and
 * the folder tab counts files per parent folder.
 */
package com.n2.familycloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.n2.familycloud.ui.ClassificationMusicActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * The music library from the home tile: songs by letter open through the single-file popup,
 * singers and albums from the songs' ID3 tags, folders, selection.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicLibraryTest {

	@Test
	public void listsSongsSingersAndFoldersAndOpensASong() throws Exception {
		// Resets the box before the three files are written, since the counts asserted below
		// expect exactly them.
		n2box.BoxStandIn.reset();
		// b: ID3v2.3 at its start, Chinese text in UTF-16 with a BOM; a: ID3v1 in its last 128 bytes
		File b = Phone.boxFile("alice/Music/b song.mp3", 0, PhotoLibraryTest.at(2017, 7, 14));
		// Builds two ID3v2.3 frames in memory. Each frame is a 4-byte ID, a 4-byte size and two
		// flag bytes, then the encoding byte 1 (UTF-16 with BOM), the little-endian BOM FF FE and
		// the text.
		ByteArrayOutputStream tag = new ByteArrayOutputStream();
		for (String[] frame : new String[][] { { "TPE1", "周杰伦" }, { "TALB", "范特西" } }) {
			byte[] text = frame[1].getBytes(StandardCharsets.UTF_16LE);
			// The frame size counts the encoding byte and the two BOM bytes along with the text:
			// three characters give 6 text bytes, so n = 9 and each whole frame is 19 bytes.
			int n = 3 + text.length;
			tag.write(frame[0].getBytes(StandardCharsets.US_ASCII));
			tag.write(new byte[] { 0, 0, 0, (byte) n, 0, 0, 1, (byte) 0xff, (byte) 0xfe });
			tag.write(text);
		}
		// Without APPEND this replaces the empty file boxFile made. The header's last size byte
		// holds the tag length 38 (two 19-byte frames), which works only while the length stays
		// below 128, the most one syncsafe size byte holds.
		Files.write(b.toPath(), new byte[] { 'I', 'D', '3', 3, 0, 0, 0, 0, 0, (byte) tag.size() });
		Files.write(b.toPath(), tag.toByteArray(), StandardOpenOption.APPEND);
		// 3000 zero bytes follow the tag as the song's body.
		Files.write(b.toPath(), new byte[3000], StandardOpenOption.APPEND);
		File a = Phone.boxFile("alice/Music/a song.mp3", 2000, PhotoLibraryTest.at(2017, 7, 14));
		// An ID3v1 tag is the file's last 128 bytes: TAG, then the title from offset 3, the artist
		// from 33 and the album from 63, zero-padded by copyOf. Appended to the 2000-byte file, it
		// ends at byte 2128.
		byte[] v1 = Arrays.copyOf("TAG".getBytes(StandardCharsets.US_ASCII), 128);
		System.arraycopy("Queen".getBytes(StandardCharsets.US_ASCII), 0, v1, 33, 5);
		System.arraycopy("Jazz".getBytes(StandardCharsets.US_ASCII), 0, v1, 63, 4);
		Files.write(a.toPath(), v1, StandardOpenOption.APPEND);
		// An untagged file in a second folder, so it lands in the 未知 rows and in the Rec folder.
		Phone.boxFile("alice/Rec/x.wav", 1000, PhotoLibraryTest.at(2017, 7, 14));
		Activity home = Phone.loginToHome(Phone.toLogin(), "alice", "alice123");
		Phone.tap(home, R.id.classification_linearlayout_lineone_music);
		Activity lib = Phone.next(2000);
		assertEquals(ClassificationMusicActivity.class, lib.getClass());
		Phone.settle(1000);
		// a key other than back leaves the library open
		lib.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(lib.isFinishing());
		ListView songs = (ListView) lib.findViewById(R.id.music_single_listview);
		List<String> rows = Phone.rows(songs);
		// Row 0 is not checked. Each later row starts with the initial letter and then the file
		// name, because Phone.rows joins a row's texts with spaces.
		assertTrue(rows.get(1).startsWith("A a song.mp3") && rows.get(2).startsWith("B b song.mp3")
				&& rows.get(3).startsWith("X x.wav"));

		// a song downloads in the popup and opens in the phone's player
		Phone.tapRow(songs, "a song.mp3");
		Phone.settle(2000);
		Phone.tap(Phone.popup(), R.id.download_finish_open);
		Intent open = Shadows.shadowOf(Phone.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("audio/mpeg", open.getType());

		// singers and albums from the tags (a song without is under 未知), then folders
		Phone.tap(lib, R.id.lib_music_singer);
		Phone.settle(1000);
		// The singer tab is page 1 of the library's pager.
		assertEquals(1, ((ViewPager) lib.findViewById(R.id.lib_music_viewpager)).getCurrentItem());
		ListView singers = (ListView) lib.findViewById(R.id.music_singer_listview);
		assertTrue(Phone.rows(singers).containsAll(Arrays.asList("周杰伦 1", "Queen 1", "未知 1")));
		// Tapping a singer lists that singer's songs in the same list view.
		Phone.tapRow(singers, "周杰伦");
		Phone.settle(1000);
		assertTrue(Phone.rows(singers).toString().contains("b song.mp3"));
		Phone.tap(lib, R.id.lib_music_album);
		Phone.settle(1000);
		ListView albums = (ListView) lib.findViewById(R.id.music_album_listview);
		assertTrue(Phone.rows(albums).containsAll(Arrays.asList("范特西 1", "Jazz 1", "未知 1")));
		Phone.tap(lib, R.id.lib_music_folder);
		Phone.settle(1000);
		ListView folders = (ListView) lib.findViewById(R.id.music_folder_listview);
		// Both MP3s sit in Music and the WAV sits in Rec.
		assertTrue(Phone.rows(folders).containsAll(Arrays.asList("Music 2", "Rec 1")));

		// Back on the song tab, ticking a row's selection mark shows the bottom bar.
		Phone.tap(lib, R.id.lib_music_sigle);
		Phone.settle(1000);
		Phone.tapInRow(songs, "x.wav", R.id.imageview_listview_item_catalog_file_select);
		assertEquals(View.VISIBLE, lib.findViewById(R.id.music_bottomview).getVisibility());
	}
}
