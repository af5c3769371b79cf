/*
 * JPA entity for the sys_error_code table that works like the other model classes. Each setter
 * records its column as changed in a per-instance Where object, and the nested Field enum maps
 * property names to column names for sorting and grouping. checkValue gathers all rule failures
 * into one Return: errorMsg, errorNo and errorType are required with trimmed length limits,
 * callLayer must be numeric when present, and patchMemo only has a length limit.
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
@Table(name = "sys_error_code")
public class Sys_Error_Code extends AbsModel {

	public Sys_Error_Code() {
	}

	public Sys_Error_Code(boolean appendWhere) {
		super(appendWhere);
	}
	
	/**
	 * 验证对象是否符合持久化的规范
	 */
        public Return checkValue(){
		Return ret = new Return();
		
    	    // callLayer is optional, so the number check runs only when a value is present and an
    	    // empty value gives no message.
    	    if(!StrUtil.isNull(this.callLayer)&&!StrUtil.isNum(this.callLayer))
    		ret.setFailMsg("[]"+"必须为数字，实际为["+this.callLayer+"]");
    	    // errorMsg is required and may be at most 1024 characters after trimStr.
    	    if(StrUtil.isNull(this.errorMsg))
    		ret.setFailMsg("[]"+"不能为空");
    	    String error_msg = StrUtil.trimStr(this.errorMsg);
    	    if(error_msg.length()>1024)
    		ret.setFailMsg("[]"+"不能超过[1024]位，实际为["+error_msg.length()+"]位");
    	    // errorNo allows up to 128 characters, more than the other short fields, which are
    	    // limited to 32.
    	    if(StrUtil.isNull(this.errorNo))
    		ret.setFailMsg("[错误代码，可能是代码对应的类，所以会比较长]"+"不能为空");
    	    String error_no = StrUtil.trimStr(this.errorNo);
    	    if(error_no.length()>128)
    		ret.setFailMsg("[错误代码，可能是代码对应的类，所以会比较长]"+"不能超过[128]位，实际为["+error_no.length()+"]位");
    	    // errorType is required and limited to 32 characters.
    	    if(StrUtil.isNull(this.errorType))
    		ret.setFailMsg("[业务/系统]"+"不能为空");
    	    String error_type = StrUtil.trimStr(this.errorType);
    	    if(error_type.length()>32)
    		ret.setFailMsg("[业务/系统]"+"不能超过[32]位，实际为["+error_type.length()+"]位");
    	    // patchMemo may be empty, so only its length is checked, against the same 1024 limit
    	    // as errorMsg.
    	    String patch_memo = StrUtil.trimStr(this.patchMemo);
    	    if(patch_memo.length()>1024)
    		ret.setFailMsg("[]"+"不能超过[1024]位，实际为["+patch_memo.length()+"]位");
		
		return ret;
	}

	/* 实体变量 定义***************************************************************************/
	
	  @Column(name ="call_layer" )
	  @JsonProperty("call_layer")
   /**
      * 调用层次
      */
    private Integer callLayer;
          /**
       * 获取调用层次
       */	
      public Integer getCallLayer(){
        return callLayer;
      }
      /**
       * 设置调用层次
       */	
      	
      public void setCallLayer(Integer call_layer){
    	
        this.callLayer = call_layer;
        // Records call_layer as changed so the Where object knows this column was set on this
        // instance.
        this.where().setChangeColumn(Field.call_layer);
        
      }
      	@Column(name ="error_msg" )
  	  @JsonProperty("error_msg")
   /**
      * 错误信息
      */
    private String errorMsg;
          /**
       * 获取错误信息
       */	
      public String getErrorMsg(){
        return errorMsg;
      }
      /**
       * 设置错误信息
       */	
      	
      public void setErrorMsg(String error_msg){
    	
        this.errorMsg = error_msg;
        this.where().setChangeColumn(Field.error_msg);
        
      }
      	@Column(name ="error_no" )
  	  @JsonProperty("error_no")
   /**
      * 异常编号
      */
    private String errorNo;
          /**
       * 获取异常编号
       */	
      public String getErrorNo(){
        return errorNo;
      }
      /**
       * 设置异常编号:错误代码，可能是代码对应的类，所以会比较长
       */	
      	
      public void setErrorNo(String error_no){
    	
        this.errorNo = error_no;
        this.where().setChangeColumn(Field.error_no);
        
      }
      	@Column(name ="error_type" )
  	  @JsonProperty("error_type")
   /**
      * 错误类型
      */
    private String errorType;
          /**
       * 获取错误类型
       */	
      public String getErrorType(){
        return errorType;
      }
      /**
       * 设置错误类型:业务/系统
       */	
      	
      public void setErrorType(String error_type){
    	
        this.errorType = error_type;
        this.where().setChangeColumn(Field.error_type);
        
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
	 * Property/column pairs for the five business fields plus six columns, serno through
	 * data_flag, that have no field declared here.
	 */
	public static enum Field implements ModelField {
		
		call_layer("callLayer","call_layer"),
                error_msg("errorMsg","error_msg"),
                error_no("errorNo","error_no"),
                error_type("errorType","error_type"),
                patch_memo("patchMemo","patch_memo"),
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
			// Returns the property name, so error_no prints as errorNo rather than the column
			// name.
			return property;
		}
		@Override
        public Sort.Order asc() {
            // Builds the order from the column name, so Field.error_no.asc() sorts on column
            // error_no.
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
