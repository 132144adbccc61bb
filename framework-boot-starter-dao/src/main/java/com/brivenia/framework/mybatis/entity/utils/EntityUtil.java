/*
 * Reads an entity class's table name, mapped fields, key field and version field from its JPA
 * annotations, and reads field values by reflection. getEntityPropertyDescriptor builds the field
 * list once per class and caches it. Every other lookup scans that cached list from its start,
 * where subclass fields come before superclass ones, so the first matching field wins.
 */
package com.brivenia.framework.mybatis.entity.utils;

import com.brivenia.framework.mybatis.entity.BaseEntity;
import com.brivenia.framework.mybatis.entity.EntityPropertyDescriptor;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Version;

import org.springframework.util.ReflectionUtils;

/**
 * An entity's table, columns, key and version, read from its @Table, @Column, @Id and @Version.
 */
public class EntityUtil {

	/**
	 * Shared across threads. computeIfAbsent builds each class's list once, and callers get the
	 * cached list itself, so changing it changes what every later lookup sees.
	 */
	private static final Map<Class<?>, List<EntityPropertyDescriptor>> DESCRIPTORS = new ConcurrentHashMap<Class<?>, List<EntityPropertyDescriptor>>();

	public static String getTableName(Class<?> entityClass) {
		Table table = entityClass.getAnnotation(Table.class);
		// Example: @Table(name = "account") gives "account". A class with no @Table, or with an
		// empty name, gives its simple name, such as "Account".
		return table != null && !table.name().isEmpty() ? table.name() : entityClass.getSimpleName();
	}

	/**
	 * The entity's own fields and those of its superclasses below BaseEntity, static and transient
	 * ones left out.
	 */
	public static List<EntityPropertyDescriptor> getEntityPropertyDescriptor(Class<?> entityClass) {
		return DESCRIPTORS.computeIfAbsent(entityClass, clazz -> {
			List<EntityPropertyDescriptor> descriptors = new ArrayList<EntityPropertyDescriptor>();
			// The walk stops at BaseEntity, so its settedFields and rowState never become columns.
			// A class that is BaseEntity itself gets an empty list.
			for (Class<?> c = clazz; c != null && c != BaseEntity.class && c != Object.class; c = c.getSuperclass()) {
				for (Field field : c.getDeclaredFields()) {
					if (Modifier.isStatic(field.getModifiers()) || Modifier.isTransient(field.getModifiers())) {
						continue;
					}
					Column column = field.getAnnotation(Column.class);
					// Fields without @Column are still listed, with a null column name. @Column
					// with its default empty name falls back to the field name.
					String columnName = column == null ? null : (column.name().isEmpty() ? field.getName() : column.name());
					// Opened once here so that getFieldValueByFieldName can later read private
					// entity fields.
					ReflectionUtils.makeAccessible(field);
					descriptors.add(new EntityPropertyDescriptor(field, columnName));
				}
			}
			return descriptors;
		});
	}

	public static EntityPropertyDescriptor getPropertyDescriptorByFieldName(Class<?> entityClass, String fieldName) {
		if (fieldName == null) {
			return null;
		}
		for (EntityPropertyDescriptor descriptor : getEntityPropertyDescriptor(entityClass)) {
			if (descriptor.getFieldName().equals(fieldName)) {
				return descriptor;
			}
		}
		return null;
	}

	public static String getPrimaryKeyFieldName(Class<?> entityClass) {
		// The first field that carries @Id is used. A class with none, BaseEntity for one, throws
		// here, so no key statement is built without a key.
		EntityPropertyDescriptor descriptor = getAnnotated(entityClass, Id.class);
		if (descriptor == null) {
			throw new IllegalStateException(entityClass.getName() + " has no @Id field");
		}
		return descriptor.getFieldName();
	}

	public static String getPrimaryKeyColumnName(Class<?> entityClass) {
		// Gives null where the @Id field has no @Column.
		return getPropertyDescriptorByFieldName(entityClass, getPrimaryKeyFieldName(entityClass)).getColumnName();
	}

	/**
	 * The name of the @Version field, or null where the entity has none.
	 */
	public static String getVersionFieldName(Class<?> entityClass) {
		EntityPropertyDescriptor descriptor = getAnnotated(entityClass, Version.class);
		return descriptor == null ? null : descriptor.getFieldName();
	}

	public static Serializable getVersionValue(BaseEntity entity) {
		String versionFieldName = getVersionFieldName(entity.getClass());
		return versionFieldName == null ? null : getFieldValueByFieldName(entity, versionFieldName);
	}

	public static Serializable getFieldValueByFieldName(BaseEntity entity, String fieldName) {
		EntityPropertyDescriptor descriptor = getPropertyDescriptorByFieldName(entity.getClass(), fieldName);
		// Gives null both for an unknown field name and for a field whose value is null. A
		// non-Serializable value fails the cast with ClassCastException.
		return descriptor == null ? null : (Serializable) ReflectionUtils.getField(descriptor.getField(), entity);
	}

	private static EntityPropertyDescriptor getAnnotated(Class<?> entityClass, Class<? extends java.lang.annotation.Annotation> annotation) {
		for (EntityPropertyDescriptor descriptor : getEntityPropertyDescriptor(entityClass)) {
			if (descriptor.getField().isAnnotationPresent(annotation)) {
				return descriptor;
			}
		}
		return null;
	}
}
