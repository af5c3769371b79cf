/*
 * Checks the download endpoints against two files stored through IFileUploader before each test:
 * one with a non-ASCII .png name and one plain text file. Each endpoint is asked for both files
 * and for an unknown number. Headers that carry non-ASCII text are decoded with utf8 before
 * comparing, and rows are removed after each test by their file number prefix.
 */
package com.jalnerix.file.download.controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.jalnerix.WebTestBase;
import com.jalnerix.file.upload.service.IFileUploader;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockMultipartFile;

/**
 * Downloads of files stored in the repository: as attachment, as image bytes, as base64 and as
 * their sys_file_repostry row.
 */
public class FileDownloadControllerTest extends WebTestBase {

	/**
	 * JUnit creates a new instance for each test, so each test stores and deletes its own pair of
	 * files under a fresh prefix, as no+0 and no+1.
	 */
	private final String no = "t7d" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
	private final String[] names = { "图一.png", "two.txt" };
	/**
	 * The first content starts like a PNG header and the second is plain UTF-8 text; their
	 * lengths, 6 and 11, are what file_size must report.
	 */
	private final byte[][] contents = { { (byte) 0x89, 'P', 'N', 'G', 13, 10 }, "second file".getBytes(StandardCharsets.UTF_8) };

	@Autowired
	private IFileUploader uploader;

	@Before
	public void store() {
		for (int i = 0; i < 2; i++) {
			uploader.saveFile(new MockMultipartFile("file", names[i], null, contents[i]), no + i, "", "");
		}
	}

	@After
	public void cleanUp() {
		jdbc.update("DELETE FROM sys_file_repostry WHERE file_no LIKE ?", no + "%");
	}

	/**
	 * Named apart from the statically imported get that it wraps.
	 */
	private MockHttpServletResponse get2(String path, String fileNo) throws Exception {
		return mvc.perform(get(path).param("file_no", fileNo)).andReturn().getResponse();
	}

	/**
	 * Non-ASCII header values come back one character per byte; re-encoding them as ISO-8859-1
	 * recovers those bytes one to one, and decoding as UTF-8 then restores a name such as 图一.png.
	 */
	private static String utf8(String header) {
		return new String(header.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
	}

	@Test
	public void downloadsStoredFileWithRowHeadersOrAnswers418() throws Exception {
		for (int i = 0; i < 2; i++) {
			MockHttpServletResponse response = get2("/doFileDownload.do", no + i);
			assertEquals(200, response.getStatus());
			assertArrayEquals(contents[i], response.getContentAsByteArray());
			assertEquals(names[i], utf8(response.getHeader("file_name")));
			assertEquals(no + i, response.getHeader("file_no"));
			assertEquals(String.valueOf(contents[i].length), response.getHeader("file_size"));
			String disposition = utf8(response.getHeader("Content-Disposition"));
			assertTrue(disposition, disposition.contains("attachment") && disposition.contains(names[i]));
		}
		// An unknown number answers with status 418 and puts the failure text in headers rather
		// than in the body.
		MockHttpServletResponse unknown = get2("/doFileDownload.do", no + "x");
		assertEquals(418, unknown.getStatus());
		assertEquals("fail", unknown.getHeader("flag"));
		assertTrue(utf8(unknown.getHeader("data")).contains("未查找到[" + no + "x]对应文件"));
		// An empty file_no also answers 418, but with a different message.
		MockHttpServletResponse empty = get2("/doFileDownload.do", "");
		assertEquals(418, empty.getStatus());
		assertTrue(utf8(empty.getHeader("data")).contains("文件编码不能为空"));
	}

	@Test
	public void writesImageBytesOnBothPaths() throws Exception {
		for (int i = 0; i < 2; i++) {
			assertArrayEquals(contents[i], get2("/doImageDownload.do", no + i).getContentAsByteArray());
			// The .do mapping and the .controller mapping must both write the same raw bytes.
			assertArrayEquals(contents[i], get2("/doImageDownload.controller", no + i).getContentAsByteArray());
		}
		MockHttpServletResponse png = get2("/doImageDownload.do", no + 0);
		// startsWith allows a charset or other parameters after the media type.
		assertTrue(png.getContentType(), png.getContentType().startsWith("image/png"));
		assertEquals(names[0], utf8(png.getHeader("file_name")));
		// Unlike doFileDownload, an unknown image also writes fail as the body, besides setting
		// the headers.
		MockHttpServletResponse unknown = get2("/doImageDownload.do", no + "x");
		assertEquals("fail", unknown.getContentAsString());
		assertEquals("fail", unknown.getHeader("flag"));
		assertTrue(utf8(unknown.getHeader("data")).contains("未查找到[" + no + "x]对应文件"));
	}

	@Test
	public void repliesImageAsBase64() throws Exception {
		for (int i = 0; i < 2; i++) {
			Map<String, Object> reply = ajax("/doImageToBase64.do", Map.of("file_no", no + i));
			// The base64 text is read from defmap.baseCode and must match the standard encoder's
			// output for the stored bytes.
			assertEquals(Base64.getEncoder().encodeToString(contents[i]), ((Map<?, ?>) reply.get("defmap")).get("baseCode"));
		}
		Map<String, Object> unknown = ajax("/doImageToBase64.do", Map.of("file_no", no + "x"));
		assertEquals("fail", unknown.get("flag"));
		assertTrue(String.valueOf(unknown.get("msg")).contains("未查找到"));
	}

	@Test
	public void repliesFileInfo() throws Exception {
		for (int i = 0; i < 2; i++) {
			Map<?, ?> defmap = (Map<?, ?>) ajax("/getFileInfo.do", Map.of("file_no", no + i)).get("defmap");
			assertEquals(names[i], defmap.get("file_name"));
			// The expected path is read from the row itself, because the stored path is chosen by
			// the uploader.
			assertEquals(jdbc.queryForObject("SELECT file_path FROM sys_file_repostry WHERE file_no = ?", String.class, no + i),
					defmap.get("file_path"));
		}
		Map<String, Object> unknown = ajax("/getFileInfo.do", Map.of("file_no", no + "x"));
		assertEquals("fail", unknown.get("flag"));
		assertTrue(String.valueOf(unknown.get("msg")).contains("未查找到[" + no + "x]对应文件"));
	}
}
