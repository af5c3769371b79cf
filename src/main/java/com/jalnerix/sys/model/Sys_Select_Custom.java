/*
 * Maps one row of the sys_select_custom table to a JPA entity whose string columns are also named
 * in JSON by their snake_case column names. Each setter stores its value and then reports the
 * matching Field constant to the model's Where object through setChangeColumn, so that object is
 * told which columns a caller has set. checkValue checks the required columns and the maximum
 * trimmed lengths, and reports failures through a Return. The nested Field enum links each Java
 * property name to its column name and turns a column into a Spring Sort order; the Where and
 * GroupBy objects are both typed on it.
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
@Table(name = "sys_select_custom")
public class Sys_Select_Custom extends AbsModel {

	/**
	 * All fourteen columns are String and may be null in Java; only checkValue enforces that a
	 * column is required, not the column mapping.
	 */
	@Column(name = "const_prefix")
	@JsonProperty("const_prefix")
	private String constPrefix;

	@Column(name = "custom_name")
	@JsonProperty("custom_name")
	private String customName;

	@Column(name = "custom_no")
	@JsonProperty("custom_no")
	private String customNo;

	@Column(name = "mapping_code")
	@JsonProperty("mapping_code")
	private String mappingCode;

	@Column(name = "mapping_name")
	@JsonProperty("mapping_name")
	private String mappingName;

	@Column(name = "mapping_no")
	@JsonProperty("mapping_no")
	private String mappingNo;

	@Column(name = "mapping_order")
	@JsonProperty("mapping_order")
	private String mappingOrder;

	@Column(name = "mapping_parent")
	@JsonProperty("mapping_parent")
	private String mappingParent;

	@Column(name = "mapping_rule")
	@JsonProperty("mapping_rule")
	private String mappingRule;

	@Column(name = "mapping_tab")
	@JsonProperty("mapping_tab")
	private String mappingTab;

	@Column(name = "mapping_type")
	@JsonProperty("mapping_type")
	private String mappingType;

	@Column(name = "patch_memo")
	@JsonProperty("patch_memo")
	private String patchMemo;

	@Column(name = "rep_prefix")
	@JsonProperty("rep_prefix")
	private String repPrefix;

	@Column(name = "show_value")
	@JsonProperty("show_value")
	private String showValue;

	public Sys_Select_Custom() {
		super();
	}

	/**
	 * Passes appendWhere straight to AbsModel, which decides what the flag changes.
	 */
	public Sys_Select_Custom(boolean appendWhere) {
		super(appendWhere);
	}

	/**
	 * Runs every check in sequence with no early return, so one call can reach setFailMsg several
	 * times, and what the Return holds after several failures depends on how Return handles
	 * repeated calls. The required columns are const_prefix, custom_name, custom_no, mapping_code,
	 * mapping_name, mapping_no and mapping_tab.
	 */
	public Return checkValue() {
		Return ret = new Return();

		// Emptiness is tested on the raw field through StrUtil.isNull, while the length check
		// below uses the copy returned by StrUtil.trimStr.
		if (StrUtil.isNull(constPrefix)) {
			ret.setFailMsg("[在生成syscounst类时会使用到。]不能为空");
		}
		String const_prefix = StrUtil.trimStr(constPrefix);
		// Example: a constPrefix that is 40 characters long after trimming fails here, with a
		// message that gives the 32 limit and the actual 40.
		if (const_prefix.length() > 32) {
			ret.setFailMsg("[在生成syscounst类时会使用到。]不能超过[" + 32 + "]位，实际为[" + const_prefix.length() + "]位");
		}
		if (StrUtil.isNull(customName)) {
			ret.setFailMsg("[]不能为空");
		}
		String custom_name = StrUtil.trimStr(customName);
		if (custom_name.length() > 64) {
			ret.setFailMsg("[]不能超过[" + 64 + "]位，实际为[" + custom_name.length() + "]位");
		}
		if (StrUtil.isNull(customNo)) {
			ret.setFailMsg("[]不能为空");
		}
		String custom_no = StrUtil.trimStr(customNo);
		if (custom_no.length() > 32) {
			ret.setFailMsg("[]不能超过[" + 32 + "]位，实际为[" + custom_no.length() + "]位");
		}
		if (StrUtil.isNull(mappingCode)) {
			ret.setFailMsg("[对应enum_code]不能为空");
		}
		String mapping_code = StrUtil.trimStr(mappingCode);
		if (mapping_code.length() > 32) {
			ret.setFailMsg("[对应enum_code]不能超过[" + 32 + "]位，实际为[" + mapping_code.length() + "]位");
		}
		if (StrUtil.isNull(mappingName)) {
			ret.setFailMsg("[]不能为空");
		}
		String mapping_name = StrUtil.trimStr(mappingName);
		if (mapping_name.length() > 32) {
			ret.setFailMsg("[]不能超过[" + 32 + "]位，实际为[" + mapping_name.length() + "]位");
		}
		if (StrUtil.isNull(mappingNo)) {
			ret.setFailMsg("[]不能为空");
		}
		String mapping_no = StrUtil.trimStr(mappingNo);
		if (mapping_no.length() > 32) {
			ret.setFailMsg("[]不能超过[" + 32 + "]位，实际为[" + mapping_no.length() + "]位");
		}
		// mapping_order and mapping_parent have no emptiness check, only a 32-character cap, so
		// they may be left unset.
		String mapping_order = StrUtil.trimStr(mappingOrder);
		if (mapping_order.length() > 32) {
			ret.setFailMsg("[]不能超过[" + 32 + "]位，实际为[" + mapping_order.length() + "]位");
		}
		String mapping_parent = StrUtil.trimStr(mappingParent);
		if (mapping_parent.length() > 32) {
			ret.setFailMsg("[]不能超过[" + 32 + "]位，实际为[" + mapping_parent.length() + "]位");
		}
		String mapping_rule = StrUtil.trimStr(mappingRule);
		// mapping_rule allows up to 512 characters, far more than the 32 that most columns here
		// allow.
		if (mapping_rule.length() > 512) {
			ret.setFailMsg("[##表示and，不支持or ||中间表示标识符 ^开头表示需要取值替换]不能超过[" + 512 + "]位，实际为[" + mapping_rule.length() + "]位");
		}
		if (StrUtil.isNull(mappingTab)) {
			ret.setFailMsg("[可以是一个表名，也可以是一个类的serivce名，但类返回值需要在mapping_no、mapping_name、mapping_parent表中定义。]不能为空");
		}
		String mapping_tab = StrUtil.trimStr(mappingTab);
		if (mapping_tab.length() > 32) {
			ret.setFailMsg("[可以是一个表名，也可以是一个类的serivce名，但类返回值需要在mapping_no、mapping_name、mapping_parent表中定义。]不能超过[" + 32 + "]位，实际为["
					+ mapping_tab.length() + "]位");
		}
		String mapping_type = StrUtil.trimStr(mappingType);
		if (mapping_type.length() > 32) {
			ret.setFailMsg("[]不能超过[" + 32 + "]位，实际为[" + mapping_type.length() + "]位");
		}
		String patch_memo = StrUtil.trimStr(patchMemo);
		// patch_memo is optional and has the largest cap, 1024 characters.
		if (patch_memo.length() > 1024) {
			ret.setFailMsg("[]不能超过[" + 1024 + "]位，实际为[" + patch_memo.length() + "]位");
		}
		String rep_prefix = StrUtil.trimStr(repPrefix);
		if (rep_prefix.length() > 32) {
			ret.setFailMsg("[可以为空，但不能重复。]不能超过[" + 32 + "]位，实际为[" + rep_prefix.length() + "]位");
		}
		String show_value = StrUtil.trimStr(showValue);
		// show_value is capped at 8 characters, and its content is not checked against any set of
		// allowed values.
		if (show_value.length() > 8) {
			ret.setFailMsg("[Y：显示 N：(默认)不显示 在显示下拉列表时，是否在名称中显示上值。]不能超过[" + 8 + "]位，实际为[" + show_value.length() + "]位");
		}

		// A new Return is built on each call and is the only output; no field of the model is
		// changed.
		return ret;
	}

	/**
	 * Every setter follows the same two steps: assign the field, then pass the matching Field to
	 * where().setChangeColumn. Assigning the field directly skips the second step, so the Where
	 * object is not told about the change.
	 */
	public void setConstPrefix(String constPrefix) {
		this.constPrefix = constPrefix;
		where().setChangeColumn(Field.const_prefix);
	}

	public String getConstPrefix() {
		return this.constPrefix;
	}

	public void setCustomName(String customName) {
		this.customName = customName;
		where().setChangeColumn(Field.custom_name);
	}

	public String getCustomName() {
		return this.customName;
	}

	public void setCustomNo(String customNo) {
		this.customNo = customNo;
		where().setChangeColumn(Field.custom_no);
	}

	public String getCustomNo() {
		return this.customNo;
	}

	public void setMappingCode(String mappingCode) {
		this.mappingCode = mappingCode;
		where().setChangeColumn(Field.mapping_code);
	}

	public String getMappingCode() {
		return this.mappingCode;
	}

	public void setMappingName(String mappingName) {
		this.mappingName = mappingName;
		where().setChangeColumn(Field.mapping_name);
	}

	public String getMappingName() {
		return this.mappingName;
	}

	public void setMappingNo(String mappingNo) {
		this.mappingNo = mappingNo;
		where().setChangeColumn(Field.mapping_no);
	}

	public String getMappingNo() {
		return this.mappingNo;
	}

	public void setMappingOrder(String mappingOrder) {
		this.mappingOrder = mappingOrder;
		where().setChangeColumn(Field.mapping_order);
	}

	public String getMappingOrder() {
		return this.mappingOrder;
	}

	public void setMappingParent(String mappingParent) {
		this.mappingParent = mappingParent;
		where().setChangeColumn(Field.mapping_parent);
	}

	public String getMappingParent() {
		return this.mappingParent;
	}

	public void setMappingRule(String mappingRule) {
		this.mappingRule = mappingRule;
		where().setChangeColumn(Field.mapping_rule);
	}

	public String getMappingRule() {
		return this.mappingRule;
	}

	public void setMappingTab(String mappingTab) {
		this.mappingTab = mappingTab;
		where().setChangeColumn(Field.mapping_tab);
	}

	public String getMappingTab() {
		return this.mappingTab;
	}

	public void setMappingType(String mappingType) {
		this.mappingType = mappingType;
		where().setChangeColumn(Field.mapping_type);
	}

	public String getMappingType() {
		return this.mappingType;
	}

	public void setPatchMemo(String patchMemo) {
		this.patchMemo = patchMemo;
		where().setChangeColumn(Field.patch_memo);
	}

	public String getPatchMemo() {
		return this.patchMemo;
	}

	public void setRepPrefix(String repPrefix) {
		this.repPrefix = repPrefix;
		where().setChangeColumn(Field.rep_prefix);
	}

	public String getRepPrefix() {
		return this.repPrefix;
	}

	public void setShowValue(String showValue) {
		this.showValue = showValue;
		where().setChangeColumn(Field.show_value);
	}

	public String getShowValue() {
		return this.showValue;
	}

	/**
	 * Java runs this initializer after the AbsModel constructor returns, so the Where object is
	 * bound to this instance and typed on the nested Field enum.
	 */
	@Transient
	private Where<Field> where = Where.getInstance(Field.class, this);

	@Override
	public Where<Field> where() {
		return this.where;
	}

	/**
	 * Unlike where, this GroupBy object is created without a reference to the model.
	 */
	@Transient
	private GroupBy<Field> groupby = GroupBy.getInstance(Field.class);

	@Override
	public GroupBy<Field> groupBy() {
		return this.groupby;
	}

	/**
	 * Each constant pairs a camelCase property name with a snake_case column name; the first
	 * fourteen match the fields declared above.
	 */
	public enum Field implements ModelField {

		const_prefix("constPrefix", "const_prefix"),

		custom_name("customName", "custom_name"),

		custom_no("customNo", "custom_no"),

		mapping_code("mappingCode", "mapping_code"),

		mapping_name("mappingName", "mapping_name"),

		mapping_no("mappingNo", "mapping_no"),

		mapping_order("mappingOrder", "mapping_order"),

		mapping_parent("mappingParent", "mapping_parent"),

		mapping_rule("mappingRule", "mapping_rule"),

		mapping_tab("mappingTab", "mapping_tab"),

		mapping_type("mappingType", "mapping_type"),

		patch_memo("patchMemo", "patch_memo"),

		rep_prefix("repPrefix", "rep_prefix"),

		show_value("showValue", "show_value"),

		/**
		 * serno through data_flag have no field declared in this class, yet they still give
		 * property names, column names and sort orders.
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
			// Returns the property name rather than the column name, so concatenating
			// Field.mapping_tab into a string gives mappingTab.
			return property;
		}

		@Override
		public Sort.Order asc() {
			// Sorts by the column name, so mapping_order.asc() gives an ascending Sort.Order on
			// "mapping_order".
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
