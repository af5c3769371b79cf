/*
 * Describes one row of the sys_file_repostry table as a JPA entity whose fields map to columns and
 * to snake_case JSON keys of the same names. Each setter stores its value and then records the
 * matching Field constant through where().setChangeColumn, so the Where helper built for this
 * object can tell which columns have been assigned. checkValue inspects the current field values
 * against required-ness and length limits and reports problems in one Return. The nested Field
 * enum pairs each Java property name with its column name, supplies ascending and descending sort
 * orders by column, and parameterises both the Where and GroupBy helpers.
 */
package com.jalnerix.sys.model;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.jalnerix.msg.Return;
import com.jalnerix.repository.AbsModel;
import com.jalnerix.repository.ModelField;
import com.jalnerix.repository.group.GroupBy;
import com.jalnerix.repository.where.Where;
import com.jalnerix.util.date.DateUtil;
import com.jalnerix.util.string.StrUtil;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.springframework.data.domain.Sort;

/**
 * 附件表
 */
@Entity
@Table(name="sys_file_repostry")
public class Sys_File_Repostry extends AbsModel{

    /**
     * 文件名
     *@column(name=file_name)
     */
    @Column(name="file_name")
    @JsonProperty("file_name")
    private String fileName;

    /**
     * 文件编号
     *@column(name=file_no)
     */
    @Column(name="file_no")
    @JsonProperty("file_no")
    private String fileNo;

    /**
     * 文件存储的相对路径
     *@column(name=file_path)
     */
    @Column(name="file_path")
    @JsonProperty("file_path")
    private String filePath;

    /**
     * 文件大小
     *@column(name=file_size)
     */
    @Column(name="file_size")
    @JsonProperty("file_size")
    private String fileSize;

    /**
     * 文件后缀名
     *@column(name=file_suffix)
     */
    @Column(name="file_suffix")
    @JsonProperty("file_suffix")
    private String fileSuffix;

    /**
     * 文件类型
     *@column(name=file_type)
     */
    @Column(name="file_type")
    @JsonProperty("file_type")
    private String fileType;

    /**
     * 文件本地路径
     *@column(name=local_path)
     */
    @Column(name="local_path")
    @JsonProperty("local_path")
    private String localPath;

    /**
     * 附件名 - 新的文件名
     *@column(name=new_file_name)
     */
    @Column(name="new_file_name")
    @JsonProperty("new_file_name")
    private String newFileName;

    /**
     * 文件描述
     *@column(name=patch_memo)
     */
    @Column(name="patch_memo")
    @JsonProperty("patch_memo")
    private String patchMemo;

    /**
     * 对照表
     *@column(name=table_no)
     */
    @Column(name="table_no")
    @JsonProperty("table_no")
    private String tableNo;

    /**
     * 上传日期
     *@column(name=upload_date)
     */
    @JsonFormat(pattern="yyyy-MM-dd")
    @Column(name="upload_date")
    @JsonProperty("upload_date")
    private Date uploadDate;

    public Sys_File_Repostry() {
        super();
    }

    public Sys_File_Repostry(boolean appendWhere) {
        super(appendWhere);
    }
    
    /**
     * Runs the checks one field after another and reports problems through setFailMsg on the
     * Return it creates; file name, number, path, size, suffix, type and new file name are tested
     * for emptiness, while local path, memo and table number get only a length check, and upload
     * date is not checked at all.
     */
    public Return checkValue() {

        Return ret = new Return();

        if(StrUtil.isNull(fileName)){
            ret.setFailMsg("[]不能为空");
        }
        // Each length limit is applied to the trimmed value, so surrounding spaces do not count;
        // for example, "  a.txt  " is measured as 5 characters against the 256 limit.
        String file_name = StrUtil.trimStr(fileName);
        if(file_name.length() > 256){
            ret.setFailMsg("[]不能超过[256]位，实际为["+file_name.length()+"]位");
        }
        if(StrUtil.isNull(fileNo)){
            ret.setFailMsg("[]不能为空");
        }
        String file_no = StrUtil.trimStr(fileNo);
        if(file_no.length() > 32){
            ret.setFailMsg("[]不能超过[32]位，实际为["+file_no.length()+"]位");
        }
        if(StrUtil.isNull(filePath)){
            ret.setFailMsg("[不是完整路径，是相对路径]不能为空");
        }
        String file_path = StrUtil.trimStr(filePath);
        if(file_path.length() > 256){
            ret.setFailMsg("[不是完整路径，是相对路径]不能超过[256]位，实际为["+file_path.length()+"]位");
        }
        if(StrUtil.isNull(fileSize)){
            ret.setFailMsg("[]不能为空");
        }
        String file_size = StrUtil.trimStr(fileSize);
        if(file_size.length() > 32){
            ret.setFailMsg("[]不能超过[32]位，实际为["+file_size.length()+"]位");
        }
        if(StrUtil.isNull(fileSuffix)){
            ret.setFailMsg("[]不能为空");
        }
        String file_suffix = StrUtil.trimStr(fileSuffix);
        if(file_suffix.length() > 16){
            ret.setFailMsg("[]不能超过[16]位，实际为["+file_suffix.length()+"]位");
        }
        if(StrUtil.isNull(fileType)){
            ret.setFailMsg("[]不能为空");
        }
        String file_type = StrUtil.trimStr(fileType);
        if(file_type.length() > 8){
            ret.setFailMsg("[]不能超过[8]位，实际为["+file_type.length()+"]位");
        }
        // Local path follows the same rule and message as the relative path, with a 256-character
        // limit.
        String local_path = StrUtil.trimStr(localPath);
        if(local_path.length() > 256){
            ret.setFailMsg("[不是完整路径，是相对路径]不能超过[256]位，实际为["+local_path.length()+"]位");
        }
        if(StrUtil.isNull(newFileName)){
            ret.setFailMsg("[]不能为空");
        }
        String new_file_name = StrUtil.trimStr(newFileName);
        if(new_file_name.length() > 256){
            ret.setFailMsg("[]不能超过[256]位，实际为["+new_file_name.length()+"]位");
        }
        // The memo is the only field given a limit as large as 1024 characters.
        String patch_memo = StrUtil.trimStr(patchMemo);
        if(patch_memo.length() > 1024){
            ret.setFailMsg("[]不能超过[1024]位，实际为["+patch_memo.length()+"]位");
        }
        String table_no = StrUtil.trimStr(tableNo);
        if(table_no.length() > 32){
            ret.setFailMsg("[]不能超过[32]位，实际为["+table_no.length()+"]位");
        }

        return ret;
    }

    /**
     * Every setter follows this pattern: assign the field, then mark its column as changed in the
     * shared Where instance, so a setter call counts as a change even when the new value equals
     * the old one.
     */
    public void setFileName(String fileName){
        this.fileName = fileName;
        where().setChangeColumn(Field.file_name);
    } 

    public String getFileName(){
        return this.fileName;
    }

    public void setFileNo(String fileNo){
        this.fileNo = fileNo;
        where().setChangeColumn(Field.file_no);
    } 

    public String getFileNo(){
        return this.fileNo;
    }

    public void setFilePath(String filePath){
        this.filePath = filePath;
        where().setChangeColumn(Field.file_path);
    } 

    public String getFilePath(){
        return this.filePath;
    }

    public void setFileSize(String fileSize){
        this.fileSize = fileSize;
        where().setChangeColumn(Field.file_size);
    } 

    public String getFileSize(){
        return this.fileSize;
    }

    public void setFileSuffix(String fileSuffix){
        this.fileSuffix = fileSuffix;
        where().setChangeColumn(Field.file_suffix);
    } 

    public String getFileSuffix(){
        return this.fileSuffix;
    }

    public void setFileType(String fileType){
        this.fileType = fileType;
        where().setChangeColumn(Field.file_type);
    } 

    public String getFileType(){
        return this.fileType;
    }

    public void setLocalPath(String localPath){
        this.localPath = localPath;
        where().setChangeColumn(Field.local_path);
    } 

    public String getLocalPath(){
        return this.localPath;
    }

    public void setNewFileName(String newFileName){
        this.newFileName = newFileName;
        where().setChangeColumn(Field.new_file_name);
    } 

    public String getNewFileName(){
        return this.newFileName;
    }

    public void setPatchMemo(String patchMemo){
        this.patchMemo = patchMemo;
        where().setChangeColumn(Field.patch_memo);
    } 

    public String getPatchMemo(){
        return this.patchMemo;
    }

    public void setTableNo(String tableNo){
        this.tableNo = tableNo;
        where().setChangeColumn(Field.table_no);
    } 

    public String getTableNo(){
        return this.tableNo;
    }

    /**
     * The date passes through DateUtil.trunc before it is stored, and Jackson writes this field in
     * the yyyy-MM-dd pattern, so JSON output carries only the day and no time.
     */
    public void setUploadDate(Date uploadDate){
        this.uploadDate = DateUtil.trunc(uploadDate);
        where().setChangeColumn(Field.upload_date);
    }

    public Date getUploadDate(){
        return this.uploadDate;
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
     * Each constant carries two names: the Java property, as in fileName, and the database column,
     * as in file_name. Code that builds queries, sorting or grouping can choose whichever form it
     * needs.
     */
    public enum Field	implements ModelField {

        file_name("fileName","file_name"),

        file_no("fileNo","file_no"),

        file_path("filePath","file_path"),

        file_size("fileSize","file_size"),

        file_suffix("fileSuffix","file_suffix"),

        file_type("fileType","file_type"),

        local_path("localPath","local_path"),

        new_file_name("newFileName","new_file_name"),

        patch_memo("patchMemo","patch_memo"),

        table_no("tableNo","table_no"),

        upload_date("uploadDate","upload_date"),

        /**
         * These five entries have no matching fields or setters in this class, yet they can still
         * be used for sorting and grouping like the others.
         */
        serno("serno","serno"),

        crt_date("crtDate","crt_date"),

        mdf_date("mdfDate","mdf_date"),

        crt_user("crtUser","crt_user"),

        mdf_user("mdfUser","mdf_user"),

        data_flag("dataFlag","data_flag"),

		;

        /**
         * Both names are fixed when the constructor runs and never reassigned afterwards, so the
         * empty-string defaults never remain visible on a constant.
         */
        private String property = "";
		private String column = "";
        
        Field(String property, String column) {
			this.property = property;
			this.column = column;
		}
        
		/**
		 * Returns the Java property name rather than the column name, so string concatenation or
		 * logging of a constant yields, for example, fileName and not file_name.
		 */
		@Override
		public String toString() {
			return this.property;
		}

		/**
		 * Builds the Spring Data order from the column name, so file_name.asc() sorts ascending on
		 * file_name; desc below differs only in direction.
		 */
		@Override
		public Sort.Order asc() {

			return new Sort.Order(Sort.Direction.ASC, this.column());
		}

		@Override
		public Sort.Order desc() {

			return new Sort.Order(Sort.Direction.DESC, this.column());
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
