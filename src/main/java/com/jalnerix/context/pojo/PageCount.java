/*
 * Paging settings for the context. By default it shows page 1 with 10 rows per page, zero total
 * rows and no ordering.
 */
package com.jalnerix.context.pojo;

/**
 * 分页信息
 * 
 */
public class PageCount {

	private Integer nowPage = 1; // 当前页
	private Integer allRows = 0; // 总行数
	private Integer rows4Page = 10; // 每页展示行数，默认10
	private String orderBy = ""; // 排序方式

	public Integer getNowPage() {
		return nowPage;
	}

	public void setNowPage(Integer nowPage) {
		this.nowPage = nowPage;
	}

	public Integer getAllRows() {
		return allRows;
	}

	public void setAllRows(Integer allRows) {
		this.allRows = allRows;
	}

	public Integer getRows4Page() {
		return rows4Page;
	}

	public void setRows4Page(Integer rows4Page) {
		this.rows4Page = rows4Page;
	}

	public String getOrderBy() {
		return orderBy;
	}

	public void setOrderBy(String orderBy) {
		// Null or empty input is ignored, so this setter cannot clear an ordering that has already
		// been set.
		if (orderBy != null && !orderBy.equals("")) {
			this.orderBy = orderBy;
		}
	}
}
