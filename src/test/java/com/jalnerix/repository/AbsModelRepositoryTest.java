/*
 * Runs AbsModelRepository against a real test_repo table. It covers saves of one row or a batch,
 * finds by serno or Where criteria, each kind of criterion, raw SQL and OR criteria, ordering,
 * group-by aggregates with having, paging, and update and delete. Rows carry a random run tag, and
 * every query starts from query(), which filters on that tag, so rows from other runs never
 * appear. setUp puts a user and a fresh PageCount into the thread's context, because save stamps
 * the creating user and paged finds read and fill that page state.
 */
package com.jalnerix.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.jalnerix.WebTestBase;
import com.jalnerix.context.ThreadLocalContext;
import com.jalnerix.context.pojo.PageCount;
import com.jalnerix.context.pojo.User;
import com.jalnerix.dao.DBHandleCreator;
import com.jalnerix.repository.Test_Repo.Field;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Sort;

/**
 * The model repository over MariaDB, on its own table test_repo.
 */
public class AbsModelRepositoryTest extends WebTestBase {

	/**
	 * Set once per class load and shared by every test; seeded rows carry it in tag.
	 */
	private static final String RUN = "r" + UUID.randomUUID().toString().substring(0, 8);

	@Autowired
	private AbsModelRepository repo;

	@Before
	public void setUp() {
		// CREATE TABLE IF NOT EXISTS keeps the table across runs, which is why isolation relies on
		// the tag.
		jdbc.execute(Test_Repo.DDL);
		User user = new User();
		user.setId("repo-user");
		ThreadLocalContext.get().setUser(user);
		// A new PageCount per test, so page size and totals set by the paging test don't reach
		// other finds.
		ThreadLocalContext.get().setPageCount(new PageCount());
	}

	@After
	public void tearDown() {
		jdbc.update("DELETE FROM test_repo WHERE tag = ?", RUN);
	}

	/** apple 1 10.50 2024-01-10, banana 5 20.00 2024-02-10, cherry 10 30.25 2024-03-10, (null) 7 7.00 (null) */
	private List<Test_Repo> seed() {
		// Ascending qty 1, 5, 7, 10 orders these as apple, banana, the null-name row, cherry,
		// which the paging test relies on.
		return repo.save(Arrays.asList(new Test_Repo(RUN, "apple", 1, "10.50", Date.valueOf("2024-01-10")),
				new Test_Repo(RUN, "banana", 5, "20.00", Date.valueOf("2024-02-10")),
				new Test_Repo(RUN, "cherry", 10, "30.25", Date.valueOf("2024-03-10")),
				new Test_Repo(RUN, null, 7, "7.00", null)));
	}

	private static Test_Repo query() {
		Test_Repo model = new Test_Repo();
		model.where().addEq(Field.tag, RUN);
		return model;
	}

	/** Names (null as "-") of the rows of this run that the criteria select, in the order read. */
	private List<String> names(Consumer<Test_Repo> criteria) {
		Test_Repo model = query();
		criteria.accept(model);
		// A null name maps to '-', so it sorts before letters in sorted().
		return repo.findAll(model).stream().map(m -> m.getName() == null ? "-" : m.getName()).collect(Collectors.toList());
	}

	private List<String> sorted(Consumer<Test_Repo> criteria) {
		// For results whose order no ORDER BY fixes.
		return names(criteria).stream().sorted().collect(Collectors.toList());
	}

	@Test
	public void savesAndFindsOneBySernoAndByCriteria() {
		Test_Repo saved = repo.save(new Test_Repo(RUN, "apple", 1, "10.50", Date.valueOf("2024-01-10")));
		assertNotNull(saved.getSerno());
		// save fills in a generated serno, data flag '1', the context user and a creation date.
		assertEquals("1", saved.getDataFlag());
		assertEquals("repo-user", saved.getCrtUser());
		assertNotNull(saved.getCrtDate());

		Test_Repo found = repo.findOne(saved.getSerno(), Test_Repo.class);
		assertEquals("apple", found.getName());
		assertEquals(Integer.valueOf(1), found.getQty());
		assertEquals(0, new BigDecimal("10.50").compareTo(found.getAmount()));
		// Rewrapping as java.sql.Date compares with the expected value's type, whatever Date
		// subtype is read back.
		assertEquals(Date.valueOf("2024-01-10"), new Date(found.getBizDate().getTime()));

		Test_Repo byCriteria = query();
		byCriteria.where().addEq(Field.qty, 1);
		assertEquals(saved.getSerno(), repo.findOne(byCriteria).getSerno());
		Test_Repo none = query();
		none.where().addEq(Field.name, "none");
		// No match yields an empty model rather than null.
		assertNull(repo.findOne(none).getSerno());

		List<Test_Repo> batch = repo.save(Arrays.asList(new Test_Repo(RUN, "b1", 2, "1", null),
				new Test_Repo(RUN, "b2", 3, "2", null)));
		assertTrue(batch.stream().allMatch(m -> m.getSerno() != null && "1".equals(m.getDataFlag())));
		// Three rows exist for this run here: the single save and the batch of two.
		assertEquals(Arrays.asList("apple", "b1", "b2"), sorted(m -> {}));
		// the named pool reads the same database
		assertEquals("b2", RepositoryCreator.getInstance().getRepository("dataSource")
				.findOne(batch.get(1).getSerno(), Test_Repo.class).getName());
	}

	@Test
	public void findsAllByEachKindOfCriterion() {
		seed();
		assertEquals(Arrays.asList("apple"), names(m -> m.where().addEq(Field.name, "apple")));
		assertEquals(Arrays.asList("banana", "cherry"), sorted(m -> m.where().addNotEq(Field.name, "apple")));
		// Eq with null selects rows whose name IS NULL.
		assertEquals(Arrays.asList("-"), names(m -> m.where().addEq(Field.name, null)));
		assertEquals(Arrays.asList("apple", "cherry"), sorted(m -> m.where().addIn(Field.qty, 1, 10)));
		// later values of the same field join the earlier ones
		assertEquals(Arrays.asList("-", "apple", "cherry"), sorted(m -> m.where().addIn(Field.qty, 1).addIn(Field.qty, 7, 10)));
		// Excluding 1 and 10 leaves qty 5 and 7.
		assertEquals(Arrays.asList("-", "banana"), sorted(m -> m.where().addNotIn(Field.qty, 1, 10)));

		assertEquals(Arrays.asList("banana"), names(m -> m.where().addLike(Field.name, "an")));
		// The null-name row is missing because a NULL never satisfies NOT LIKE in SQL.
		assertEquals(Arrays.asList("apple", "cherry"), sorted(m -> m.where().addNotLike(Field.name, "an")));
		assertEquals(Arrays.asList("cherry"), names(m -> m.where().addLikeL(Field.name, "ch")));
		assertEquals(Arrays.asList("apple"), names(m -> m.where().addLikeR(Field.name, "ple")));

		// qty 2 to 8 covers 5 (banana) and 7 (the null-name row).
		assertEquals(Arrays.asList("-", "banana"), sorted(m -> m.where().addBetween(Field.qty, 2, 8)));
		// 8 between the columns qty and amount: qty <= 8 and amount >= 8
		assertEquals(Arrays.asList("apple", "banana"), sorted(m -> m.where().addBetween(8, Field.qty, Field.amount)));
		// Criteria on one model combine with AND: qty above 1 and at most 7 gives 5 and 7.
		assertEquals(Arrays.asList("-", "banana"), sorted(m -> m.where().addGT(Field.qty, 1).addLTEq(Field.qty, 7)));
		// From banana's biz_date up to, but excluding, cherry's, so only banana.
		assertEquals(Arrays.asList("banana"), names(m -> m.where().addGTEq(Field.biz_date, Date.valueOf("2024-02-10"))
				.addLT(Field.biz_date, Date.valueOf("2024-03-10"))));
	}

	@Test
	public void joinsRawAndOrCriteriaAndOrders() {
		seed();
		// Raw SQL with ? placeholders bound in order: 4 < qty < 8 keeps 5 and 7.
		assertEquals(Arrays.asList("-", "banana"), sorted(m -> m.where().and("qty > ? AND qty < ?", 4, 8)));
		// Either condition selects a row: apple through the raw text, banana through addEq.
		assertEquals(Arrays.asList("apple", "banana"),
				sorted(m -> m.where().or("tag = ? AND name = ?", RUN, "apple").addEq(Field.name, "banana")));
		Test_Repo cherry = query();
		cherry.where().addEq(Field.name, "cherry");
		// or(model) adds another model's criteria as an alternative, giving cherry or banana.
		assertEquals(Arrays.asList("banana", "cherry"), sorted(m -> m.where().or(cherry).addEq(Field.name, "banana")));

		// Read order matters here: descending qty is 10, 7, 5, 1.
		assertEquals(Arrays.asList("cherry", "-", "banana", "apple"), names(m -> m.setOrderBy(Field.qty.desc())));
		// An order column carrying extra SQL raises an exception instead of running.
		assertThrows(RuntimeException.class,
				() -> names(m -> m.setOrderBy(new Sort.Order(Sort.Direction.ASC, "qty; DELETE FROM test_repo"))));
	}

	@Test
	public void groupsWithAggregatesAndHaving() {
		seed();
		Test_Repo q = query();
		// Each aggregate is read back from getOtherProperty under function_field, such as
		// count_distinct_name.
		q.groupBy().field(Field.tag);
		q.groupBy().count(Field.qty);
		q.groupBy().countDistinct(Field.name);
		q.groupBy().min(Field.qty);
		q.groupBy().max(Field.qty);
		q.groupBy().sum(Field.amount);
		q.groupBy().avg(Field.qty);
		Test_Repo row = repo.findAll(q).get(0);
		assertEquals(RUN, row.getTag());
		Map<String, Object> agg = row.getOtherProperty();
		assertEquals(4L, ((Number) agg.get("count_qty")).longValue());
		// The count of distinct names is 3 because COUNT DISTINCT skips the NULL name, while
		// count(qty) counts all four.
		assertEquals(3L, ((Number) agg.get("count_distinct_name")).longValue());
		assertEquals(1L, ((Number) agg.get("min_qty")).longValue());
		assertEquals(10L, ((Number) agg.get("max_qty")).longValue());
		// 10.50+20.00+30.25+7.00 = 67.75 and (1+5+10+7)/4 = 5.75, compared by value so scale
		// doesn't matter.
		assertEquals(0, new BigDecimal("67.75").compareTo((BigDecimal) agg.get("sum_amount")));
		assertEquals(0, new BigDecimal("5.75").compareTo((BigDecimal) agg.get("avg_qty")));

		assertEquals(Arrays.asList("cherry", "-", "banana"), names(m -> {
			m.groupBy().field(Field.name);
			// A having on max(qty) > 4 keeps banana 5, null 7 and cherry 10, ordered by the
			// max_qty alias descending.
			m.groupBy().max(Field.qty, ModelOperator.GT, 4);
			m.setOrderBy(new Sort.Order(Sort.Direction.DESC, "max_qty"));
		}));
		// a LIKE having on a text aggregate: the value quoted, the wildcards as in the criteria
		assertEquals(Arrays.asList("banana"), names(m -> {
			m.groupBy().field(Field.name);
			// Per name group max(name) is the name itself, and only banana contains nan.
			m.groupBy().max(Field.name, ModelOperator.LIKE, "nan");
		}));
	}

	private static List<Integer> qty(List<Test_Repo> rows) {
		return rows.stream().map(Test_Repo::getQty).collect(Collectors.toList());
	}

	@Test
	public void pagesByJdbcAndByProcedure() {
		seed();
		PageCount page = ThreadLocalContext.get().getPageCount();
		page.setRows4Page(2);
		page.setNowPage(2);
		Test_Repo q = query();
		q.setOrderBy(Field.qty.asc());
		// Page 2 of size 2 over qty 1, 5, 7, 10 holds 7 and 10; the total of 4 is written back
		// into the context's PageCount.
		assertEquals(Arrays.asList(7, 10), qty(repo.findAll(q, true)));
		assertEquals(Integer.valueOf(4), page.getAllRows());

		// Reset so the next call must fill the total itself.
		page.setAllRows(0);
		q = query();
		q.setOrderBy(Field.qty.asc());
		assertEquals(Arrays.asList(7, 10), qty(repo.findAll(q, true, true)));
		assertEquals(Integer.valueOf(4), page.getAllRows());

		page.setAllRows(0);
		// Paging also applies to a raw query from DBHandleCreator, with the tag as its one
		// parameter.
		assertEquals(Arrays.asList(7, 10), qty(repo.findAll(DBHandleCreator.getInstance()
				.getQuerySql("SELECT * FROM test_repo WHERE tag = ? ORDER BY qty", RUN), Test_Repo.class, true)));
		assertEquals(Integer.valueOf(4), page.getAllRows());
	}

	@Test
	public void updatesAndDeletesByCriteriaAndSernoButNeverWithout() {
		List<Test_Repo> rows = seed();
		Test_Repo rename = query();
		rename.setName("apricot");
		rename.where().addEq(Field.name, "apple");
		// Only columns whose setters ran are written, here name, so qty and amount keep their
		// values.
		assertEquals(1, repo.update(rename));
		Test_Repo apricot = repo.findOne(rows.get(0).getSerno(), Test_Repo.class);
		assertEquals("apricot", apricot.getName());
		assertEquals(Integer.valueOf(1), apricot.getQty());
		assertEquals(0, new BigDecimal("10.50").compareTo(apricot.getAmount()));

		Test_Repo qty = new Test_Repo();
		qty.setQty(50);
		// By serno, with a model that carries only the changed qty.
		assertEquals(1, repo.update(rows.get(1).getSerno(), qty));
		Test_Repo banana = repo.findOne(rows.get(1).getSerno(), Test_Repo.class);
		assertEquals(Integer.valueOf(50), banana.getQty());
		assertEquals("banana", banana.getName());

		Test_Repo cherry = query();
		cherry.where().addEq(Field.name, "cherry");
		assertEquals(1, repo.delete(cherry));
		assertEquals(1, repo.delete(rows.get(3).getSerno(), Test_Repo.class));
		assertEquals(Arrays.asList("apricot", "banana"), sorted(m -> {}));

		Test_Repo everything = new Test_Repo();
		everything.setName("all");
		// Update or delete with no where criteria throws, and the next line shows no rows changed.
		assertThrows(RuntimeException.class, () -> repo.update(everything));
		assertThrows(RuntimeException.class, () -> repo.delete(new Test_Repo()));
		assertEquals(Arrays.asList("apricot", "banana"), sorted(m -> {}));

		// truncate empties the whole table, rows of other runs included.
		repo.truncate(Test_Repo.class);
		assertEquals(Integer.valueOf(0), jdbc.queryForObject("SELECT COUNT(*) FROM test_repo", Integer.class));
	}
}
