/*
 * Maps one sys_startup_run row to a JPA entity with four string columns and an Integer display
 * order, each also named in JSON by its column name. Its setters report each changed column to the
 * model's Where object through the nested Field enum. checkValue checks the required columns, the
 * trimmed lengths and that the display order is numeric, and reports failures through a Return.
 * Field maps property names to column names and builds Spring sort orders for them.
 */
package com.jalnerix.sys.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.jalnerix.msg.Return;
import com.jalnerix.repository.AbsModel;
import com.jalnerix.repository.ModelField;
import com.jalnerix.repository.group.GroupBy;
import com.jalnerix.repository.where.Where;
import com.jalnerix.util.string.StrUtil;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.springframework.data.domain.Sort;

@Entity
@Table(name = "sys_startup_run")
public class Sys_Startup_Run extends AbsModel {

	@Column(name = "class_memo")
	@JsonProperty("class_memo")
	private String classMemo;

	@Column(name = "class_name")
	@JsonProperty("class_name")
	private String className;

	/**
	 * display_order is the only column here that is not a String, so checkValue tests it for
	 * presence and numeric form instead of length.
	 */
	@Column(name = "display_order")
	@JsonProperty("display_order")
	private Integer displayOrder;

	@Column(name = "patch_memo")
	@JsonProperty("patch_memo")
	private String patchMemo;

	@Column(name = "startup_no")
	@JsonProperty("startup_no")
	private String startupNo;

	public Sys_Startup_Run() {
		super();
	}

	public Sys_Startup_Run(boolean appendWhere) {
		super(appendWhere);
	}

	/**
	 * All checks run in order without returning early; classMemo, className, displayOrder and
	 * startupNo are required, and patchMemo is optional.
	 */
	public Return checkValue() {
		Return ret = new Return();

		if (StrUtil.isNull(classMemo)) {
			ret.setFailMsg("[]不能为空");
		}
		// Example: a classMemo that is 300 characters long after trimming fails here, with a
		// message that gives the 256 limit and the actual 300.
		String class_memo = StrUtil.trimStr(classMemo);
		if (class_memo.length() > 256) {
			ret.setFailMsg("[]不能超过[" + 256 + "]位，实际为[" + class_memo.length() + "]位");
		}
		if (StrUtil.isNull(className)) {
			ret.setFailMsg("[需要与spring对应的类名一致]不能为空");
		}
		String class_name = StrUtil.trimStr(className);
		if (class_name.length() > 256) {
			ret.setFailMsg("[需要与spring对应的类名一致]不能超过[" + 256 + "]位，实际为[" + class_name.length() + "]位");
		}
		if (StrUtil.isNull(displayOrder)) {
			ret.setFailMsg("[]不能为空");
		}
		// The numeric test runs only when displayOrder is present, so a missing value produces
		// only the emptiness message above.
		if (!StrUtil.isNull(displayOrder) && !StrUtil.isNum(displayOrder)) {
			ret.setFailMsg("[]必须为数字，实际为[" + displayOrder + "]");
		}
		String patch_memo = StrUtil.trimStr(patchMemo);
		if (patch_memo.length() > 1024) {
			ret.setFailMsg("[]不能超过[" + 1024 + "]位，实际为[" + patch_memo.length() + "]位");
		}
		if (StrUtil.isNull(startupNo)) {
			ret.setFailMsg("[]不能为空");
		}
		String startup_no = StrUtil.trimStr(startupNo);
		if (startup_no.length() > 32) {
			ret.setFailMsg("[]不能超过[" + 32 + "]位，实际为[" + startup_no.length() + "]位");
		}

		return ret;
	}

	public void setClassMemo(String classMemo) {
		this.classMemo = classMemo;
		where().setChangeColumn(Field.class_memo);
	}

	public String getClassMemo() {
		return this.classMemo;
	}

	public void setClassName(String className) {
		this.className = className;
		where().setChangeColumn(Field.class_name);
	}

	public String getClassName() {
		return this.className;
	}

	/**
	 * Like the other setters, this records Field.display_order as changed after assigning, and it
	 * does the same when the argument is null.
	 */
	public void setDisplayOrder(Integer displayOrder) {
		this.displayOrder = displayOrder;
		where().setChangeColumn(Field.display_order);
	}

	public Integer getDisplayOrder() {
		return this.displayOrder;
	}

	public void setPatchMemo(String patchMemo) {
		this.patchMemo = patchMemo;
		where().setChangeColumn(Field.patch_memo);
	}

	public String getPatchMemo() {
		return this.patchMemo;
	}

	public void setStartupNo(String startupNo) {
		this.startupNo = startupNo;
		where().setChangeColumn(Field.startup_no);
	}

	public String getStartupNo() {
		return this.startupNo;
	}

	/**
	 * Initialized after the AbsModel constructor returns and bound to this instance.
	 */
	@Transient
	private Where<Field> where = Where.getInstance(Field.class, this);

	@Override
	public Where<Field> where() {
		return this.where;
	}

	@Transient
	private GroupBy<Field> groupby = GroupBy.getInstance(Field.class);

	@Override
	public GroupBy<Field> groupBy() {
		return this.groupby;
	}

	public enum Field implements ModelField {

		class_memo("classMemo", "class_memo"),

		class_name("className", "class_name"),

		display_order("displayOrder", "display_order"),

		patch_memo("patchMemo", "patch_memo"),

		startup_no("startupNo", "startup_no"),

		/**
		 * These six constants have no field in this class, but they still give property names,
		 * column names and sort orders.
		 */
		serno("serno", "serno"),

		crt_date("crtDate", "crt_date"),

		mdf_date("mdfDate", "mdf_date"),

		crt_user("crtUser", "crt_user"),

		mdf_user("mdfUser", "mdf_user"),

		data_flag("dataFlag", "data_flag");

		private String property = "";
		private String column = "";

		private Field(String property, String column) {
			this.property = property;
			this.column = column;
		}

		@Override
		public String toString() {
			return property;
		}

		@Override
		public Sort.Order asc() {
			// Sorts by the column name, so display_order.asc() sorts by "display_order" in
			// ascending order.
			return new Sort.Order(Sort.Direction.ASC, column());
		}

		@Override
		public Sort.Order desc() {
			return new Sort.Order(Sort.Direction.DESC, column());
		}

		@Override
		public String property() {
			return this.property;
		}

		@Override
		public String column() {
			return this.column;
		}
	}
}
