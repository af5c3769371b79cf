/*
 * Checks that a RepEnum callback gives each row of a paged list a name_name property. Its value is
 * the sys_enum name of the row's name code under this run's parent code. Those names must still
 * come back after the sys_enum rows are deleted, since they are cached. setUp adds three entries
 * and four tagged rows, and tearDown removes them along with the cache entry.
 */
package com.jalnerix.repository.util;

import static org.junit.Assert.assertEquals;

import com.jalnerix.WebTestBase;
import com.jalnerix.cache.Cache;
import com.jalnerix.context.ThreadLocalContext;
import com.jalnerix.context.pojo.PageCount;
import com.jalnerix.repository.AbsModelRepository;
import com.jalnerix.repository.Test_Repo;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * A model list names its codes from sys_enum through RepEnum, cached.
 */
public class RepEnumTest extends WebTestBase {

	private static final String RUN = "e" + UUID.randomUUID().toString().substring(0, 8);

	@Autowired
	private AbsModelRepository repo;

	@Autowired
	private Cache cache;

	@Before
	public void setUp() {
		jdbc.execute(Test_Repo.DDL);
		ThreadLocalContext.get().setPageCount(new PageCount());
		// Each entry's name is its code in upper case.
		for (String code : Arrays.asList("apple", "banana", "cherry")) {
			jdbc.update("INSERT INTO sys_enum (serno, up_enum, enum_code, enum_name) VALUES (?, ?, ?, ?)",
					RUN + code, RUN, code, code.toUpperCase());
		}
		repo.save(Arrays.asList(new Test_Repo(RUN, "apple", 1, "1", null), new Test_Repo(RUN, "banana", 5, "1", null),
				new Test_Repo(RUN, "cherry", 10, "1", null), new Test_Repo(RUN, null, 7, "1", null)));
	}

	@After
	public void tearDown() {
		jdbc.update("DELETE FROM sys_enum WHERE up_enum = ?", RUN);
		jdbc.update("DELETE FROM test_repo WHERE tag = ?", RUN);
		cache.remove("RepEnum_" + RUN);
	}

	private List<Object> page(int nowPage) {
		PageCount page = ThreadLocalContext.get().getPageCount();
		page.setRows4Page(2);
		page.setNowPage(nowPage);
		Test_Repo q = new Test_Repo();
		q.where().addEq(Test_Repo.Field.tag, RUN);
		// Looks up each row's name among the entries whose parent is the run id.
		q.where().addCallback(new RepEnum<>(RUN, Test_Repo.Field.name));
		q.setOrderBy(Test_Repo.Field.qty.asc());
		return repo.findAll(q, true).stream().map(m -> m.getOtherProperty("name_name")).collect(Collectors.toList());
	}

	@Test
	public void namesCodesOfAPagedListFromSysEnumAndCachesThem() {
		// Page 2 in qty order holds the null-name row (7) and cherry (10); a null code gets an
		// empty name.
		assertEquals(Arrays.asList("", "CHERRY"), page(2));
		assertEquals(Integer.valueOf(4), ThreadLocalContext.get().getPageCount().getAllRows());
		jdbc.update("DELETE FROM sys_enum WHERE up_enum = ?", RUN);
		// The entries are gone, so naming apple and banana proves the first call's cache entry
		// served them.
		assertEquals(Arrays.asList("APPLE", "BANANA"), page(1));
	}
}
