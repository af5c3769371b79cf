/*
 * Checks the daily error-log mail with an in-process SMTP server. One test writes two logs into
 * yesterday's dated folder, runs the task twice and expects exactly one mailing. The once-a-day
 * guard is a cache entry keyed by today's date, so the test clears it before and after. The other
 * test calls ErrorLogCalc directly on a temporary folder to check its per-request counts and HTML.
 */
package com.jalnerix.log.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.util.ServerSetup;
import com.jalnerix.WebTestBase;
import com.jalnerix.cache.Cache;
import com.jalnerix.log.mail.pojo.ErrorLogReport;
import com.jalnerix.util.date.DateUtil;
import com.jalnerix.util.path.PathFactory;
import com.jalnerix.util.uuid.UniqueSeq;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;

import javax.mail.Message.RecipientType;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The daily mail of yesterday's error logs.
 */
public class ErrorLogCalcTaskTest extends WebTestBase {

	/**
	 * Listens on the host and port the mail settings name, so the task's sends arrive here; each
	 * test gets a fresh server.
	 */
	@Rule
	public final GreenMailRule smtp = new GreenMailRule(new ServerSetup(3025, "127.0.0.1", "smtp"));

	@Rule
	public final TemporaryFolder dir = new TemporaryFolder();

	@Autowired
	private ErrorLogCalcTask task;

	@Autowired
	private Cache cache;

	@Test
	public void mailsYesterdaysReportOnceADay() throws Exception {
		Date yesterday = DateUtil.addDate(new Date(), DateUtil.DateType.DAY, -1);
		// The task reads logs/errorlogs/yyyy/MM/dd for yesterday beneath the configured base path,
		// so the files must go exactly there.
		File folder = new File(PathFactory.getProperty() + "logs/errorlogs/" + DateUtil.date2String(yesterday, "yyyy/MM/dd"));
		folder.mkdirs();
		// A random prefix keeps file names and request paths unique, so leftovers in the shared
		// folder can't match the expected rows.
		String id = UniqueSeq.shortUUID().substring(0, 8);
		File one = new File(folder, id + "-1.log");
		File two = new File(folder, id + "-2.log");
		// The indented stack line adds no entry; /one appears in both files and /two in one, which
		// gives the expected counts 2 and 1.
		Files.writeString(one.toPath(), "2024-01-31 10:00:00.000 [/one" + id + ".do] boom\n\tat Some.place\n"
				+ "2024-01-31 10:00:01.000 [/one" + id + ".do] again\n2024-01-31 10:00:02.000 [/two" + id + ".do] bad\n");
		Files.writeString(two.toPath(), "2024-01-31 11:00:00.000 [/one" + id + ".do] boom\n");
		String key = "ErrorLogCalcTask" + DateUtil.date2String(new Date());
		// Removed first so that a mail already sent today doesn't suppress this run.
		cache.remove(key);
		try {
			task.startTask();
			// Two messages, one copy per configured recipient.
			assertTrue(smtp.waitForIncomingEmail(5000, 2));
			assertNotNull(cache.get(key));
			task.startTask();
			// A third message within a second would mean the second run ignored the cache key.
			assertFalse(smtp.waitForIncomingEmail(1000, 3));
		} finally {
			cache.remove(key);
			one.delete();
			two.delete();
		}
		MimeMessage got = smtp.getReceivedMessages()[0];
		assertEquals("错误日志统计信息-" + DateUtil.date2String(yesterday, "yyyy-MM-dd"), got.getSubject());
		assertEquals("a@localhost, b@localhost", InternetAddress.toString(got.getRecipients(RecipientType.TO)));
		String html = html(got);
		// (?s) lets .* span lines; the /one row with count 2 must precede the /two row with count
		// 1.
		assertTrue(html, html.matches("(?s).*<td>/one" + id + "\\.do</td><td>2</td>.*<td>/two" + id + "\\.do</td><td>1</td>.*"));
	}

	@Test
	public void countsFilesPerRequest() throws Exception {
		File folder = dir.newFolder("logs");
		// Only lines starting with a timestamp count: the Caused-by line is skipped, empty
		// brackets give the empty request, and a comma before the milliseconds is accepted.
		Files.writeString(new File(folder, "a.log").toPath(), "2024-01-31 01:02:03.456 [/x.do] e1\n"
				+ "Caused by [/y.do] trace\n2024-01-31 01:02:04,456 [] e2\n2024-01-31 01:02:05.456 [/x.do] e3\n");
		Files.writeString(new File(folder, "b.log").toPath(),
				"2024-01-31 01:02:03.456 [/x.do] e1\n2024-01-31 01:02:03.456 [/a<b>.do] e4\n");
		ErrorLogCalc calc = new ErrorLogCalc();
		List<ErrorLogReport> reports = calc.findErrorLog(folder.getPath());
		// /x.do counts 2 although a.log holds it twice, so a request counts once per file that
		// contains it.
		assertEquals(List.of(new ErrorLogReport("/x.do", 2), new ErrorLogReport("", 1),
				new ErrorLogReport("/a<b>.do", 1)), reports);
		String html = calc.htmlFormat(reports, folder.getPath());
		assertTrue(html, html.contains("共2个错误日志文件，3个请求出现错误。"));
		// Rows are numbered from 1, and the empty request is shown as placeholder text.
		assertTrue(html, html.contains("<td>2</td><td>（无请求地址）</td><td>1</td>"));
		assertTrue(html, html.contains("<td>3</td><td>/a&lt;b&gt;.do</td><td>1</td>"));

		// A folder that doesn't exist yields an empty list and the no-logs message, not an
		// exception.
		String none = folder.getPath() + "/none";
		assertEquals(List.of(), calc.findErrorLog(none));
		assertTrue(calc.htmlFormat(List.of(), none).contains("未发现错误日志。"));
	}

	/** The first text part of a (multipart) message. */
	private static String html(Part part) throws Exception {
		// Descends through first body parts until a non-multipart part is reached.
		if (!(part.getContent() instanceof Multipart)) {
			return part.getContent().toString();
		}
		return html(((Multipart) part.getContent()).getBodyPart(0));
	}
}
