package com.brivenia.framework.mybatis.entity.condition;

import com.brivenia.framework.mybatis.dao.pojo.Page;
import com.brivenia.framework.mybatis.entity.BaseEntity;

import java.io.Serializable;

/**
 * Base of the conditions that an entity's mapper XML reads in its condition statements. The page,
 * where set, limits the rows that selectByCondition returns.
 */
public abstract class BaseEntityCondition implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Fixed at construction with no setter, so a condition serves one entity class only.
	 */
	private Class<? extends BaseEntity> entityClass;

	private Page page;

	protected BaseEntityCondition(Class<? extends BaseEntity> entityClass) {
		this.entityClass = entityClass;
	}

	public Class<? extends BaseEntity> getEntityClass() {
		return entityClass;
	}

	public Page getPage() {
		return page;
	}

	/**
	 * Null leaves the rows of selectByCondition unlimited.
	 */
	public void setPage(Page page) {
		this.page = page;
	}
}
