package com.jalnerix.test;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

/**
 * The table of an app built on this that TestHelperTest loads (an app has it in its schema). It is
 * made when the context starts, before any test runs, since DbUnit reads the list of tables once
 * per connection.
 */
@Component
public class HelperDemoTable {

	public HelperDemoTable(@Qualifier("defaultJdbcTemplate") JdbcTemplate jdbc) {
		jdbc.execute("CREATE TABLE IF NOT EXISTS t_helper_demo (serno VARCHAR(32) NOT NULL PRIMARY KEY,"
				+ " crt_user VARCHAR(32), mdf_user VARCHAR(32), crt_date DATETIME, mdf_date DATETIME,"
				+ " data_flag VARCHAR(8), name VARCHAR(64), qty INT)");
	}
}
