/*
 * Sends real messages through Mail and the configured JavaMailSenderImpl, then inspects what an
 * in-process SMTP server receives. The tests cover duplicate and blind-copy recipients, HTML with
 * attachments, the fallback to default recipients with plain text, and two settings under which
 * send delivers nothing. leaves flattens a message into one type|file name|content string per leaf
 * part, so its whole structure fits in one assertion.
 */
package com.jalnerix.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.util.ServerSetup;
import com.jalnerix.WebTestBase;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.mail.Message.RecipientType;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mail.javamail.JavaMailSenderImpl;

/**
 * Mail.send through the JavaMailSenderImpl bean, received by an in-process SMTP server on the port
 * the test settings give (127.0.0.1:3025).
 */
public class MailTest extends WebTestBase {

	@Rule
	public final GreenMailRule smtp = new GreenMailRule(new ServerSetup(3025, "127.0.0.1", "smtp"));

	@Rule
	public final TemporaryFolder dir = new TemporaryFolder();

	/**
	 * A shared singleton: the last test changes its host and properties and must restore them for
	 * later tests.
	 */
	@Autowired
	private JavaMailSenderImpl sender;

	@Test
	public void sendsHtmlWithRecipientsAndAttachments() throws Exception {
		File a = dir.newFile("a.txt");
		Files.writeString(a.toPath(), "first");
		File b = dir.newFile("b.txt");
		Files.writeString(b.toPath(), "second");
		Mail mail = new Mail();
		mail.setSubject("日报 one");
		mail.addTo("to1@localhost");
		mail.addTo("to2@localhost");
		// The repeated address is sent once; the To header below lists two addresses.
		mail.addTo("to1@localhost");
		mail.addCc("copy@localhost");
		mail.addBcc("hidden@localhost");
		mail.addAttachment("a.txt", a);
		mail.addAttachment("b.txt", b);
		// Never created, yet send succeeds and only the two existing files are attached.
		mail.addAttachment("gone.txt", new File(dir.getRoot(), "gone.txt"));
		mail.setText("<b>hi</b>", true);
		mail.send();

		// One copy per distinct recipient: two To, one Cc and one Bcc.
		assertTrue(smtp.waitForIncomingEmail(5000, 4));
		// one copy each for to1, to2, copy and the hidden (bcc) recipient
		assertEquals(4, smtp.getReceivedMessages().length);
		MimeMessage got = smtp.getReceivedMessages()[0];
		assertEquals("日报 one", got.getSubject());
		// The sender address and name come from configuration, since this Mail never sets one.
		assertEquals(new InternetAddress("backend@localhost", "backend"), got.getFrom()[0]);
		assertEquals("to1@localhost, to2@localhost", InternetAddress.toString(got.getRecipients(RecipientType.TO)));
		assertEquals("copy@localhost", InternetAddress.toString(got.getRecipients(RecipientType.CC)));
		// Bcc recipients get a copy, but no Bcc header is written.
		assertNull(got.getHeader("Bcc"));
		List<String> parts = new ArrayList<>();
		leaves(got, parts);
		// The HTML body comes first with no file name, then the attachments in the order they were
		// added.
		assertEquals(List.of("text/html|null|<b>hi</b>", "text/plain|a.txt|first", "text/plain|b.txt|second"), parts);
	}

	@Test
	public void withoutRecipientsSendsPlainTextToMailTo() throws Exception {
		Mail mail = new Mail();
		mail.setSubject("plain");
		mail.setText("just text");
		mail.send();
		// With no recipients added, the message goes to the two default addresses; setText without
		// the flag gives a single plain part.
		assertTrue(smtp.waitForIncomingEmail(5000, 2));
		MimeMessage got = smtp.getReceivedMessages()[0];
		assertEquals("a@localhost, b@localhost", InternetAddress.toString(got.getRecipients(RecipientType.TO)));
		List<String> parts = new ArrayList<>();
		leaves(got, parts);
		assertEquals(List.of("text/plain|null|just text"), parts);
	}

	@Test
	public void emptyHostOrDevNicknameSendsNothing() throws Exception {
		// Originals are saved so that finally can restore the shared sender.
		String host = sender.getHost();
		Properties props = sender.getJavaMailProperties();
		String nickname = props.getProperty("mail.from.nickname");
		Mail mail = new Mail();
		mail.setText("never");
		try {
			sender.setHost("");
			mail.send();
			sender.setHost(host);
			props.setProperty("mail.from.nickname", "Backend Dev");
			// A nickname of Backend Dev, like an empty host, makes send deliver nothing.
			mail.send();
		} finally {
			sender.setHost(host);
			props.setProperty("mail.from.nickname", nickname);
		}
		assertFalse(smtp.waitForIncomingEmail(1000, 1));
	}

	/** Collects "content type|file name|content" of the leaf parts. */
	private static void leaves(Part part, List<String> out) throws Exception {
		if (part.getContent() instanceof Multipart) {
			Multipart multi = (Multipart) part.getContent();
			for (int i = 0; i < multi.getCount(); i++) {
				leaves(multi.getBodyPart(i), out);
			}
		} else {
			// Only the MIME type before any ';' parameters is kept, so a charset doesn't affect
			// the comparison.
			out.add(part.getContentType().split(";")[0].trim() + "|" + part.getFileName() + "|" + part.getContent());
		}
	}
}
