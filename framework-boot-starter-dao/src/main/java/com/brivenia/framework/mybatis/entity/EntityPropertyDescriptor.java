package com.brivenia.framework.mybatis.entity;

import java.lang.reflect.Field;

/**
 * A field of an entity and the column it maps to (null where it has no @Column).
 */
public class EntityPropertyDescriptor {

	private final Field field;

	private final String columnName;

	public EntityPropertyDescriptor(Field field, String columnName) {
		this.field = field;
		this.columnName = columnName;
	}

	public Field getField() {
		return field;
	}

	public String getFieldName() {
		return field.getName();
	}

	public String getColumnName() {
		return columnName;
	}
}
