/*
 * JPA entity for the db_sharding table with six string columns: database_no, patch_memo,
 * shard_code, shard_no, shard_type and up_shard. Each setter stores its value and also marks the
 * matching Field constant as changed on this instance's Where, so update code can tell which
 * columns were touched. The nested Field enum maps each Java property to its column name and
 * builds Spring sort orders on that column. checkValue gathers required-field and length failures
 * into a Return.
 */
package com.jalnerix.db.model;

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
@Table(name="db_sharding")
public class Db_Sharding extends AbsModel {
	/**
	 * Both constructors delegate to AbsModel. The initializers for where and groupby run after
	 * super returns, so those objects exist once construction ends.
	 */
	public Db_Sharding() {
    	super();
    }
    
    /**
     * Passes the flag through to AbsModel unchanged.
     */
    public Db_Sharding( boolean bl ) {
    	super(bl);
    }
	
	/**
	 * Every check runs and none returns early, so one call can report several problems through
	 * ret.setFailMsg on the same Return. databaseNo, shardCode, shardNo and shardType are
	 * required; patchMemo and upShard are only length-checked.
	 */
	public Return checkValue(){
		Return ret = new Return();

		if( StrUtil.isNull( databaseNo ) ){
			ret.setFailMsg( "[数据库编码]不能为空" );
		}
		// Lengths are measured after trimming, so 30 characters wrapped in 5 spaces count as 30
		// and pass the 32 limit.
		String database_no = StrUtil.trimStr(databaseNo);
		if( database_no.length() > 32 ){
			ret.setFailMsg( "[数据库编码]不能超过[32]位，实际为["+database_no.length()+"]位" );
		}

		String patch_memo = StrUtil.trimStr(patchMemo);
		if( patch_memo.length() > 1024 ){
			ret.setFailMsg( "[10.数补备注]不能超过[1024]位，实际为["+patch_memo.length()+"]位" );
		}


		if( StrUtil.isNull( shardCode ) ){
			ret.setFailMsg( "[与分片类型有关，存储对应的分片特征码，用于程序设置数据库地址使用]不能为空" );
		}
		String shard_code = StrUtil.trimStr(shardCode);
		// shard_code allows 64 characters, double most other fields. A 70-character code reports
		// the limit 64 and the actual length 70.
		if( shard_code.length() > 64 ){
			ret.setFailMsg( "[与分片类型有关，存储对应的分片特征码，用于程序设置数据库地址使用]不能超过[64]位，实际为["+shard_code.length()+"]位" );
		}

		if( StrUtil.isNull( shardNo ) ){
			ret.setFailMsg( "[分片编码]不能为空" );
		}
		String shard_no = StrUtil.trimStr(shardNo);
		if( shard_no.length() > 32 ){
			ret.setFailMsg( "[分片编码]不能超过[32]位，实际为["+shard_no.length()+"]位" );
		}

		if( StrUtil.isNull( shardType ) ){
			ret.setFailMsg( "[dept:按机构分库 func:按功能分库]不能为空" );
		}
		String shard_type = StrUtil.trimStr(shardType);
		if( shard_type.length() > 32 ){
			ret.setFailMsg( "[dept:按机构分库 func:按功能分库]不能超过[32]位，实际为["+shard_type.length()+"]位" );
		}

		// up_shard has no null check, so it may be left empty; only its trimmed length is limited.
		String up_shard = StrUtil.trimStr(upShard);
		if( up_shard.length() > 32 ){
			ret.setFailMsg( "[上下级用于处理多种并且条件分库的情况。 如果有下级符合的情况会用下级的数据库。如果没有下级符合的情况会直接用上级的库。]不能超过[32]位，实际为["+up_shard.length()+"]位" );
		}

		return ret;
	}

	@Column(name="database_no")
	@JsonProperty("database_no")
	private String databaseNo;

	@Column(name="patch_memo")
	@JsonProperty("patch_memo")
	private String patchMemo;

	@Column(name="shard_code")
	@JsonProperty("shard_code")
	private String shardCode;

	@Column(name="shard_no")
	@JsonProperty("shard_no")
	private String shardNo;

	@Column(name="shard_type")
	@JsonProperty("shard_type")
	private String shardType;

	@Column(name="up_shard")
	@JsonProperty("up_shard")
	private String upShard;

	/**
	 * Each setter also marks its column as changed on where(). Assigning the field directly skips
	 * that marking, so use the setter when the change must be tracked.
	 */
	public void setDatabaseNo( String databaseNo ){
		this.databaseNo = databaseNo;
		this.where().setChangeColumn( Field.database_no );
	}
	public String getDatabaseNo(){
		return this.databaseNo;
	}
	public void setPatchMemo( String patchMemo ){
		this.patchMemo = patchMemo;
		this.where().setChangeColumn( Field.patch_memo );
	}
	public String getPatchMemo(){
		return this.patchMemo;
	}
	public void setShardCode( String shardCode ){
		this.shardCode = shardCode;
		this.where().setChangeColumn( Field.shard_code );
	}
	public String getShardCode(){
		return this.shardCode;
	}
	public void setShardNo( String shardNo ){
		this.shardNo = shardNo;
		this.where().setChangeColumn( Field.shard_no );
	}
	public String getShardNo(){
		return this.shardNo;
	}
	public void setShardType( String shardType ){
		this.shardType = shardType;
		this.where().setChangeColumn( Field.shard_type );
	}
	public String getShardType(){
		return this.shardType;
	}
	public void setUpShard( String upShard ){
		this.upShard = upShard;
		this.where().setChangeColumn( Field.up_shard );
	}
	public String getUpShard(){
		return this.upShard;
	}

	// 条件
	@Transient
	private Where<Field> where = Where.getInstance(Field.class,this);
	@Override
	public Where<Field> where(){
		return this.where;
	}
	/**
	 * Besides the six columns declared above, Field lists serno, crt_date, mdf_date, crt_user,
	 * mdf_user and data_flag, which are not declared in this class.
	 */
	public static enum Field implements ModelField{
		database_no( "databaseNo", "database_no" ),
		patch_memo( "patchMemo", "patch_memo" ),
		shard_code( "shardCode", "shard_code" ),
		shard_no( "shardNo", "shard_no" ),
		shard_type( "shardType", "shard_type" ),
		up_shard( "upShard", "up_shard" ),

		serno( "serno","serno" ),

		crt_date( "crtDate","crt_date" ),
		mdf_date( "mdfDate","mdf_date" ),

		crt_user( "crtUser","crt_user" ),
		mdf_user( "mdfUser","mdf_user" ),

		data_flag( "dataFlag","data_flag" );
		private String property = "";
		private String column = "";
		private Field( String property, String column ){
			this.property = property;
			this.column = column;
		}

		/**
		 * toString yields the Java property name (for example shardNo), while asc and desc sort by
		 * the column name (shard_no).
		 */
		@Override
		public String toString(){
			return this.property;
		}

		@Override
		public Sort.Order asc(){
			return new Sort.Order( Sort.Direction.ASC, this.column() );
		}

		@Override
		public Sort.Order desc(){
			return new Sort.Order( Sort.Direction.DESC, this.column() );
		}
		@Override
		public String property(){
			return property;
		}
		@Override
		public String column(){
			return column;
		}
	}

	// 分组
	@Transient
	private GroupBy<Field> groupby = GroupBy.getInstance(Field.class);
	@Override
	public GroupBy<Field> groupBy(){
		return this.groupby;
	}
}
