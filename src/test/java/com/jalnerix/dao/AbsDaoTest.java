/*
 * Drives an AbsDao subclass over test_repo. It inserts one row and a list, selects with each kind
 * of criterion, pages, and shapes results with aliases, distinct, group-by and callbacks, then
 * updates and deletes. Every query, update or delete is preceded by the criteria it needs, tag =
 * RUN among them. The thread context supplies the user written to crt_user and mdf_user, and the
 * PageCount that paged queries read. Every seeded row carries the run tag, and tearDown deletes
 * rows by that tag.
 */
package com.jalnerix.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import com.jalnerix.WebTestBase;
import com.jalnerix.context.ThreadLocalContext;
import com.jalnerix.context.pojo.PageCount;
import com.jalnerix.context.pojo.User;
import com.jalnerix.repository.Test_Repo;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * An app's DAO (an AbsDao subclass for its table) over MariaDB.
 */
public class AbsDaoTest extends WebTestBase {

	/**
	 * A random run tag separates this run's rows from any others in the shared table.
	 */
	private static final String RUN = "d" + UUID.randomUUID().toString().substring(0, 8);

	/**
	 * A new DAO for each test, since JUnit builds a new instance for each test method.
	 */
	private final TestRepoDao dao = new TestRepoDao();

	@Before
	public void setUp() {
		// Runs before every test, so the DDL has to succeed when the table already exists.
		jdbc.execute(Test_Repo.DDL);
		User user = new User();
		user.setId("dao-user");
		// The DAO stamps this user's id into crt_user and mdf_user, as the insert test checks with
		// "dao-user".
		ThreadLocalContext.get().setUser(user);
		// A fresh PageCount for each test, so page settings from one test do not carry into the
		// next.
		ThreadLocalContext.get().setPageCount(new PageCount());
	}

	@After
	public void tearDown() {
		jdbc.update("DELETE FROM test_repo WHERE tag = ?", RUN);
	}

	private static Map<String, Object> row(String name, int qty, String amount) {
		Map<String, Object> row = new HashMap<>();
		row.put("tag", RUN);
		row.put("name", name);
		row.put("qty", qty);
		// BigDecimal from a string keeps the written scale, for example 10.50.
		row.put("amount", new BigDecimal(amount));
		return row;
	}

	/** apple 1, banana 5, cherry 10, banana 7; returns apple's serno */
	private String seed() {
		Map<String, Object> apple = row("apple", 1, "10.50");
		apple.put("biz_date", Date.valueOf("2024-01-10"));
		// This key is not a column. The insert leaves it out instead of failing.
		apple.put("no_such_column", "ignored");
		// insert returns the serial it generated for the row.
		String serno = dao.insert(apple);
		dao.insert(Arrays.asList(row("banana", 5, "20"), row("cherry", 10, "30"), row("banana", 7, "7")));
		return serno;
	}

	/** The names of this run's rows that the criteria select, sorted. */
	private List<String> names(Consumer<TestRepoDao> criteria) {
		dao.addEq("tag", RUN);
		criteria.accept(dao);
		// queryList(false) returns all matching rows unpaged: later in the insert test it still
		// yields all 4 rows while the PageCount asks for 3 per page.
		return dao.queryList(false).stream().map(r -> (String) r.get("name")).sorted().collect(Collectors.toList());
	}

	@Test
	public void insertsOneAndAListAndQueriesThem() {
		String serno = seed();
		Map<String, Object> apple = jdbc.queryForMap("SELECT * FROM test_repo WHERE serno = ?", serno);
		assertEquals("apple", apple.get("name"));
		assertEquals(Date.valueOf("2024-01-10"), apple.get("biz_date"));
		assertEquals("dao-user", apple.get("crt_user"));
		// The DAO fills the base columns itself. data_flag "1" marks a live row.
		assertEquals("1", apple.get("data_flag"));
		// All four seeded rows, the list insert included, get every base column filled.
		assertEquals(Integer.valueOf(4), jdbc.queryForObject("SELECT COUNT(*) FROM test_repo WHERE tag = ? AND crt_date IS NOT NULL"
				+ " AND mdf_date IS NOT NULL AND crt_user = 'dao-user' AND mdf_user = 'dao-user' AND data_flag = '1'", Integer.class, RUN));

		dao.addEq("serno", serno);
		assertEquals("apple", dao.query().get("name"));

		// With 3 rows per page ordered by qty, page 1 holds 1, 5, 7 and page 2 holds only cherry
		// (10). The query also sets allRows to 4.
		PageCount page = ThreadLocalContext.get().getPageCount();
		page.setRows4Page(3);
		page.setNowPage(2);
		dao.addEq("tag", RUN);
		dao.setOrder("qty");
		List<Map<String, Object>> secondPage = dao.queryList();
		assertEquals(Arrays.asList("cherry"), secondPage.stream().map(r -> r.get("name")).collect(Collectors.toList()));
		assertEquals(Integer.valueOf(4), page.getAllRows());
		assertEquals(4, names(d -> {}).size());

		// base columns unchecked: the serial made for a row without one is returned; a null column compares
		dao.setCheckBaseClm(false);
		// The true flag makes insert return the serial generated for the row.
		String plum = dao.insert(row("plum", 2, "3.00"), true);
		Map<String, Object> stored = jdbc.queryForMap("SELECT tag, name, qty, amount, biz_date FROM test_repo WHERE serno = ?", plum);
		// Passes although the stored biz_date is null, so a null column compares equal in
		// equalsData.
		assertEquals(true, dao.equalsData(plum, stored));
	}

	@Test
	public void selectsByEachKindOfCriterion() {
		seed();
		// Not-equal to apple leaves both bananas and cherry.
		assertEquals(Arrays.asList("banana", "banana", "cherry"), names(d -> d.addNotEq("name", "apple")));
		assertEquals(Arrays.asList("apple", "cherry"), names(d -> d.addIn("qty", Arrays.<Object>asList(1, 10))));
		assertEquals(Arrays.asList("banana", "banana"), names(d -> d.addNotIn("qty", Arrays.<Object>asList(1, 10))));
		// A plain like matches "nan" anywhere in the name, which means both bananas.
		assertEquals(Arrays.asList("banana", "banana"), names(d -> d.addLike("name", "nan")));
		assertEquals(Arrays.asList("apple", "cherry"), names(d -> d.addNotLike("name", "nan")));
		// addLikeL("ch") matches names that start with "ch", that is cherry. addLikeR("ple") below
		// matches names that end with it, that is apple.
		assertEquals(Arrays.asList("cherry"), names(d -> d.addLikeL("name", "ch")));
		assertEquals(Arrays.asList("apple"), names(d -> d.addLikeR("name", "ple")));
		// An inclusive range on qty 2..8 takes 5 and 7, the two bananas.
		assertEquals(Arrays.asList("banana", "banana"), names(d -> d.addBetween("qty", 2, 8)));
		// 8 between the columns qty and amount: qty <= 8 <= amount
		assertEquals(Arrays.asList("apple", "banana"), names(d -> d.addBetween(8, "qty", "amount")));
		// qty > 1 and amount ≤ 20 take banana 5/20 and banana 7/7. Cherry 10/30 fails on amount.
		assertEquals(Arrays.asList("banana", "banana"), names(d -> {
			d.addGT("qty", 1);
			d.addLTEq("amount", 20);
		}));
		// qty < 7 and amount ≥ 10 take apple 1/10.50 and banana 5/20.
		assertEquals(Arrays.asList("apple", "banana"), names(d -> {
			d.addLT("qty", 7);
			d.addGTEq("amount", 10);
		}));
	}

	@Test
	public void shapesQueriesWithAsDistinctGroupAndCallbacks() {
		seed();
		dao.addEq("tag", RUN);
		dao.addEq("qty", 1);
		// The alias replaces the column name in the result, so only "fruit" holds the value.
		dao.addAs("name", "fruit");
		Map<String, Object> apple = dao.query();
		assertEquals("apple", apple.get("fruit"));
		assertFalse(apple.containsKey("name"));

		dao.addEq("tag", RUN);
		dao.addDistinct("name");
		// The distinct names are apple, banana and cherry, which makes 3 rows.
		assertEquals(3, dao.queryList(false).size());

		dao.addEq("tag", RUN);
		// Groups by name and keeps groups whose COUNT(qty) is over 1. Only banana, with 2,
		// remains, and the aggregate comes back as count_qty.
		dao.addGroupBy("COUNT(qty)", "name", " > 1");
		List<Map<String, Object>> groups = dao.queryList(false);
		assertEquals(1, groups.size());
		assertEquals("banana", groups.get(0).get("name"));
		assertEquals(2L, ((Number) groups.get(0).get("count_qty")).longValue());

		dao.addEq("tag", RUN);
		dao.setOrder("qty");
		// The field callback replaces each qty with qty × 10. The row callback sees the result
		// list already holding its row, so it records sizes 1 to 4 in qty order.
		dao.addFieldCallback("qty", (value, row, data, index) -> ((Number) value).intValue() * 10);
		dao.addRowCallback((row, data, index) -> row.put("seen", data.size()));
		List<Map<String, Object>> rows = dao.queryList(false);
		assertEquals(Arrays.asList(10, 50, 70, 100), rows.stream().map(r -> r.get("qty")).collect(Collectors.toList()));
		assertEquals(Arrays.asList(1, 2, 3, 4), rows.stream().map(r -> r.get("seen")).collect(Collectors.toList()));
	}

	@Test
	public void updatesAndDeletesWithCriteriaButNeverWithout() {
		String apple = seed();
		Map<String, Object> rename = new HashMap<>();
		rename.put("name", "apricot");
		// Updating by serial returns the one row changed.
		assertEquals(1, dao.update(apple, rename));
		assertEquals("apricot", jdbc.queryForObject("SELECT name FROM test_repo WHERE serno = ?", String.class, apple));

		dao.addEq("tag", RUN);
		dao.addEq("name", "banana");
		// These criteria match both bananas, so 2 rows change.
		assertEquals(2, dao.update(Map.of("qty", 50)));
		assertEquals(Arrays.asList("banana", "banana"), names(d -> d.addEq("qty", 50)));

		// deleteFlag only sets data_flag to "0", which is why delete(apple) below still finds the
		// row and returns 1.
		assertEquals(1, dao.deleteFlag(apple));
		assertEquals("0", jdbc.queryForObject("SELECT data_flag FROM test_repo WHERE serno = ?", String.class, apple));

		dao.addEq("tag", RUN);
		dao.addEq("name", "cherry");
		assertEquals(1, dao.delete());
		assertEquals(1, dao.delete(apple));
		assertEquals(Arrays.asList("banana", "banana"), names(d -> {}));

		// With no criteria set, update and delete throw instead of touching every row of the
		// table.
		assertThrows(RuntimeException.class, () -> dao.update(Map.of("qty", 0)));
		assertThrows(RuntimeException.class, () -> dao.delete());
		// a criterion on a column the table lacks is dropped, so it does not count as one
		dao.addEq("no_such_column", RUN);
		assertThrows(RuntimeException.class, () -> dao.delete());
		assertEquals(Arrays.asList("banana", "banana"), names(d -> {}));
	}
}
