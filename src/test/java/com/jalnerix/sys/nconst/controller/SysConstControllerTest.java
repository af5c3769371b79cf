/*
 * Drives /doSysConst.do end to end against the shared database. Rows put into sys_enum and
 * sys_select_custom under a per-run key become a Java source file in a per-run folder, whose lines
 * are checked and which is then compiled with the system Java compiler. The second test checks the
 * refusals for an empty package, class or path, and for a class name that climbs out of the source
 * folder. Every row and folder the tests create carries uid, so cleanUp after each test removes
 * only those.
 */
package com.jalnerix.sys.nconst.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.jalnerix.WebTestBase;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.tools.ToolProvider;

import org.junit.After;
import org.junit.Test;
import org.springframework.util.FileSystemUtils;

/**
 * /doSysConst.do writes a constants class from the tables mapped in sys_select_custom.
 */
public class SysConstControllerTest extends WebTestBase {

	/**
	 * Ten hex characters of a random UUID, so repeated runs share no rows, package names or
	 * folders.
	 */
	private final String uid = UUID.randomUUID().toString().replace("-", "").substring(0, 10);
	/**
	 * Absolute, since the controller receives it as the file_path text.
	 */
	private final Path dir = Paths.get("target", "sysconst-" + uid).toAbsolutePath();

	@After
	public void cleanUp() throws Exception {
		// The refusal test leaves no folder; deleting one that does not exist just returns false.
		FileSystemUtils.deleteRecursively(dir);
		// The serno prefix "t7" plus uid matches every row that insertEnum and insertCustom add,
		// and nothing else.
		jdbc.update("DELETE FROM sys_select_custom WHERE serno LIKE ?", "t7" + uid + "%");
		jdbc.update("DELETE FROM sys_enum WHERE serno LIKE ?", "t7" + uid + "%");
	}

	private void insertEnum(String no, String code, String name, String up) {
		jdbc.update("INSERT INTO sys_enum (serno, enum_no, enum_code, enum_name, up_enum) VALUES (?, ?, ?, ?, ?)",
				"t7" + uid + no, no, code, name, up);
	}

	/**
	 * Maps sys_enum's number, code and name columns. A non-null parent names the column that holds
	 * a row's parent number.
	 */
	private void insertCustom(String key, String prefix, String parent) {
		jdbc.update("INSERT INTO sys_select_custom (serno, custom_no, const_prefix, mapping_tab, mapping_no, mapping_code,"
				+ " mapping_name, mapping_parent) VALUES (?, ?, ?, 'sys_enum', 'enum_no', 'enum_code', 'enum_name', ?)",
				"t7" + uid + key, "t7" + uid + key, prefix, parent);
	}

	@Test
	public void writesSortedConstantsOfEachMappedTableThatCompile() throws Exception {
		// Two distinct numbers, so the child row can point at the root through up_enum.
		String root = "r" + uid, child = "c" + uid;
		insertEnum(root, "10", "根", null);
		insertEnum(child, "11", "子", root);
		// Mapping a has no parent column, so each enum row gives a constant named by the prefix
		// and its own number.
		insertCustom("a", "pa" + uid, null);
		// Mapping b uses up_enum as its parent, so the child's constant name joins the root and
		// child numbers, as in expected below.
		insertCustom("b", "pb" + uid, "up_enum");
		String pkg = "gen.t" + uid;
		Map<String, Object> reply = ajax("/doSysConst.do", Map.of("package", pkg, "class_name", "Consts", "file_path", dir.toString()));
		assertEquals(reply.toString(), "success", reply.get("flag"));

		// The file goes under src/main/java of the given path, with the package's dots turned into
		// folders.
		Path file = dir.resolve("src/main/java/gen/t" + uid + "/Consts.java");
		List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
		assertEquals("package " + pkg + ";", lines.get(0));
		assertEquals("public class Consts {", lines.get(2));
		assertEquals("}", lines.get(lines.size() - 1));
		String a = ("PA" + uid).toUpperCase() + "_", b = ("PB" + uid).toUpperCase() + "_";
		String field = "    public static final String ";
		// The expected lines form pairs that must sit on adjacent lines. In a, the child's name
		// sorts before the root's, since C precedes R. In b, ROOT comes before ROOT_CHILD.
		List<String> expected = List.of(field + a + child.toUpperCase() + " = \"11\";// 子", field + a + root.toUpperCase() + " = \"10\";// 根",
				field + b + root.toUpperCase() + " = \"10\";// 根",
				field + b + (root + "_" + child).toUpperCase() + " = \"11\";// 子");
		// Only adjacency within each pair is checked, so the order of the two mappings in the file
		// is left open.
		for (int i = 0; i < 2; i++) {
			int at = lines.indexOf(expected.get(2 * i));
			assertTrue(lines.toString(), at > 0 && lines.get(at + 1).equals(expected.get(2 * i + 1)));
		}

		ByteArrayOutputStream errors = new ByteArrayOutputStream();
		// run returns 0 on success. Diagnostics go to errors, which become the failure message.
		int compiled = ToolProvider.getSystemJavaCompiler().run(null, null, errors, "-d", dir.resolve("classes").toString(), file.toString());
		assertEquals(errors.toString(), 0, compiled);
	}

	@Test
	public void refusesEmptyPackageClassOrPathAndWritesNothing() throws Exception {
		Map<String, Object> noPackage = ajax("/doSysConst.do", Map.of("package", "", "class_name", "C", "file_path", dir.toString()));
		assertEquals("fail", noPackage.get("flag"));
		assertEquals(List.of(Map.of("", "包路径不能为空")), noPackage.get("msg"));
		// When two fields are missing, both messages are listed, class first, then path.
		Map<String, Object> noClassOrPath = ajax("/doSysConst.do", Map.of("package", "p"));
		assertEquals(List.of(Map.of("", "类名不能为空"), Map.of("", "文件路径不能为空")), noClassOrPath.get("msg"));
		// None of the refused requests may create the target folder.
		assertFalse(Files.exists(dir));
		// the class goes inside the source folder of the path, or nowhere
		Files.createDirectories(dir.resolve("src/main/java/p"));
		// The package folder exists, yet a class name whose .. steps lead outside it must be
		// refused.
		Map<String, Object> outside = ajax("/doSysConst.do", Map.of("package", "p", "class_name", "../../../../C", "file_path", dir.toString()));
		assertEquals(List.of(Map.of("", "包路径或类名不正确")), outside.get("msg"));
		assertFalse(Files.exists(dir.resolve("C.java")));

		String page = mvc.perform(get("/goSysConst.do")).andReturn().getResponse().getContentAsString();
		assertTrue(page, page.contains("<h1>生成常量类</h1>"));
	}
}
