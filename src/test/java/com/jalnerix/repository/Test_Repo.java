/*
 * Maps the test_repo table to a model for AbsModelRepository. Each setter stores its value and
 * marks its column as changed in the model's Where, which the update test shows is how an update
 * picks the columns it writes. Field pairs each Java property with its column. Its asc and desc
 * sort on the column, and toString gives the property. where and groupBy each return one instance
 * kept by the model, so criteria and groupings accumulate there.
 */
package com.jalnerix.repository;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.jalnerix.repository.group.GroupBy;
import com.jalnerix.repository.where.Where;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.springframework.data.domain.Sort;

/**
 * The model of a table of an app built on this back end (test_repo, only the tests use it).
 */
@Entity
@Table(name = "test_repo")
public class Test_Repo extends AbsModel {

	/** The table, as the app creates it. */
	public static final String DDL = "CREATE TABLE IF NOT EXISTS test_repo (serno VARCHAR(32) NOT NULL PRIMARY KEY,"
			+ " crt_user VARCHAR(32), mdf_user VARCHAR(32), crt_date DATETIME, mdf_date DATETIME, data_flag VARCHAR(8),"
			+ " tag VARCHAR(32), name VARCHAR(64), qty INT, amount DECIMAL(12,2), biz_date DATE) DEFAULT CHARSET=utf8mb4";

	@Column(name = "tag")
	@JsonProperty("tag")
	private String tag;

	@Column(name = "name")
	@JsonProperty("name")
	private String name;

	@Column(name = "qty")
	@JsonProperty("qty")
	private Integer qty;

	@Column(name = "amount")
	@JsonProperty("amount")
	private BigDecimal amount;

	/**
	 * Property bizDate maps to column biz_date; Field.biz_date holds that pair.
	 */
	@Column(name = "biz_date")
	@JsonProperty("biz_date")
	private Date bizDate;

	public Test_Repo() {
	}

	/**
	 * Goes through the setters, so all five columns are marked changed; amount is parsed from text
	 * to keep its written scale, and null stays null.
	 */
	public Test_Repo(String tag, String name, Integer qty, String amount, Date bizDate) {
		setTag(tag);
		setName(name);
		setQty(qty);
		setAmount(amount == null ? null : new BigDecimal(amount));
		setBizDate(bizDate);
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
		where().setChangeColumn(Field.tag);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
		where().setChangeColumn(Field.name);
	}

	public Integer getQty() {
		return qty;
	}

	public void setQty(Integer qty) {
		this.qty = qty;
		where().setChangeColumn(Field.qty);
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
		where().setChangeColumn(Field.amount);
	}

	public Date getBizDate() {
		return bizDate;
	}

	public void setBizDate(Date bizDate) {
		this.bizDate = bizDate;
		where().setChangeColumn(Field.biz_date);
	}

	/**
	 * Field initializers run before the constructor body, so the setters called by the
	 * five-argument constructor already find it.
	 */
	@Transient
	private Where<Field> where = Where.getInstance(Field.class, this);

	@Override
	public Where<Field> where() {
		return where;
	}

	@Transient
	private GroupBy<Field> groupby = GroupBy.getInstance(Field.class);

	@Override
	public GroupBy<Field> groupBy() {
		return groupby;
	}

	/**
	 * Besides the five own columns, it names the base columns of the DDL so criteria and orders
	 * can use them.
	 */
	public enum Field implements ModelField {
		tag("tag", "tag"), name("name", "name"), qty("qty", "qty"), amount("amount", "amount"),
		biz_date("bizDate", "biz_date"), serno("serno", "serno"), crt_date("crtDate", "crt_date"),
		mdf_date("mdfDate", "mdf_date"), crt_user("crtUser", "crt_user"), mdf_user("mdfUser", "mdf_user"),
		data_flag("dataFlag", "data_flag");

		private final String property;
		private final String column;

		Field(String property, String column) {
			this.property = property;
			this.column = column;
		}

		@Override
		public String toString() {
			return property;
		}

		@Override
		public Sort.Order asc() {
			// Sorts on the column name, so biz_date rather than bizDate.
			return new Sort.Order(Sort.Direction.ASC, column);
		}

		@Override
		public Sort.Order desc() {
			return new Sort.Order(Sort.Direction.DESC, column);
		}

		@Override
		public String property() {
			return property;
		}

		@Override
		public String column() {
			return column;
		}
	}
}
