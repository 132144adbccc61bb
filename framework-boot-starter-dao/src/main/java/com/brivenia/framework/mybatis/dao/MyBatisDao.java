package com.brivenia.framework.mybatis.dao;

import com.brivenia.framework.mybatis.dao.pojo.Page;
import com.brivenia.framework.mybatis.entity.BaseEntity;
import com.brivenia.framework.mybatis.entity.condition.BaseEntityCondition;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Dao接口
 *
 */
public interface MyBatisDao {

	/**
	 * 查询满足条件的记录数。<br />
	 * @param condition 查询条件对象
	 */
	<Condition extends BaseEntityCondition> long countByCondition(Condition condition);

	/**
	 * 查询记录列表。<br />
	 * PostgreSQL自定义使用方式：<br />
	 * 主键查询条件为Integer列表参数，其他字段查询条件都是一个对象值的范围参数
	 * @param condition 查询条件对象
	 */
	<Entity extends BaseEntity, Condition extends BaseEntityCondition> List<Entity> selectByCondition(Condition condition);

	/**
	 * 	查询记录的详细信息（可能存在存储二进制的列）。<br />
	 *	PostgreSQL自定义使用方式：<br />
	 *	若实体对象包含Oracle的CLOB类型定义为{@link java.lang.String}，Oracle的BLOB类型定义为{@link java.sql.Blob}
	 *	PostgreSQL的oid类型定义为{@link java.lang.Long}，PostgreSQL的bytea类型定义为byte[]。<br />
	 *	主键查询条件为Integer列表参数，其他字段查询条件都是一个对象值的范围参数
	 *	@param condition 查询条件对象
	 */
	<Entity extends BaseEntity, Condition extends BaseEntityCondition> List<Entity> selectByConditionWithBLOBs(Condition condition);

	/**
	 * 根据条件查询唯一的记录。<br />
	 * PostgreSQL自定义使用方式：<br />
	 * 主键查询条件为Integer参数，其他字段查询条件都是一个对象值
	 *	@param condition 查询条件对象
	 */
	<Entity extends BaseEntity, Condition extends BaseEntityCondition> Entity selectOneByCondition(Condition condition);

	/**
	 * 根据条件查询唯一的记录。<br />
	 * PostgreSQL自定义使用方式：<br />
	 * 主键查询条件为Integer参数，其他字段查询条件都是一个对象值。<br />
	 * 若实体对象包含Oracle的CLOB类型定义为{@link java.lang.String}，Oracle的BLOB类型定义为{@link java.sql.Blob}
	 * 	PostgreSQL的oid类型定义为{@link java.lang.Long}，PostgreSQL的bytea类型定义为byte[]
	 */
	<Entity extends BaseEntity, Condition extends BaseEntityCondition> Entity selectOneByConditionWithBLOBs(Condition condition);

	/**
	 * 分页查询。<br />
	 *	@param condition 查询条件对象
	 */
	<Condition extends BaseEntityCondition> Page selectPageByCondition(Condition condition);

	/**
	 * 插入单个实体对象（支持主键自生成）。 默认插入 实体对象所有的字段列（包含null值）。<br />
	 *	@param entity 插入实体对象
	 */
	<Entity extends BaseEntity> int insert(Entity entity);

	/**
	 * 插入多个实体对象（支持主键自生成）。 默认插入 实体对象所有的字段列（包含null值）。<br />
	 *	@param entities 插入实体对象列表的集合
	 *	@deprecated 建议使用 {@link #insertList}
	 */
	@Deprecated
	<Entity extends BaseEntity> int insert(List<Entity> entities);

	/**
	 * 插入多个实体对象（支持主键自生成）。 默认插入 实体对象所有的字段列（包含null值）。<br />
	 *	@param entities 插入实体对象列表的集合
	 *	@return 插入记录的个数
	 */
	<Entity extends BaseEntity> int insertList(List<Entity> entities);

	/**
	 * 插入单个实体对象，并返回插入的主键（支持主键自生成）。 默认插入 实体对象所有的字段列（包含null值）。<br />
	 *	@param entity 插入实体对象
	 *	@return 插入的索引键数据
	 */
	<Entity extends BaseEntity, T> T insertWithPrimaryKey(Entity entity);

	/**
	 * 插入多个实体对象，并返回插入的主键集合（支持主键自生成）。 默认插入 实体对象所有的字段列（包含null值）。<br />
	 *	@param entities 插入实体对象列表的集合
	 *	@return 索引键集合
	 *	@deprecated 建议使用 {@link #insertListWithPrimaryKeys}
	 */
	@Deprecated
	<Entity extends BaseEntity> List<Serializable> insertWithPrimaryKeys(List<Entity> entities);

	/**
	 * 插入多个实体对象，并返回插入的主键集合（支持主键自生成）。 默认插入 实体对象所有的字段列（包含null值）。<br />
	 *	@param entities 插入实体对象列表的集合
	 *	@return 索引键集合
	 */
	<Entity extends BaseEntity> List<Serializable> insertListWithPrimaryKeys(List<Entity> entities);

	/**
	 * 插入单个实体对象，数据实体对象所有的字段列（包含null值）, 并返回插入的实体对象（基于插入后再查询）<br />
	 *  @param entity 插入实体对象
	 */
	<Entity extends BaseEntity> Entity insertWithQuery(Entity entity);

	/**
	 * 插入多个实体对象，数据实体对象所有的字段列（包含null值）, 并返回插入的实体对象（基于插入后再查询）<br />
	 *	@param entities 插入实体对象列表的集合
	 */
	<Entity extends BaseEntity> List<Entity> insertWithQuery(List<Entity> entities);

	/**
	 * 根据索引键，删除单条记录的数据。<br />
	 *	@param entityClass 实体对象的字节码对象
	 *	@param primaryKey 实体对象的查询条件的主键
	 */
	<Entity extends BaseEntity> int deleteByPrimaryKey(Class<Entity> entityClass, Serializable primaryKey);

	/**
	 * 	删除单条记录的数据。<br />
	 *	@param entity 删除的实体对象
	 *	@return 0:被删除的字段无对应的记录，1:被删除的字段有对应的记录
	 */
	<Entity extends BaseEntity> int delete(Entity entity);

	/**
	 * 根据删除条件对象，删除记录的数据。<br />
	 *	@param condition 删除条件对象
	 */
	<Condition extends BaseEntityCondition> int deleteByCondition(Condition condition);

	/**
	 *  删除多条记录的数据。<br />
	 * 	@param entities 删除的实体对象集合
	 *	@return 受影响的行数
	 */
	<Entity extends BaseEntity> int delete(List<Entity> entities);

	/**
	 * 更新单条记录的数据（不忽略空字符串和null值）。数据更新的条件为实体对象的索引键列。
	 *	@param entity 更新的实体对象
	 *	@return 0:更新条件Not Exists, 1:更新成功
	 */
	<Entity extends BaseEntity> int update(Entity entity);

	/**
	 * 更新单条记录的数据（忽略空字符串，不忽略null值）。数据更新的条件为实体对象的索引键列。
	 *	@param entity 更新的实体对象
	 *	@return 0:更新条件Not Exists, 1:更新成功
	 */
	<Entity extends BaseEntity> int updateNotEmpty(Entity entity);

	/**
	 * 更新单条记录的数据（忽略空字符串和null值）。数据更新的条件为实体对象的索引键列。
	 *	@param entity 更新的实体对象
	 *	@return 0:更新条件Not Exists, 1:更新成功
	 */
	<Entity extends BaseEntity> int updateNotNull(Entity entity);

	/**
	 * 根据条件更新记录的数据。<br />
	 *	@param entity 更新的实体对象/条件更新的实体对象
	 *	@param condition 更新的条件对象
	 */
	<Entity extends BaseEntity, Condition extends BaseEntityCondition> int updateByCondition(Entity entity, Condition condition);

	/**
	 * 更新多条记录的数据（不忽略空字符串和null值）。数据更新的条件为实体对象的索引键列。<br />
	 *	@param entities 更新的实体对象
	 *	@return 受影响的行数
	 */
	<Entity extends BaseEntity> int update(List<Entity> entities);

	/**
	 * 更新多条记录的数据（忽略空字符串，不忽略null值）。数据更新的条件为实体对象的索引键列。<br />
	 *	@param entities 更新的实体对象
	 *	@return 受影响的行数
	 */
	<Entity extends BaseEntity> int updateNotEmpty(List<Entity> entities);

	/**
	 * 更新多条记录的数据（忽略空字符串和null值）。数据更新的条件为实体对象的索引键列。<br />
	 *	@param entities 更新的实体对象
	 *	@return 受影响的行数
	 */
	<Entity extends BaseEntity> int updateNotNull(List<Entity> entities);

	/**
	 * 更新单条记录的数据（不忽略空字符串和null值），并返回基于主键的更新数据。数据更新的条件为实体对象的索引键列。
	 *	@param entity 更新的实体对象
	 *	@return 返回基于更新的主键值
	 */
	<Entity extends BaseEntity, T> T updateWithPrimaryKey(Entity entity);

	/**
	 * 更新单条记录的数据（忽略空字符串，不忽略null值），并返回基于主键的更新数据。数据更新的条件为实体对象的索引键列。
	 *	@param entity 更新的实体对象
	 *	@return 返回基于更新的主键值
	 */
	<Entity extends BaseEntity, T> T updateNotEmptyWithPrimaryKey(Entity entity);

	/**
	 * 更新单条记录的数据（忽略空字符串和null值），并返回基于主键的更新数据。数据更新的条件为实体对象的索引键列。
	 *	@param entity 更新的实体对象
	 *	@return 返回基于更新的主键值
	 */
	<Entity extends BaseEntity, T> T updateNotNullWithPrimaryKey(Entity entity);

	/**
	 * 更新多条记录的数据（不忽略空字符串和null值），并返回基于主键的更新数据。数据更新的条件为实体对象的索引键列。<br />
	 *	@param entities 更新的实体对象集合
	 *	@return 返回基于更新的主键列表
	 */
	<Entity extends BaseEntity> List<Serializable> updateWithPrimaryKeys(List<Entity> entities);

	/**
	 * 更新多条记录的数据（忽略空字符串，不忽略null值），并返回基于主键的更新数据。数据更新的条件为实体对象的索引键列。<br />
	 *	@param entities 更新的实体对象
	 *	@return 返回基于更新的主键列表
	 */
	<Entity extends BaseEntity> List<Serializable> updateNotEmptyWithPrimaryKeys(List<Entity> entities);

	/**
	 * 更新多条记录的数据（忽略空字符串和null值），并返回基于主键的更新数据。数据更新的条件为实体对象的索引键列。<br />
	 *	@param entities 更新的实体对象
	 *	@return 返回基于更新的主键列表
	 */
	<Entity extends BaseEntity> List<Serializable> updateNotNullWithPrimaryKeys(List<Entity> entities);

	/**
	 * 更新单条记录的数据（不忽略空字符串和null值），并返回更新后的实体对象。数据更新的条件为实体对象的索引键列。
	 *	@param entity 更新的实体对象
	 *	@return 返回最新的实体对象
	 */
	<Entity extends BaseEntity> Entity updateWithQuery(Entity entity);

	/**
	 * 更新单条记录的数据（忽略空字符串，不忽略null值），并返回更新后的实体对象。数据更新的条件为实体对象的索引键列。
	 *	@param entity 更新的实体对象
	 *	@return 返回最新的实体对象
	 */
	<Entity extends BaseEntity> Entity updateNotEmptyWithQuery(Entity entity);

	/**
	 * 更新单条记录的数据（忽略空字符串和null值），并返回更新后的实体对象。数据更新的条件为实体对象的索引键列。
	 *	@param entity 更新的实体对象
	 *	@return 返回最新的实体对象
	 */
	<Entity extends BaseEntity> Entity updateNotNullWithQuery(Entity entity);

	/**
	 * 更新多条记录的数据（不忽略空字符串和null值），并返回更新后的实体对象集合。<br />
	 *	@param entities 更新的实体对象集合
	 *	@return 返回最新的实体对象集合
	 */
	<Entity extends BaseEntity> List<Entity> updateWithQuery(List<Entity> entities);

	/**
	 * 更新多条记录的数据（忽略空字符串，不忽略null值），并返回更新后的实体对象集合。数据更新的条件为实体对象的索引键列。<br />
	 *	@param entities 更新的实体对象
	 */
	<Entity extends BaseEntity> List<Entity> updateNotEmptyWithQuery(List<Entity> entities);

	/**
	 * 更新多条记录的数据（忽略空字符串和null值），并返回更新后的实体对象集合。数据更新的条件为实体对象的索引键列。<br />
	 *	@param entities 更新的实体对象
	 */
	<Entity extends BaseEntity> List<Entity> updateNotNullWithQuery(List<Entity> entities);

	/**
	 * 存储/更新单条数据，若数据库中不存在，则自动插入；反之，则自动更新；
	 */
	<Entity extends BaseEntity> int save(Entity entity);

	/**
	 * 存储/更新多条数据，若数据库中不存在，则自动插入；反之，则自动更新；
	 * @see #save(Entity entity)
	 */
	<Entity extends BaseEntity> int save(List<Entity> entities);

	/**
	 * 存储/更新单条数据，并返回保存后的实体对象。
	 *	@param entity 保存的实体对象
	 */
	<Entity extends BaseEntity> Entity saveWithQuery(Entity entity);

	/**
	 * 存储/更新多条数据，并返回保存后的实体对象集合。
	 *	@param entities 保存的实体对象集合
	 */
	<Entity extends BaseEntity> List<Entity> saveWithQuery(List<Entity> entities);

	/**
	 * 根据索引键，查询单条记录的详细信息。
	 *	@param entity 查询条件/返回结果的实体对象
	 */
	<Entity extends BaseEntity> Entity selectByPrimaryKey(Entity entity);

	/**
	 * 根据索引键，查询单条记录的详细信息。
	 *	@param entityClass 查询条件/返回结果的实体对象字节码
	 *	@param primaryKey 查询条件/返回结果的索引键
	 */
	<Entity extends BaseEntity> Entity selectByPrimaryKey(Class<Entity> entityClass, Serializable primaryKey);

	<E> List<E> selectListBySql(String statementId);

	<E> List<E> selectListBySql(String statementId, Map<String, Object> params);

	<K, V> Map<K, V> selectMapBySql(String statementId, String keyColumn);

	<K, V> Map<K, V> selectMapBySql(String statementId, Map<String, Object> params, String keyColumn);

	<T> T selectOneBySql(String statementId);

	<T> T selectOneBySql(String statementId, Map<String, Object> params);

	/**
	 * Runs a single insert statement with one parameter map. Returns the affected row count.
	 */
	int insertBySql(String statementId, Map<String, Object> params);

	/**
	 * Runs the same insert statement once for each map in paramsList. The int result stands for
	 * the combined affected rows.
	 */
	int insertBySql(String statementId, List<Map<String, Object>> paramsList);

	/**
	 * Single delete statement bound to one parameter map. Returns the affected row count.
	 */
	int deleteBySql(String statementId, Map<String, Object> params);

	/**
	 * Batch form of the delete. Every map in paramsList is applied to the same statement.
	 */
	int deleteBySql(String statementId, List<Map<String, Object>> paramsList);

	/**
	 * Single update statement bound to one parameter map. Returns the affected row count.
	 */
	int updateBySql(String statementId, Map<String, Object> params);

	/**
	 * Batch form of the update. Every map in paramsList is applied to the same statement.
	 */
	int updateBySql(String statementId, List<Map<String, Object>> paramsList);

	/**
	 * 插入语句的动态SQL功能
	 */
	int insertByDynamicSql(String dynamicSql, Map<String, Object> params);

	/**
	 * Batch form of insertByDynamicSql. The dynamic SQL is evaluated once per parameter map, so
	 * each map may yield different SQL.
	 */
	int insertByDynamicSql(String dynamicSql, List<Map<String, Object>> paramsList);

	/**
	 * 删除语句的动态SQL功能
	 */
	int deleteByDynamicSql(String dynamicSql, Map<String, Object> params);

	/**
	 * Batch form of deleteByDynamicSql. Each map in paramsList drives its own evaluation of the
	 * dynamic SQL.
	 */
	int deleteByDynamicSql(String dynamicSql, List<Map<String, Object>> paramsList);

	/**
	 * 更新语句的动态SQL功能
	 */
	int updateByDynamicSql(String dynamicSql, Map<String, Object> params);

	/**
	 * Batch form of updateByDynamicSql. Each map in paramsList drives its own evaluation of the
	 * dynamic SQL.
	 */
	int updateByDynamicSql(String dynamicSql, List<Map<String, Object>> paramsList);

	/**
	 * 查询语句的动态Sql功能
	 */
	<K, V> Map<K, V> selectOneByDynamicSql(String dynamicSql);

	<K, V> Map<K, V> selectOneByDynamicSql(String dynamicSql, Map<String, Object> params);

	<K, V> List<Map<K, V>> selectListByDynamicSql(String dynamicSql);

	<K, V> List<Map<K, V>> selectListByDynamicSql(String dynamicSql, Map<String, Object> params);

	<K, V> Map<K, V> selectMapByDynamicSql(String dynamicSql, String keyColumn);

	<K, V> Map<K, V> selectMapByDynamicSql(String dynamicSql, Map<String, Object> params, String keyColumn);

	/**
	 * Executes several statements in one call. The lists are paired by position, so sqls.get(i)
	 * uses paramsList.get(i); both lists are expected to have the same size. For example, two
	 * statements need exactly two parameter maps, in matching order.
	 */
	int executeSqls(List<String> sqls, List<Map<String, Object>> paramsList);

}
