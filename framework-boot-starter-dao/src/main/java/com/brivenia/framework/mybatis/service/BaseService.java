/*
 * Declares the service-level contract for entity persistence. It covers condition-based counting,
 * selecting and paging, lookup and delete by primary key, single and list inserts, plain and
 * field-filtered updates, saves, and access to the underlying MyBatisDao. Most operations come in
 * a single-entity form and a list form. Many also come in three result kinds: an affected-row
 * count, the primary key or keys, or the entity returned after the write. Entity and Condition are
 * bounded by BaseEntity and BaseEntityCondition, so each call can be typed to the caller's own
 * entity class.
 */
package com.brivenia.framework.mybatis.service;

import com.brivenia.framework.mybatis.dao.MyBatisDao;
import com.brivenia.framework.mybatis.dao.pojo.Page;
import com.brivenia.framework.mybatis.entity.BaseEntity;
import com.brivenia.framework.mybatis.entity.condition.BaseEntityCondition;

import java.io.Serializable;
import java.util.List;

/**
 * BaseServiceImpl implements every method here with one forwarding call to the DAO returned by
 * getMyBatisDao.
 */
public interface BaseService {
	
	/****************查询***********************/
	
	<Condition extends BaseEntityCondition> long countByCondition(Condition condition);

	<Entity extends BaseEntity, Condition extends BaseEntityCondition> List<Entity> selectByCondition(Condition condition);

	<Entity extends BaseEntity, Condition extends BaseEntityCondition> Entity selectOneByCondition(Condition condition);
	
	<Condition extends BaseEntityCondition> Page selectPageByCondition(Condition condition);
	
	<Entity extends BaseEntity> Entity selectByPrimaryKey(Class<Entity> entityClass, Serializable primaryKeyValue);
	
	<Entity extends BaseEntity> Entity selectByPrimaryKey(Entity entity);
	
	/****************插入***********************/

	<Entity extends BaseEntity> int deleteByPrimaryKey(Class<Entity> entityClass, Serializable primaryKeyValue);

	<Entity extends BaseEntity> int insert(Entity entity);
		
	/**
	 * Marked deprecated; insertList below takes the same List of entities, returns the same int,
	 * and is not deprecated.
	 */
	@Deprecated
	<Entity extends BaseEntity> int insert(List<Entity> entities);
	
	<Entity extends BaseEntity> int insertList(List<Entity> entities);
		
	<Entity extends BaseEntity, T> T insertWithPrimaryKey(Entity entity);
		
	/**
	 * Deprecated twin of insertListWithPrimaryKeys, with an identical parameter and a
	 * List<Serializable> return.
	 */
	@Deprecated
	<Entity extends BaseEntity> List<Serializable> insertWithPrimaryKeys(List<Entity> entities);

	<Entity extends BaseEntity> List<Serializable> insertListWithPrimaryKeys(List<Entity> entities);
		
	<Entity extends BaseEntity> Entity insertWithQuery(Entity entity);
		
	<Entity extends BaseEntity> List<Entity> insertWithQuery(List<Entity> entities);
	

	
	/****************更新***********************/
	
	<Entity extends BaseEntity> int delete(Entity entity);
	
	/**
	 * Unlike the other condition methods, this one is not generic and accepts any
	 * BaseEntityCondition directly.
	 */
	int deleteByCondition(BaseEntityCondition condition);
	
	<Entity extends BaseEntity> int delete(List<Entity> entities);
	
	
	<Entity extends BaseEntity> int update(Entity entity);

	<Entity extends BaseEntity> int updateNotEmpty(Entity entity);

	<Entity extends BaseEntity> int updateNotNull(Entity entity);

	/**
	 * 根据条件更新实体
	 * @param entity 实体, 值是更新的值,null值不更新
	 * @param condition 条件
	 */
	<Entity extends BaseEntity, Condition extends BaseEntityCondition> int updateByCondition(Entity entity, Condition condition);
	
	
	<Entity extends BaseEntity> int update(List<Entity> entities);

	<Entity extends BaseEntity> int updateNotEmpty(List<Entity> entities);

	<Entity extends BaseEntity> int updateNotNull(List<Entity> entities);

	<Entity extends BaseEntity, T> T updateWithPrimaryKey(Entity entity);
	
	<Entity extends BaseEntity, T> T updateNotEmptyWithPrimaryKey(Entity entity);

	<Entity extends BaseEntity, T> T updateNotNullWithPrimaryKey(Entity entity);

	
	<Entity extends BaseEntity> List<Serializable> updateWithPrimaryKeys(List<Entity> entities);
	
	<Entity extends BaseEntity> List<Serializable> updateNotEmptyWithPrimaryKeys(List<Entity> entities);

	<Entity extends BaseEntity> List<Serializable> updateNotNullWithPrimaryKeys(List<Entity> entities);

	
	<Entity extends BaseEntity> Entity updateWithQuery(Entity entity);
	
	<Entity extends BaseEntity> Entity updateNotEmptyWithQuery(Entity entity);

	<Entity extends BaseEntity> Entity updateNotNullWithQuery(Entity entity);

	<Entity extends BaseEntity> List<Entity> updateWithQuery(List<Entity> entities);
	
	<Entity extends BaseEntity> List<Entity> updateNotEmptyWithQuery(List<Entity> entities);

	<Entity extends BaseEntity> List<Entity> updateNotNullWithQuery(List<Entity> entities);

	
	/****************保存***********************/
	
	
	/**
	 * 仅根据是否有表的主键字段来决定是更新还是保存
	 * <p>
	 * 	对于实体的属性，字段中不存在的属性，以及属性值为null的属性字段，将不更新表
	 * </p>
	 * @param entity 表对应实体
	 */
	<Entity extends BaseEntity> int save(Entity entity);
	
	<Entity extends BaseEntity> int save(List<Entity> entities);
	
	<Entity extends BaseEntity> Entity saveWithQuery(Entity entity);

	<Entity extends BaseEntity> List<Entity> saveWithQuery(List<Entity> entities);
	
	
	/****************其他***********************/
	
	
	
	@Deprecated
	MyBatisDao getMyBatisDao();
	
	/**
	 * Non-deprecated accessor with the same MyBatisDao return type as getMyBatisDao above.
	 */
	MyBatisDao getDao();

}
