/*
 * Pins the texts of StringUtils' size helpers with boundary values: sizes show in their largest
 * whole unit, rounded down, and the reverse parsers return megabytes or bytes.
 */
package com.n2.familycloud;

import static org.junit.Assert.assertEquals;

import com.n2.familycloud.ui.util.StringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The size texts of the box pages (box information's users and capacity, the mirror's size, Mine's capacity). */
@RunWith(RobolectricTestRunner.class)
public class StringUtilsTest {

	@Test
	public void showsSizesInTheirLargestWholeUnit() {
		// megabytes (disks.db, 320 Space): whole gigabytes from 1024 MB on, rounded down
		assertEquals("1023MB", StringUtils.discContianer(1023));
		// 2047 MB is 1.999 GB, which the expected text floors to 1GB; 2048 is the first value that
		// reads 2GB.
		assertEquals("1GB", StringUtils.discContianer(2047));
		assertEquals("2GB", StringUtils.discContianer(2048));
		// bytes
		assertEquals("1023B", StringUtils.fileSize(1023L));
		assertEquals("1KB", StringUtils.fileSize(2047L));
		assertEquals("3MB", StringUtils.fileSize(3L << 20));
		// (5 << 30) + (1 << 29) is 5.5 GiB, and it still shows as 5GB.
		assertEquals("5GB", StringUtils.fileSize((5L << 30) + (1L << 29)));
	}

	@Test
	public void readsTheBoxSizeTexts() {
		// 613's TotalSize/FreeSize/UsedSize as megabytes for the shares
		assertEquals(300f, StringUtils.string2int("300MB"), 0f);
		assertEquals(1536f, StringUtils.string2int("1.5GB"), 0f);
		// Units below a megabyte are expected to parse to 0, so 512KB gives 0 rather than 0.5.
		assertEquals(0f, StringUtils.string2int("512KB"), 0f);
		// 613/617's BackupSize as bytes for the mirror dialog
		assertEquals(2L << 30, StringUtils.string2Long("2GB"));
		assertEquals(300L << 20, StringUtils.string2Long("300MB"));
		assertEquals(12L << 10, StringUtils.string2Long("12KB"));
		// Bytes likewise give 0 here, while 12KB gives 12 × 1024 = 12288 bytes.
		assertEquals(0L, StringUtils.string2Long("512B"));
	}
}
