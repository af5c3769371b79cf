/*
 * JPA entity for the db_database table. Each column is a String field mapped with @Column and
 * named the same way in JSON. Each setter stores its value and then records its Field constant
 * through where().setChangeColumn, so the entity tracks which columns were assigned. The nested
 * Field enum pairs each Java property with its column for conditions and sorting. groupBy()
 * returns a GroupBy keyed by the same enum.
 */
package com.jalnerix.db.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.jalnerix.repository.AbsModel;
import com.jalnerix.repository.ModelField;
import com.jalnerix.repository.group.GroupBy;
import com.jalnerix.repository.where.Where;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.springframework.data.domain.Sort;

/**
 * 数据库连接配置表
 */
@Entity
@Table(name="db_database")
public class Db_Database extends AbsModel {
	public Db_Database() {
    	super();
    }
    
    public Db_Database( boolean bl ) {
    	super(bl);
    }

	/** 数据库编号 */
	@Column(name="database_no")
	@JsonProperty("database_no")
	private String databaseNo;

	/** 数据库名称 */
	@Column(name="database_name")
	@JsonProperty("database_name")
	private String databaseName;

	/** 数据库类型 */
	@Column(name="database_type")
	@JsonProperty("database_type")
	private String databaseType;

	/** 连接方式 */
	@Column(name="connect_type")
	@JsonProperty("connect_type")
	private String connectType;

	/** 数据库用户 */
	@Column(name="db_user")
	@JsonProperty("db_user")
	private String dbUser;

	/** 数据库密码 */
	@Column(name="db_pwd")
	@JsonProperty("db_pwd")
	private String dbPwd;

	/** 驱动类 */
	@Column(name="driver_class")
	@JsonProperty("driver_class")
	private String driverClass;

	/** 连接地址 */
	@Column(name="url")
	@JsonProperty("url")
	private String url;

	/**
	 * The column is marked changed on every call, even when the value is null or equal to the old
	 * one, because nothing is compared; every setter below works the same way.
	 */
	public void setDatabaseNo( String databaseNo ){
		this.databaseNo = databaseNo;
		this.where().setChangeColumn( Field.database_no );
	}
	public String getDatabaseNo(){
		return this.databaseNo;
	}
	public void setDatabaseName( String databaseName ){
		this.databaseName = databaseName;
		this.where().setChangeColumn( Field.database_name );
	}
	public String getDatabaseName(){
		return this.databaseName;
	}
	public void setDatabaseType( String databaseType ){
		this.databaseType = databaseType;
		this.where().setChangeColumn( Field.database_type );
	}
	public String getDatabaseType(){
		return this.databaseType;
	}
	public void setConnectType( String connectType ){
		this.connectType = connectType;
		this.where().setChangeColumn( Field.connect_type );
	}
	public String getConnectType(){
		return this.connectType;
	}
	public void setDbUser( String dbUser ){
		this.dbUser = dbUser;
		this.where().setChangeColumn( Field.db_user );
	}
	public String getDbUser(){
		return this.dbUser;
	}
	public void setDbPwd( String dbPwd ){
		this.dbPwd = dbPwd;
		this.where().setChangeColumn( Field.db_pwd );
	}
	public String getDbPwd(){
		return this.dbPwd;
	}
	public void setDriverClass( String driverClass ){
		this.driverClass = driverClass;
		this.where().setChangeColumn( Field.driver_class );
	}
	public String getDriverClass(){
		return this.driverClass;
	}
	public void setUrl( String url ){
		this.url = url;
		this.where().setChangeColumn( Field.url );
	}
	public String getUrl(){
		return this.url;
	}

	// 条件
	@Transient
	private Where<Field> where = Where.getInstance(Field.class,this);
	/**
	 * Returns the one Where made while this entity was built, so conditions and change marks build
	 * up on that single object.
	 */
	@Override
	public Where<Field> where(){
		return this.where;
	}
	/**
	 * Each constant holds the Java property name and the column name, and the constant's own name
	 * equals its column name.
	 */
	public static enum Field implements ModelField{
		database_no( "databaseNo", "database_no" ),
		database_name( "databaseName", "database_name" ),
		database_type( "databaseType", "database_type" ),
		connect_type( "connectType", "connect_type" ),
		db_user( "dbUser", "db_user" ),
		db_pwd( "dbPwd", "db_pwd" ),
		driver_class( "driverClass", "driver_class" ),
		url( "url", "url" ),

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
		 * Converting a constant to a string gives the property name, such as databaseNo, not the
		 * column name.
		 */
		@Override
		public String toString(){
			return this.property;
		}

		/**
		 * Sorting uses the column name, so database_no.asc() orders by database_no ascending.
		 */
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
	/**
	 * Returns the GroupBy created once per entity from the Field enum.
	 */
	@Override
	public GroupBy<Field> groupBy(){
		return this.groupby;
	}
}
