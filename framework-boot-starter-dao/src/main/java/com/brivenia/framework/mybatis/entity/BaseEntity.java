package com.brivenia.framework.mybatis.entity;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * Base of the entities that MyBatisDao stores. An entity's setters call addSettedField, so that the
 * selective update writes only the fields that were set; its mapper interface is the entity's class
 * name followed by "Mapper", in the same package.
 */
public abstract class BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	public enum RowStateEnum {
		ADDED(1), DELETED(2), MODIFIED(3);

		private final int value;

		RowStateEnum(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	// Plain fields, so that they cross Dubbo with the entity.
	private Set<String> settedFields = new HashSet<String>();

	/**
	 * Meant to hold a RowStateEnum value (1 added, 2 deleted, 3 modified), but the setter takes
	 * any Integer, including null.
	 */
	private Integer rowState;

	public abstract Serializable getId();

	public abstract void setId(String id);

	public Integer getRowState() {
		return rowState;
	}

	public void setRowState(Integer rowState) {
		this.rowState = rowState;
	}

	public Set<String> obtainSettedFields() {
		return settedFields;
	}

	/**
	 * This is a set, so setting a field twice records it once. Names are never removed, so a field
	 * stays marked after later sets.
	 */
	protected void addSettedField(String fieldName) {
		settedFields.add(fieldName);
	}

	public Class<?> obtainEntityMapperClass() {
		try {
			// The mapper is found by name, e.g. com.x.User gives com.x.UserMapper. It is loaded
			// and initialized through the entity's own class loader, and a missing interface
			// becomes an unchecked IllegalStateException.
			return Class.forName(getClass().getName() + "Mapper", true, getClass().getClassLoader());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException("no mapper interface for " + getClass().getName(), e);
		}
	}
}
