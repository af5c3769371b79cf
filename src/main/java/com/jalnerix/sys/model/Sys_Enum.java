/*
 * JPA entity for the sys_enum table that also carries its own query state. Every setter records
 * its column as changed in the entity's Where object. The nested Field enum maps each Java
 * property name to its column name for sorting and grouping. checkValue checks required fields,
 * maximum trimmed lengths and the numeric order before persisting, and collects every failure into
 * one Return. JSON uses the column names.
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
@Table(name = "sys_enum")
public class Sys_Enum extends AbsModel {

	/**
	 * No-argument constructor, which JPA needs to build instances from rows.
	 */
	public Sys_Enum() {
	}

	public Sys_Enum(boolean appendWhere) {
		super(appendWhere);
	}
	
	/**
	 * 验证对象是否符合持久化的规范
	 */
        public Return checkValue(){
		// No check returns early; every failing rule adds its own message to this Return, so one
		// call reports all problems at once.
		Return ret = new Return();
		
    	    if(StrUtil.isNull(this.enumCode))
    		ret.setFailMsg("[存库时使用的值，可能会发生变化，发生变化时如果已经使用，则只能新增，然后将原有值设置为失效，但不能删除。]"+"不能为空");
    	    // Lengths are measured on the trimStr result rather than on the raw field, and the
    	    // limits match the column sizes (32 here).
    	    String enum_code = StrUtil.trimStr(this.enumCode);
    	    if(enum_code.length()>32)
    		ret.setFailMsg("[存库时使用的值，可能会发生变化，发生变化时如果已经使用，则只能新增，然后将原有值设置为失效，但不能删除。]"+"不能超过[32]位，实际为["+enum_code.length()+"]位");
    	    if(StrUtil.isNull(this.enumName))
    		ret.setFailMsg("[]"+"不能为空");
    	    String enum_name = StrUtil.trimStr(this.enumName);
    	    if(enum_name.length()>64)
    		ret.setFailMsg("[]"+"不能超过[64]位，实际为["+enum_name.length()+"]位");
    	    if(StrUtil.isNull(this.enumNo))
    		ret.setFailMsg("[生成sysconst常量时，变量名使用的值。 永远不会发生变化，终生唯一。]"+"不能为空");
    	    String enum_no = StrUtil.trimStr(this.enumNo);
    	    if(enum_no.length()>32)
    		ret.setFailMsg("[生成sysconst常量时，变量名使用的值。 永远不会发生变化，终生唯一。]"+"不能超过[32]位，实际为["+enum_no.length()+"]位");
    	    if(StrUtil.isNull(this.enumOrder))
    		ret.setFailMsg("[]"+"不能为空");
	        // The number check is skipped when the value is null or empty, because the check above
	        // already reports that case and it should not be reported twice.
	        if(!StrUtil.isNull(this.enumOrder)&&!StrUtil.isNum(this.enumOrder))
    		ret.setFailMsg("[]"+"必须为数字，实际为["+this.enumOrder+"]");
    	    if(StrUtil.isNull(this.enumType))
    		ret.setFailMsg("[用于记录分类信息，例如各个渠道，都是人员类型，但类型不相同。]"+"不能为空");
    	    String enum_type = StrUtil.trimStr(this.enumType);
    	    if(enum_type.length()>32)
    		ret.setFailMsg("[用于记录分类信息，例如各个渠道，都是人员类型，但类型不相同。]"+"不能超过[32]位，实际为["+enum_type.length()+"]位");
    	    // memo and patchMemo are optional; only their lengths are checked, at 32 and 1024.
    	    String memo = StrUtil.trimStr(this.memo);
    	    if(memo.length()>32)
    		ret.setFailMsg("[]"+"不能超过[32]位，实际为["+memo.length()+"]位");
    	    String patch_memo = StrUtil.trimStr(this.patchMemo);
    	    if(patch_memo.length()>1024)
    		ret.setFailMsg("[]"+"不能超过[1024]位，实际为["+patch_memo.length()+"]位");
    	    // upEnum is required, like enumCode, enumName, enumNo, enumOrder and enumType.
    	    if(StrUtil.isNull(this.upEnum))
    		ret.setFailMsg("[]"+"不能为空");
    	    String up_enum = StrUtil.trimStr(this.upEnum);
    	    if(up_enum.length()>32)
    		ret.setFailMsg("[]"+"不能超过[32]位，实际为["+up_enum.length()+"]位");
		
		return ret;
	}

	/* 实体变量 定义***************************************************************************/
	
	  @Column(name ="enum_code" )
	  @JsonProperty("enum_code")
	   /**
      * 枚举代码
      */
    private String enumCode;
          /**
       * 获取枚举代码
       */	
      public String getEnumCode(){
        return enumCode;
      }
      /**
       * 设置枚举代码:存库时使用的值，可能会发生变化，发生变化时如果已经使用，则只能新增，然后将原有值设置为失效，但不能删除。
       */	
      	
      public void setEnumCode(String enum_code){
    	
        this.enumCode = enum_code;
        // Marking the column as changed lets the Where object know which columns this instance has
        // set; every setter in the class does the same after assigning.
        this.where().setChangeColumn(Field.enum_code);
        
      }
      	@Column(name ="enum_name" )
  	  @JsonProperty("enum_name")
   /**
      * 枚举值
      */
    private String enumName;
          /**
       * 获取枚举值
       */	
      public String getEnumName(){
        return enumName;
      }
      /**
       * 设置枚举值
       */	
      	
      public void setEnumName(String enum_name){
    	
        this.enumName = enum_name;
        this.where().setChangeColumn(Field.enum_name);
        
      }
      	@Column(name ="enum_no" )
  	  @JsonProperty("enum_no")
   /**
      * 枚举编号
      */
    private String enumNo;
          /**
       * 获取枚举编号
       */	
      public String getEnumNo(){
        return enumNo;
      }
      /**
       * 设置枚举编号:生成sysconst常量时，变量名使用的值。 永远不会发生变化，终生唯一。
       */	
      	
      public void setEnumNo(String enum_no){
    	
        this.enumNo = enum_no;
        this.where().setChangeColumn(Field.enum_no);
        
      }
      	/**
      	 * The only non-string business field, which is why checkValue tests it with isNum rather
      	 * than a length.
      	 */
      	@Column(name ="enum_order" )
  	  @JsonProperty("enum_order")
   /**
      * 枚举顺序
      */
    private Integer enumOrder;
          /**
       * 获取枚举顺序
       */	
      public Integer getEnumOrder(){
        return enumOrder;
      }
      /**
       * 设置枚举顺序
       */	
      	
      public void setEnumOrder(Integer enum_order){
    	
        this.enumOrder = enum_order;
        this.where().setChangeColumn(Field.enum_order);
        
      }
      	@Column(name ="enum_type" )
  	  @JsonProperty("enum_type")
   /**
      * 枚举分类
      */
    private String enumType;
          /**
       * 获取枚举分类
       */	
      public String getEnumType(){
        return enumType;
      }
      /**
       * 设置枚举分类:用于记录分类信息，例如各个渠道，都是人员类型，但类型不相同。
       */	
      	
      public void setEnumType(String enum_type){
    	
        this.enumType = enum_type;
        this.where().setChangeColumn(Field.enum_type);
        
      }
      	@Column(name ="memo" )
  	  @JsonProperty("memo")
   /**
      * 备注
      */
    private String memo;
          /**
       * 获取备注
       */	
      public String getMemo(){
        return memo;
      }
      /**
       * 设置备注
       */	
      	
      public void setMemo(String memo){
    	
        this.memo = memo;
        this.where().setChangeColumn(Field.memo);
        
      }
      	@Column(name ="patch_memo" )
  	  @JsonProperty("patch_memo")
   /**
      * 补充备注
      */
    private String patchMemo;
          /**
       * 获取补充备注
       */	
      public String getPatchMemo(){
        return patchMemo;
      }
      /**
       * 设置补充备注
       */	
      	
      public void setPatchMemo(String patch_memo){
    	
        this.patchMemo = patch_memo;
        this.where().setChangeColumn(Field.patch_memo);
        
      }
      	@Column(name ="up_enum" )
  	  @JsonProperty("up_enum")
   /**
      * 上级枚举
      */
    private String upEnum;
          /**
       * 获取上级枚举
       */	
      public String getUpEnum(){
        return upEnum;
      }
      /**
       * 设置上级枚举
       */	
      	
      public void setUpEnum(String up_enum){
    	
        this.upEnum = up_enum;
        this.where().setChangeColumn(Field.up_enum);
        
      }

	@Transient
	private Where<Field> where = Where.getInstance(Field.class, this);

	@Override
	public Where<Field> where() {
		return where;
	}

	/**
	 * A per-instance grouping builder over the same Field columns, also kept out of the table
	 * mapping.
	 */
	@Transient
	private GroupBy<Field> groupby = GroupBy.getInstance(Field.class);

	@Override
	public GroupBy<Field> groupBy() {
		return groupby;
	}

	/**
	 * Each constant pairs a Java property name with its column name; the last six, serno through
	 * data_flag, have no field declared in this class.
	 */
	public static enum Field implements ModelField {
		
		enum_code("enumCode","enum_code"),
                enum_name("enumName","enum_name"),
                enum_no("enumNo","enum_no"),
                enum_order("enumOrder","enum_order"),
                enum_type("enumType","enum_type"),
                memo("memo","memo"),
                patch_memo("patchMemo","patch_memo"),
                up_enum("upEnum","up_enum"),
		serno("serno", "serno"),
        	crt_date("crtDate", "crt_date"),
        	mdf_date("mdfDate", "mdf_date"),
        	crt_user("crtUser", "crt_user"),
        	mdf_user("mdfUser", "mdf_user"),
        	data_flag("dataFlag", "data_flag");
		
		private String property = "";
		private String column = "";
		private Field(String property,String column){
            this.property = property;
            this.column = column;
        }
		@Override
		public String toString() {
			// Returns the property name, not the column, so enum_code prints as enumCode.
			return property;
		}
		@Override
        public Sort.Order asc() {
            // Sorting uses the column name, so Field.enum_order.asc() orders by column enum_order
            // ascending.
            return new Sort.Order(Sort.Direction.ASC, this.column());  
        }
		@Override
        public Sort.Order desc() {
            return new Sort.Order(Sort.Direction.DESC, this.column());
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
