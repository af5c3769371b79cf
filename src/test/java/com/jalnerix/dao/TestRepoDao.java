/*
 * Maps AbsDao onto the test_repo table: the business columns that callers supply, the base columns
 * the DAO fills itself, and the name of each base column. getBaseClm4Str repeats the base list as
 * one comma-separated string.
 */
package com.jalnerix.dao;

import java.util.Arrays;
import java.util.List;

/**
 * The DAO of a table of an app built on this back end (test_repo, see Test_Repo.DDL).
 */
public class TestRepoDao extends AbsDao {

	@Override
	public List<String> getClmList() {
		// Columns a caller may set and filter on. A map key outside these and the base columns is
		// not written.
		return Arrays.asList("tag", "name", "qty", "amount", "biz_date");
	}

	@Override
	public List<String> getBaseClm() {
		return Arrays.asList("serno", "crt_date", "mdf_date", "crt_user", "mdf_user", "data_flag");
	}

	@Override
	public String getTableName() {
		return "test_repo";
	}

	@Override
	public String serno() {
		return "serno";
	}

	@Override
	public String crt_date() {
		return "crt_date";
	}

	@Override
	public String crt_user() {
		return "crt_user";
	}

	@Override
	public String mdf_date() {
		return "mdf_date";
	}

	@Override
	public String mdf_user() {
		return "mdf_user";
	}

	@Override
	public String data_flag() {
		return "data_flag";
	}

	@Override
	public String getBaseClm4Str() {
		// Has to stay in step with getBaseClm, with the same names in the same order.
		return "serno, crt_date, mdf_date, crt_user, mdf_user, data_flag";
	}
}
