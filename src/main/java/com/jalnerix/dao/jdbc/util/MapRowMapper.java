package com.jalnerix.dao.jdbc.util;

import java.util.Map;

import org.springframework.jdbc.core.RowMapper;

/**
 * 把一行映射为Map(键为小写列名)
 */
public interface MapRowMapper extends RowMapper<Map<String, Object>> {
}
