/*
 * Checks the upload endpoints end to end. It covers multipart and Base64 uploads into the
 * repository, with rows read back from sys_file_repostry and files read from target/test-data. It
 * also covers the refusals for bad uploads, the hand-off to a named service method and the
 * uploader pages. Every file number starts with a per-instance random prefix, which the @After
 * step deletes.
 */
package com.jalnerix.file.upload.controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;

import com.jalnerix.WebTestBase;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.util.DigestUtils;

/**
 * Uploads into the file repository (file under path.root, row in sys_file_repostry), uploads
 * handed to a caller's service, and the uploader pages.
 */
public class FileUploaderControllerTest extends WebTestBase {

	private final String no = "t7u" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);

	@After
	public void cleanUp() {
		jdbc.update("DELETE FROM sys_file_repostry WHERE file_no LIKE ?", no + "%");
	}

	/**
	 * Extra params come in name and value pairs, so their count must be even.
	 */
	private Map<String, Object> upload(String name, byte[] bytes, String... params) throws Exception {
		var request = multipart("/uploadFile2Repostry.do").file(new MockMultipartFile("file", name, null, bytes))
				.param("rqstType", "AJAX");
		for (int i = 0; i < params.length; i += 2) {
			request.param(params[i], params[i + 1]);
		}
		return reply(request);
	}

	private Map<String, Object> row(String fileNo) {
		return jdbc.queryForMap("SELECT * FROM sys_file_repostry WHERE file_no = ?", fileNo);
	}

	private byte[] stored(Map<String, Object> row) throws Exception {
		// The row stores a path relative to the repository root; this reads the file under
		// target/test-data.
		return Files.readAllBytes(Paths.get("target/test-data/" + row.get("file_path")));
	}

	private static String msg(Map<String, Object> reply) {
		return String.valueOf(reply.get("msg"));
	}

	@Test
	public void uploadStoresFileAndRowAndSameFileNoReplacesRow() throws Exception {
		String day = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy/MM/dd"));
		byte[] first = "first file".getBytes(StandardCharsets.UTF_8);
		// The md5 and fileSize sent match the bytes, so this upload passes the completeness checks
		// that the next test breaks.
		Map<String, Object> reply = upload("a.txt", first, "file_no", no, "md5", DigestUtils.md5DigestAsHex(first),
				"fileSize", String.valueOf(first.length));
		assertEquals(reply.toString(), "success", reply.get("flag"));
		assertEquals(no, ((Map<?, ?>) reply.get("defmap")).get("file_no"));
		Map<String, Object> row = row(no);
		// The stored path is fileRepostry, then today's yyyy/MM/dd, then file_, the file number
		// and an underscore before further text.
		assertTrue(row.toString(), String.valueOf(row.get("file_path")).startsWith("fileRepostry/" + day + "/file_" + no + "_"));
		assertArrayEquals(first, stored(row));

		byte[] second = { (byte) 0x89, 'P', 'N', 'G', 0, 1 };
		// A second upload under the same file_no, without md5 or fileSize, replaces the row
		// instead of adding one.
		assertEquals("success", upload("B.PNG", second, "file_no", no).get("flag"));
		assertEquals(1, (int) jdbc.queryForObject("SELECT COUNT(*) FROM sys_file_repostry WHERE file_no = ?", Integer.class, no));
		row = row(no);
		assertEquals("B.PNG", row.get("file_name"));
		assertEquals("png", row.get("file_suffix"));
		// The suffix is lowercased from B.PNG, and file_size is kept as text holding the byte
		// count 6.
		assertEquals("6", row.get("file_size"));
		assertArrayEquals(second, stored(row));
	}

	@Test
	public void uploadRefusesWithItsOwnMessagesAndStoresNothing() throws Exception {
		byte[] bytes = "abc".getBytes(StandardCharsets.UTF_8);
		assertTrue(msg(upload("a.txt", bytes, "file_no", no + "1", "md5", "0123")).contains("上传文件不完整"));
		// A fileSize of 2048 bytes is reported as [2]KB and the 3 bytes received as [0]KB, so
		// sizes are shown as whole kilobytes rounded down.
		assertTrue(msg(upload("a.txt", bytes, "file_no", no + "2", "fileSize", "2048")).contains("上传文件为[2]KB，实际接收[0]KB"));
		assertTrue(msg(upload("a.exe", bytes, "file_no", no + "3")).contains("只能上传扩展名为["));
		assertTrue(msg(upload("a.txt", new byte[0], "file_no", no + "4")).contains("文件必须大于0KB"));
		// 2 * 1024 * 1024 + 1 bytes is one byte over the 2M limit.
		Map<String, Object> tooBig = upload("a.txt", new byte[2 * 1024 * 1024 + 1], "file_no", no + "5");
		assertEquals("fail", tooBig.get("flag"));
		assertTrue(msg(tooBig).contains("文件最大不能超过[2M]"));
		// None of the five refused uploads left a row.
		assertEquals(0, (int) jdbc.queryForObject("SELECT COUNT(*) FROM sys_file_repostry WHERE file_no LIKE ?", Integer.class, no + "%"));
	}

	@Test
	public void uploadsBase64WithOrWithoutDataUrlPrefix() throws Exception {
		// 1.6 MB, under the 2 MB limit, though its Base64 text is longer than that
		byte[] bytes = "base64 body".repeat(150000).getBytes(StandardCharsets.UTF_8);
		// 11 characters repeated 150000 times make 1,650,000 bytes, and Base64 turns that into
		// 2,200,000 characters, past 2,097,152.
		String plain = Base64.getEncoder().encodeToString(bytes);
		for (String file : List.of("data:text/plain;base64," + plain, plain)) {
			// The data-URL prefix adds 23 characters, so appending the length gives each variant
			// its own file number.
			String fileNo = no + file.length();
			// The md5 is taken over the text sent, prefix included, not over the decoded bytes.
			Map<String, Object> reply = ajax("/uploadBase64File2Repostry.do",
					Map.of("file", file, "file_name", "b.txt", "file_no", fileNo, "md5", DigestUtils.md5DigestAsHex(file.getBytes())));
			assertEquals(reply.toString(), fileNo, ((Map<?, ?>) reply.get("defmap")).get("file_no"));
			assertEquals("b.txt", row(fileNo).get("file_name"));
			assertArrayEquals(bytes, stored(row(fileNo)));
		}
		Map<String, Object> bad = ajax("/uploadBase64File2Repostry.do", Map.of("file", plain, "file_name", "b.txt", "file_no", no, "md5", "0123"));
		assertTrue(msg(bad), msg(bad).contains("上传文件不完整"));
	}

	@Test
	public void handsUploadToNamedServiceAndEchoesCallbacks() throws Exception {
		Map<String, Object> reply = reply(multipart("/doFileUploader.do")
				.file(new MockMultipartFile("file", "c.txt", null, "12345".getBytes())).param("rqstType", "AJAX")
				.param("uploadService", "testUploadService.receive").param("batch", "b1").param("cbsuc", "ok").param("cbfail", "ko"));
		assertEquals("success", reply.get("flag"));
		// defmap holds the file's name and size, together with the batch and callback params that
		// were sent.
		assertEquals(Map.of("name", "c.txt", "size", 5, "batch", "b1", "cbsuc", "ok", "cbfail", "ko"), reply.get("defmap"));

		Map<String, Object> fail = reply(multipart("/doFileUploader.do").file(new MockMultipartFile("file", "c.txt", null, new byte[0]))
				.param("rqstType", "AJAX").param("uploadService", "testUploadService.receive").param("cbfail", "ko"));
		assertEquals("fail", fail.get("flag"));
		assertTrue(msg(fail).contains("empty file"));
		// cbfail is echoed even when the upload fails.
		assertEquals("ko", ((Map<?, ?>) fail.get("defmap")).get("cbfail"));

		// a bean method that answers no ReturnMsg is no upload service and is not called
		jdbc.update("INSERT INTO sys_startup_run (serno, startup_no, class_name) VALUES (?, ?, 'x')", no, no);
		try {
			Map<String, Object> refused = reply(multipart("/doFileUploader.do").file(new MockMultipartFile("file", "c.txt", null, "1".getBytes()))
					.param("rqstType", "AJAX").param("uploadService", "sysStartTsskImp.delSysStartConfig").param("checkbox[0][startup_no]", no));
			assertEquals("fail", refused.get("flag"));
			assertEquals(1, (int) jdbc.queryForObject("SELECT COUNT(*) FROM sys_startup_run WHERE serno = ?", Integer.class, no));
		} finally {
			jdbc.update("DELETE FROM sys_startup_run WHERE serno = ?", no);
		}
	}

	@Test
	public void opensUploaderPagesWithFileTypeSettings() throws Exception {
		// Each entry holds the path, the fileType param, the expected h1 title and a text the page
		// must contain: the allowed suffix list, or success for the demo page.
		String[][] pages = { { "/goFileUploader.do", "excel", "文件上传", "xls,xlsx" },
				{ "/goFileUploaderModal.do", "image", "文件上传", "gif,jpg,jpeg,bmp,png" },
				{ "/goFileUploaderModal4Image.do", "", "图片上传", "png,gif,jpg,jpeg,bmp,tiff,txt,text,xml,pdf" },
				{ "/goFileUploaderDemo.do", "", "文件上传示例", "success" } };
		for (String[] page : pages) {
			String html = mvc.perform(get(page[0]).param("fileType", page[1])).andReturn().getResponse().getContentAsString();
			assertTrue(html, html.contains("<h1>" + page[2] + "</h1>") && html.contains(page[3]));
		}
	}
}
