package com.jalnerix.repository;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.jalnerix.repository.group.GroupBy;
import com.jalnerix.repository.where.Where;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;
import javax.persistence.Transient;

import org.springframework.data.domain.Sort;

@MappedSuperclass
public abstract class AbsModel {

	/** 主键编号 **/
	@Column(name = "serno", nullable = false)
	private String serno;

	/** 创建用户 **/
	@JsonProperty("crt_user")
	@Column(name = "crt_user", nullable = false, length = 32)
	private String crtUser;

	/** 修改用户 **/
	@Column(name = "mdf_user", nullable = false, length = 32)
	@JsonProperty("mdf_user")
	private String mdfUser;

	/** 创建时间 **/
	@Column(name = "crt_date", nullable = false)
	@JsonProperty("crt_date")
	@JsonFormat(pattern="yyyy-MM-dd HH:mm:ss")
	private Date crtDate;

	/** 修改时间 **/
	@Column(name = "mdf_date", nullable = false)
	@JsonProperty("mdf_date")
	@JsonFormat(pattern="yyyy-MM-dd HH:mm:ss")
	private Date mdfDate;

	/** 数据标识 **/
	@Column(name = "data_flag", nullable = false, length = 8)
	@JsonProperty("data_flag")
	private String dataFlag;

	/** 序号 **/
	@Transient
	@JsonIgnore
	private String rn;
	/**
	 * 追加查询条件
	 */
	@Transient
	@JsonIgnore
	private boolean appenWhere = false;

	@Transient
	private Map<String, Object> otherProperty = new HashMap<>();

	/**
	 * @return the otherProperty
	 */
	@JsonAnyGetter
	public Map<String, Object> getOtherProperty() {
		return otherProperty;
	}

	/**
	 * 获取其它属性
	 */
	public final Object getOtherProperty(String property) {
		return otherProperty.get(property);
	}

	/**
	 * 获取其它属性
	 */
	@SuppressWarnings("unchecked")
	public final <T> T getOtherProperty(String property, Class<T> requiredType) {
		return (T) otherProperty.get(property);
	}

	/**
	 * @param property
	 * @param object
	 */
	@JsonAnySetter
	public final void putOtherProperty(String property, Object object) {
		this.otherProperty.put(property, object);
	}

	/**
	 * @return the appenWhere
	 */
	public final boolean isAppenWhere() {
		return appenWhere;
	}

	/**
	 * @param appenWhere the appenWhere to set
	 */
	public final void setAppenWhere(boolean appenWhere) {
		this.appenWhere = appenWhere;
	}

	/**
	 * 构造函数
	 */
	public AbsModel() {
	}

	public AbsModel(boolean appenWhere) {
		this.appenWhere = appenWhere;
	}

	/**
	 * 获取查询条件
	 */
	@JsonIgnore
	public abstract Where<?> where();

	/**
	 * 获取分组条件
	 */
	public abstract GroupBy<?> groupBy();

	/**
	 * 清空缓存
	 */
	public final void clear() {
		where().clear();
	}

	/**
	 * @return the serno
	 */
	public final String getSerno() {
		return serno;
	}

	/**
	 * @param serno
	 *            the serno to set
	 */
	public final void setSerno(String serno) {
		this.serno = serno;
	}

	/**
	 * @return the crtUser
	 */
	public final String getCrtUser() {
		return crtUser;
	}

	/**
	 * @param crtUser
	 *            the crtUser to set
	 */
	public final void setCrtUser(String crtUser) {
		this.crtUser = crtUser;
	}

	/**
	 * @return the mdfUser
	 */
	public final String getMdfUser() {
		return mdfUser;
	}

	/**
	 * @param mdfUser
	 *            the mdfUser to set
	 */
	public final void setMdfUser(String mdfUser) {
		this.mdfUser = mdfUser;
	}

	/**
	 * @return the crtDate
	 */
	public final Date getCrtDate() {
		return crtDate;
	}

	/**
	 * @param crtDate
	 *            the crtDate to set
	 */
	public final void setCrtDate(Date crtDate) {
		this.crtDate = crtDate;
	}

	/**
	 * @return the mdfDate
	 */
	public final Date getMdfDate() {
		return mdfDate;
	}

	/**
	 * @param mdfDate
	 *            the mdfDate to set
	 */
	public final void setMdfDate(Date mdfDate) {
		this.mdfDate = mdfDate;
	}

	/**
	 * @return the dataFlag
	 */
	public final String getDataFlag() {
		return dataFlag;
	}

	/**
	 * @param dataFlag
	 *            the dataFlag to set
	 */
	public final void setDataFlag(String dataFlag) {
		this.dataFlag = dataFlag;
	}

	/**
	 * @return the rn
	 */
	public String getRn() {
		return rn;
	}

	/**
	 * @param rn
	 *            the rn to set
	 */
	public void setRn(String rn) {
		this.rn = rn;
	}
	
	/**
	 * 设置排序字段
	 * @param order
	 *        排序字段
	 */
	@JsonIgnore
	public final void setOrderBy(Sort.Order... order){
		Arrays.asList(order).forEach(_order -> {where().getOrderList().add(_order);});
	}
	/**
	 * 获取排序字段
	 * @return 排序字段
	 */
	@JsonIgnore
	public final Sort.Order[] getOrderBy(){
		return where().getOrderList().toArray(new Sort.Order[where().getOrderList().size()]);
	}
}
