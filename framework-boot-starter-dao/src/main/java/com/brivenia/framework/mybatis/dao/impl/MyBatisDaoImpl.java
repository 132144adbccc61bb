/*
 * Implements the framework's data access operations on a Spring-managed MyBatis SqlSession, in
 * three layers. Entity and condition operations look up the mapper for the entity class through
 * MapperUtil and delegate to it. Statement-id operations call the SqlSession directly. Dynamic-SQL
 * operations write raw SQL text into the caller's parameter map under a fixed key and run one of
 * four shared statements. The public single and list variants funnel into private helpers:
 * insertOne fills a missing id with a UUID, the update helpers throw OptimisticLockException when
 * a versioned entity's update touches no row, and saveOne picks insert, update or delete per
 * entity.
 */
package com.brivenia.framework.mybatis.dao.impl;

import com.brivenia.framework.base.utils.MapUtils;
import com.brivenia.framework.base.utils.StringUtils;
import com.brivenia.framework.base.utils.UUIDUtils;
import com.brivenia.framework.mybatis.dao.MyBatisDao;
import com.brivenia.framework.mybatis.dao.pojo.Page;
import com.brivenia.framework.mybatis.entity.BaseEntity;
import com.brivenia.framework.mybatis.entity.condition.BaseEntityCondition;
import com.brivenia.framework.mybatis.entity.utils.EntityUtil;
import com.brivenia.framework.mybatis.mapper.BaseMapper;
import com.brivenia.framework.mybatis.mapper.utils.MapperUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.persistence.OptimisticLockException;

import org.apache.ibatis.session.SqlSession;
import org.mybatis.spring.support.SqlSessionDaoSupport;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * getSqlSession() comes from SqlSessionDaoSupport, so an SqlSessionFactory or SqlSessionTemplate
 * must be set on this bean before any statement-id or dynamic-SQL method is called.
 */
public class MyBatisDaoImpl extends SqlSessionDaoSupport implements MyBatisDao {
	
	private final Logger logger = LoggerFactory.getLogger(MyBatisDaoImpl.class);
	
	/**
	 * These four ids name fixed statements that receive their SQL text through the DYNAMIC_SQL
	 * entry of the parameter map. They must exist in the loaded MyBatis configuration, or every
	 * dynamic call fails when the statement is looked up.
	 */
	private static final String DYNAMIC_INSERT_SQL_STATEMENT_ID = "com.brivenia.framework.FrameworkMapper.DynamicInsertSql";
	
	private static final String DYNAMIC_DELETE_SQL_STATEMENT_ID = "com.brivenia.framework.FrameworkMapper.DynamicDeleteSql";
	
	private static final String DYNAMIC_UPDATE_SQL_STATEMENT_ID = "com.brivenia.framework.FrameworkMapper.DynamicUpdateSql";
	
	private static final String DYNAMIC_SELECT_SQL_STATEMENT_ID = "com.brivenia.framework.FrameworkMapper.DynamicSelectSql";
	
	/**
	 * This is the map key under which the raw SQL is stored in the caller's parameter map. A
	 * caller parameter of the same name is overwritten.
	 */
	private static final String DYNAMIC_SQL = "dynamicSql";
	
	/**
	 * The required whitespace after the verb keeps words that merely begin with it, such as
	 * insertion, from matching.
	 */
	private static final Pattern insertPattern = Pattern.compile("^insert\\s.*", Pattern.DOTALL);
	
	private static final Pattern deletePattern = Pattern.compile("^delete\\s.*", Pattern.DOTALL);

	private static final Pattern updatePattern = Pattern.compile("^update\\s.*", Pattern.DOTALL);
	
	/**
	 * Holds the outcome of saveOne. count is 1 when the insert, update or delete touched a row and
	 * 0 otherwise. primaryKeyValue stays null for deletes and failures, which is how saveWithQuery
	 * and saveBatchWithPks know to skip re-reading that entity.
	 */
	@SuppressWarnings("rawtypes")
	private class SaveResult{
		
		private Serializable primaryKeyValue = null;
		
		private int count = 0;
		
		SaveResult(){
			super();
		}
		
		Serializable getPrimaryKeyValue() {
			return primaryKeyValue;
		}
		
		public int getCount() {
			return count;
		}
		
		void setPrimaryKeyValue(Serializable primaryKeyValue) {
			this.primaryKeyValue = primaryKeyValue;
		}
		
		public void setCount(int count) {
			this.count = count;
		}
	}
	
	@Override
	public <Condition extends BaseEntityCondition> long countByCondition(Condition condition) {
		BaseMapper<?> entityMapper = MapperUtil.getMapperInstanceByEntityClass(condition.getEntityClass());
		return entityMapper.countByCondition(condition);
	}

	@Override
	public <Entity extends BaseEntity, Condition extends BaseEntityCondition> List<Entity> selectByCondition(Condition condition) {
		@SuppressWarnings("unchecked")
		BaseMapper<Entity> entityMapper = (BaseMapper<Entity>) MapperUtil.getMapperInstanceByEntityClass(condition.getEntityClass());
		return entityMapper.selectByCondition(condition);
	}

	@Override
	public <Entity extends BaseEntity, Condition extends BaseEntityCondition> List<Entity> selectByConditionWithBLOBs(Condition condition) {
		
		@SuppressWarnings("unchecked")
		BaseMapper<Entity> entityMapper = (BaseMapper<Entity>) MapperUtil.getMapperInstanceByEntityClass(condition.getEntityClass());
		return entityMapper.selectByConditionWithBLOBs(condition);
	}

	@Override
	public <Entity extends BaseEntity, Condition extends BaseEntityCondition> Entity selectOneByCondition(Condition condition) {
		List<Entity> list = selectByCondition(condition);
		return list != null && list.size() > 0 ? list.get(0) : null;
	}

	@Override
	public <Entity extends BaseEntity, Condition extends BaseEntityCondition> Entity selectOneByConditionWithBLOBs(Condition condition) {
		List<Entity> list = selectByConditionWithBLOBs(condition);
		return list != null && list.size() > 0 ? list.get(0) : null;
	}
	
	/**
	 * Runs two queries with the same condition: the count fills totalRecord first, then the select
	 * fills records. The Page already held by the condition is mutated and returned, so the
	 * condition must carry one. Rows written between the two queries can make the total disagree
	 * with the records.
	 */
	@Override
	public <Condition extends BaseEntityCondition> Page selectPageByCondition(Condition condition) {
		Page page = condition.getPage();
		page.setTotalRecord(countByCondition(condition));
		page.setRecords(selectByCondition(condition));
		return page;
	}

	@Override
	public <Entity extends BaseEntity> int insert(Entity entity) {
		Serializable pk = insertOne(entity);
		return pk != null ? 1 : 0;
	}
	
	@Override
	public <Entity extends BaseEntity> int insert(List<Entity> dataList) {
		List<Serializable> pks = insertBatch(dataList);
		return pks != null ? pks.size() : 0;
	}
	
	@Override
	public <Entity extends BaseEntity> int insertList(List<Entity> dataList) {
		
		return insertListBatch(dataList);
	}
	
	@Override
	public <Entity extends BaseEntity> List<Serializable> insertListWithPrimaryKeys(List<Entity> dataList) {
		List<Serializable> primaryKeyValues = new ArrayList<Serializable>();
		
		int count = insertListBatch(dataList);
		
		if(count > 0){
			for(Entity entity : dataList){
				primaryKeyValues.add(getPrimaryKeyValue(entity));
			}
		}
		
		return primaryKeyValues;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <Entity extends BaseEntity, T> T insertWithPrimaryKey(Entity entity) {
		return (T) insertOne(entity);
	}

	@Override
	public <Entity extends BaseEntity> List<Serializable> insertWithPrimaryKeys(List<Entity> dataList) {
		return insertBatch(dataList);
	}

	@Override
	public <Entity extends BaseEntity> Entity insertWithQuery(Entity entity) {
		
		Serializable pk = insertOne(entity);
		return pk != null ? selectByPrimaryKey(entity) : null;
	}

	@Override
	public <Entity extends BaseEntity> List<Entity> insertWithQuery(List<Entity> dataList) {
		List<Entity> queryResult = new ArrayList<Entity>();
		List<Serializable> pks = insertBatch(dataList);
		if(pks != null && pks.size() > 0){
			
			@SuppressWarnings("unchecked")
			Class<Entity> clazz = (Class<Entity>) dataList.get(0).getClass();
			
			for(Serializable pk : pks){
				Entity entity = selectByPrimaryKey(clazz, pk);
				queryResult.add(entity);
			}
		}
		return queryResult;
	}

	@Override
	public <Entity extends BaseEntity> int deleteByPrimaryKey(final Class<Entity> entityClazz, final Serializable pk) {
		BaseMapper<?> entityMapper = MapperUtil.getMapperInstanceByEntityClass(entityClazz);
		return entityMapper.deleteByPrimaryKey(entityClazz, pk);
	}
	
	@Override
	public <Entity extends BaseEntity> int delete(Entity entity) {
		return deleteByPrimaryKey(entity.getClass(), getPrimaryKeyValue(entity));
	}
	
	@Override
	public <Entity extends BaseEntity> int delete(List<Entity> dataList){
		
		if(dataList == null || dataList.isEmpty()){
			return 0;
		}
		
		@SuppressWarnings("unchecked")
		Class<Entity> clazz = (Class<Entity>) dataList.get(0).getClass();
		String tableName = EntityUtil.getTableName(clazz);
		String primarykeyColumn = EntityUtil.getPrimaryKeyColumnName(clazz);
		// Table and column names are concatenated into the SQL text, while the key value stays a
		// #{id} bind parameter.
		StringBuffer sql = new StringBuffer("delete from ");
		sql.append(tableName);
		sql.append(" where ").append(primarykeyColumn).append(" = #{id}");
		
		// Each entity gets its own new map, because deleteByDynamicSql writes the SQL into the map
		// it is given.
		List<Map<String, Object>> parameterMaps = new ArrayList<Map<String, Object>>();
		for(Entity entity : dataList){
			Map<String, Object> parameterMap = new HashMap<String, Object>();
			parameterMap.put("id", getPrimaryKeyValue(entity));
			parameterMaps.add(parameterMap);
		}
		return deleteByDynamicSql(sql.toString(), parameterMaps);
	}

	@Override
	public <Entity extends BaseEntity> int update(Entity entity) {
		Serializable pk = updateOne(entity);
		return pk != null ? 1 : 0;
	}

	@Override
	public <Entity extends BaseEntity> int updateNotEmpty(Entity entity) {
		Serializable pk = updateNotEmptyOne(entity);
		return pk != null ? 1 : 0;
	}

	@Override
	public <Entity extends BaseEntity> int updateNotNull(Entity entity) {
		Serializable pk = updateNotNullOne(entity);
		return pk != null ? 1 : 0;
	}

	@Override
	public <Condition extends BaseEntityCondition> int deleteByCondition(Condition condition) {
		BaseMapper<?> entityMapper = MapperUtil.getMapperInstanceByEntityClass(condition.getEntityClass());
		return entityMapper.deleteByCondition(condition);
	}

	@Override
	public <Entity extends BaseEntity, Condition extends BaseEntityCondition> int updateByCondition(Entity entity, Condition condition) {
		
		@SuppressWarnings("unchecked")
		BaseMapper<Entity> entityMapper = (BaseMapper<Entity>) MapperUtil.getMapperInstanceByEntityClass(condition.getEntityClass());
		return entityMapper.updateByCondition(entity, condition);
	}

	@Override
	public <Entity extends BaseEntity> int update(List<Entity> dataList) {
		List<Serializable> pks = updateBatch(dataList);
		return pks != null ? pks.size() : 0;
	}

	@Override
	public <Entity extends BaseEntity> int updateNotEmpty(List<Entity> dataList) {
		List<Serializable> pks = updateNotEmptyBatch(dataList);
		return pks != null ? pks.size() : 0;
	}

	@Override
	public <Entity extends BaseEntity> int updateNotNull(List<Entity> dataList) {
		List<Serializable> pks = updateNotNullBatch(dataList);
		return pks != null ? pks.size() : 0;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <Entity extends BaseEntity, T> T updateWithPrimaryKey(Entity entity) {
		
		return (T) updateOne(entity);
	}	
	
	@SuppressWarnings("unchecked")
	@Override
	public <Entity extends BaseEntity, T> T updateNotEmptyWithPrimaryKey(Entity entity) {

		return (T) updateNotEmptyOne(entity);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <Entity extends BaseEntity, T> T updateNotNullWithPrimaryKey(Entity entity) {
		
		return (T) updateNotNullOne(entity);
	}
	
	@Override
	public <Entity extends BaseEntity> List<Serializable> updateWithPrimaryKeys(List<Entity> dataList) {
		
		return updateBatch(dataList);
	}
	
	@Override
	public <Entity extends BaseEntity> List<Serializable> updateNotEmptyWithPrimaryKeys(List<Entity> dataList) {
		
		return updateNotEmptyBatch(dataList);
	}

	@Override
	public <Entity extends BaseEntity> List<Serializable> updateNotNullWithPrimaryKeys(List<Entity> dataList) {
		
		return updateNotNullBatch(dataList);
	}
	
	@Override
	public <Entity extends BaseEntity> Entity updateWithQuery(Entity entity) {
		
		Serializable pk =  updateOne(entity);
		return pk != null ? selectByPrimaryKey(entity) : null;
	}
	
	@Override
	public <Entity extends BaseEntity> Entity updateNotEmptyWithQuery(Entity entity) {
		Serializable pk =  updateNotEmptyOne(entity);
		return pk != null ? selectByPrimaryKey(entity) : null;
	}

	@Override
	public <Entity extends BaseEntity> Entity updateNotNullWithQuery(Entity entity) {
		Serializable pk =  updateNotNullOne(entity);
		return pk != null ? selectByPrimaryKey(entity) : null;
	}

	@Override
	public <Entity extends BaseEntity> List<Entity> updateWithQuery(List<Entity> dataList) {
		List<Entity> queryResult = new ArrayList<Entity>();
		List<Serializable> pks = updateBatch(dataList);
		
		if(pks != null && pks.size() > 0){
			
			@SuppressWarnings("unchecked")
			Class<Entity> clazz = (Class<Entity>) dataList.get(0).getClass();
			
			for(Serializable pk : pks){
				Entity entity = selectByPrimaryKey(clazz, pk);
				queryResult.add(entity);
			}
		}
		return queryResult;
	}

	@Override
	public <Entity extends BaseEntity> List<Entity> updateNotEmptyWithQuery(List<Entity> dataList) {
		List<Entity> queryResult = new ArrayList<Entity>();
		List<Serializable> pks = updateNotEmptyBatch(dataList);
		
		if(pks != null && !pks.isEmpty()){			
			@SuppressWarnings("unchecked")
			Class<Entity> clazz = (Class<Entity>) dataList.get(0).getClass();
			
			for(Serializable pk : pks){
				Entity entity = selectByPrimaryKey(clazz, pk);
				queryResult.add(entity);
			}
		}
		return queryResult;
	}

	@Override
	public <Entity extends BaseEntity> List<Entity> updateNotNullWithQuery(List<Entity> dataList) {
		List<Entity> queryResult = new ArrayList<Entity>();
		List<Serializable> pks = updateNotNullBatch(dataList);
		
		if(pks != null && !pks.isEmpty()){
			@SuppressWarnings("unchecked")
			Class<Entity> clazz = (Class<Entity>) dataList.get(0).getClass();
			
			for(Serializable pk : pks){
				Entity entity = selectByPrimaryKey(clazz, pk);
				queryResult.add(entity);
			}
		}
		return queryResult;
	}

	@Override
	public <Entity extends BaseEntity> int save(Entity entity) {
		return saveOne(entity).getCount();
	}

	@Override
	public <Entity extends BaseEntity> int save(List<Entity> dataList) {		
		return saveBatch(dataList);
	}

	@Override
	public <Entity extends BaseEntity> Entity saveWithQuery(Entity entity) {
		
		Serializable pk =  saveOne(entity).getPrimaryKeyValue();
		return pk == null ? null : selectByPrimaryKey(entity);
	}

	@Override
	public <Entity extends BaseEntity> List<Entity> saveWithQuery(List<Entity> dataList) {
		List<Entity> queryResult = new ArrayList<Entity>();
		List<Serializable> pks = saveBatchWithPks(dataList);
		
		if(pks != null && pks.size() > 0){
			
			@SuppressWarnings("unchecked")
			Class<Entity> clazz = (Class<Entity>) dataList.get(0).getClass();
			
			for(Serializable pk : pks){
				Entity entity = selectByPrimaryKey(clazz, pk);
				queryResult.add(entity);
			}
		}
		
		return queryResult;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <Entity extends BaseEntity> Entity selectByPrimaryKey(Entity entity) {
		return (Entity) selectByPrimaryKey(entity.getClass(), getPrimaryKeyValue(entity));
	}

	@Override
	public <Entity extends BaseEntity> Entity selectByPrimaryKey(final Class<Entity> entityClazz, final Serializable key) {
		
		@SuppressWarnings("unchecked")
		BaseMapper<Entity> entityMapper = (BaseMapper<Entity>) MapperUtil.getMapperInstanceByEntityClass(entityClazz);
		return entityMapper.selectByPrimaryKey(entityClazz, key);
	}

	@Override
	public <E> List<E> selectListBySql(String statementId) {
		return getSqlSession().selectList(statementId);
	}

	@Override
	public <E> List<E> selectListBySql(String statementId, Map<String, Object> parameterMap) {
		return getSqlSession().selectList(statementId, parameterMap);
	}

	@Override
	public <K,V> Map<K,V> selectMapBySql(String statementId, Map<String, Object> parameterMap, String mapKey) {
		return getSqlSession().selectMap(statementId, parameterMap, mapKey);
	}
	
	@Override
	public <K,V> Map<K,V> selectMapBySql(String statementId, String mapKey) {
		return getSqlSession().selectMap(statementId, mapKey);
	}
	
	@Override
	public <T> T selectOneBySql(String statementId) {
		List<T> list = getSqlSession().selectList(statementId);
		return list != null && list.size() > 0 ? list.get(0) : null;
	}

	@Override
	public <T> T selectOneBySql(String statementId, Map<String, Object> parameterMap) {
		List<T> list = getSqlSession().selectList(statementId, parameterMap);
		return list != null && list.size() > 0 ? list.get(0) : null;
	}

	@Override
	public int insertBySql(String statementId, Map<String, Object> parameterMap) {
		return getSqlSession().insert(statementId, parameterMap);
	}

	@Override
	public int insertBySql(String statementId,
			List<Map<String, Object>> parameters) {
		int count = 0;
		for(Map<String, Object> parameterMap : parameters){
			count += insertBySql(statementId, parameterMap);
		}
		return count;
	}

	@Override
	public int deleteBySql(String statementId, Map<String, Object> parameterMap) {
		return getSqlSession().delete(statementId, parameterMap);
	}

	@Override
	public int deleteBySql(String statementId,
			List<Map<String, Object>> parameters) {
		int count = 0;
		for(Map<String, Object> parameterMap : parameters){
			count += deleteBySql(statementId, parameterMap);
		}
		return count;
	}

	@Override
	public int updateBySql(String statementId, Map<String, Object> parameterMap) {
		return getSqlSession().update(statementId, parameterMap);
	}

	@Override
	public int updateBySql(String statementId,
			List<Map<String, Object>> parameters) {
		int count = 0;
		for(Map<String, Object> parameterMap : parameters){
			count += updateBySql(statementId, parameterMap);
		}
		return count;
	}
	
	@Override
	public int insertByDynamicSql(String sql, Map<String, Object> parameterMap){
		parameterMap.put(DYNAMIC_SQL, sql);
		
		return insertBySql(DYNAMIC_INSERT_SQL_STATEMENT_ID, parameterMap);
	}
	
	@Override
	public int insertByDynamicSql(String sql, List<Map<String, Object>> parameters){
		
		int count = 0;
		for(Map<String, Object> parameterMap : parameters){
			count += insertByDynamicSql(sql, parameterMap);
		}
		return count;
	}
	
	@Override
	public int deleteByDynamicSql(String sql, Map<String, Object> parameterMap){
		parameterMap.put(DYNAMIC_SQL, sql);
		
		return deleteBySql(DYNAMIC_DELETE_SQL_STATEMENT_ID, parameterMap);
	}
	
	@Override
	public int deleteByDynamicSql(String sql, List<Map<String, Object>> parameters){
		int count = 0;
		for(Map<String, Object> parameterMap : parameters){
			count += deleteByDynamicSql(sql, parameterMap);
		}
		return count;
	}
	
	@Override
	public int updateByDynamicSql(String sql, Map<String, Object> parameterMap){
		parameterMap.put(DYNAMIC_SQL, sql);
		
		return updateBySql(DYNAMIC_UPDATE_SQL_STATEMENT_ID, parameterMap);
	}
	
	@Override
	public int updateByDynamicSql(String sql, List<Map<String, Object>> parameters){
		int count = 0;
		for(Map<String, Object> parameterMap : parameters){
			count += updateByDynamicSql(sql, parameterMap);
		}
		return count;
	}
	
	@Override
	public <K,V> Map<K,V> selectOneByDynamicSql(String sql){
		return selectOneByDynamicSql(sql, new HashMap<String, Object>());
	}
	
	@Override
	public <K,V> Map<K,V> selectOneByDynamicSql(String sql, Map<String, Object> parameterMap){
		
		List<Map<K,V>> list = selectListByDynamicSql(sql, parameterMap);
		return null != list && list.size() > 0 ? list.get(0) : null;
	}
	
	@Override
	public <K,V> List<Map<K,V>> selectListByDynamicSql(String sql){
		return selectListByDynamicSql(sql, new HashMap<String, Object>());
	}
	
	@Override
	public <K,V> List<Map<K,V>> selectListByDynamicSql(String sql, Map<String, Object> parameterMap){
		parameterMap.put(DYNAMIC_SQL, sql);
		
		return selectListBySql(DYNAMIC_SELECT_SQL_STATEMENT_ID, parameterMap);
	}
	
	@Override
	public <K,V> Map<K,V> selectMapByDynamicSql(String sql, String mapKey){
		return selectMapByDynamicSql(sql, new HashMap<String, Object>(), mapKey);
	}
	
	@Override
	public <K,V> Map<K,V> selectMapByDynamicSql(String sql, Map<String, Object> parameterMap, String mapKey){
		parameterMap.put(DYNAMIC_SQL, sql);
			
		return selectMapBySql(DYNAMIC_SELECT_SQL_STATEMENT_ID, parameterMap, mapKey);
	}

	@Override
	public int executeSqls(List<String> sqls, List<Map<String, Object>> parameters) {
		
		int count = 0;
		if(sqls != null && parameters != null && sqls.size() == parameters.size()){
			int size = sqls.size();
			for(int i=0; i<size; i++){
				
				String sql = sqls.get(i);
				Map<String, Object> parameterMap = parameters.get(i);
				
				// The three patterns are tested independently against the lower-cased text and
				// anchored at the start, so leading whitespace, a comment or any other verb
				// (select, merge, with) matches none of them and that statement is silently
				// skipped, contributing 0 to the count. Line breaks inside a statement match.
				if(insertPattern.matcher(sql.toLowerCase()).matches()){
					count += insertByDynamicSql(sql, parameterMap);
				}
				
				if(updatePattern.matcher(sql.toLowerCase()).matches()){
					count += updateByDynamicSql(sql, parameterMap);
				}
				
				if(deletePattern.matcher(sql.toLowerCase()).matches()){
					count += deleteByDynamicSql(sql, parameterMap);
				}
			}
		}else{
			throw new RuntimeException("sqls size mismatch with parameters!");
		}
		return count;
	}

///*********************以下为私有方法******************************/
	
	private <Entity extends BaseEntity> int insertListBatch(List<Entity> dataList){
		
		// A null or empty list returns 0 before any statement id is derived from its first
		// element.
		if(dataList == null || dataList.isEmpty()){
			return 0;
		}
		// Ids are assigned before beanListToMapList runs, so the keys are included in the maps
		// sent to the insert statement.
		for(Entity entity : dataList){
			setPrimaryKeyValue(entity);
		}
		
		// The statement id is the first element's class name plus Mapper.insertList; for example,
		// class a.b.User resolves to a.b.UserMapper.insertList. All elements are assumed to share
		// that class.
		String statementId = dataList.get(0).getClass().getName() +"Mapper.insertList";
		List<Map<String, Object>> parameters = MapUtils.beanListToMapList(dataList);
		
		SqlSession sqlSession = getSqlSession();
		// A single insert call takes the whole map list as its parameter. The count is whatever
		// that one statement reports.
		return sqlSession.insert(statementId, parameters);
	}
	
	/**
	 * Inserts one entity at a time and keeps, in input order, only the keys of rows actually
	 * inserted.
	 */
	private <Entity extends BaseEntity> List<Serializable> insertBatch(List<Entity> dataList){
		List<Serializable> pks = new ArrayList<Serializable>();
		
		for(Entity entity : dataList){
			Serializable pk = insertOne(entity);
			if(pk != null){
				pks.add(pk);
			}
		}
		
		return pks;
	}
	
	/**
	 * Fills a missing id first so that insertSelective writes the generated key. Then returns the
	 * id read back from the entity, or logs a warning and returns null when no row was affected.
	 */
	private <Entity extends BaseEntity> Serializable insertOne(Entity entity){
		
		setPrimaryKeyValue(entity);
		
		BaseMapper<Entity> entityMapper = MapperUtil.getMapperInstanceByEntity(entity);
		
		if(entityMapper.insertSelective(entity) > 0){
			return getPrimaryKeyValue(entity);
		}else{
			logger.warn(EntityUtil.getTableName(entity.getClass()) + "，新增异常，没有被影响的数据！");
			return null;
		}
	}
	
	/**
	 * Collects the keys of updated rows. An unversioned entity that matches nothing is skipped,
	 * while a versioned one throws and ends the batch.
	 */
	private <Entity extends BaseEntity> List<Serializable> updateBatch(List<Entity> dataList){
		
		List<Serializable> pks = new ArrayList<Serializable>();
		for(Entity entity : dataList){
			Serializable pk = updateOne(entity);
			if(pk != null){
				pks.add(pk);
			}
		}
		
		return pks;
	}
	
	/**
	 * Applies the same collection rule as updateBatch, over updateNotEmptyOne.
	 */
	private <Entity extends BaseEntity> List<Serializable> updateNotEmptyBatch(List<Entity> dataList){
		List<Serializable> pks = new ArrayList<Serializable>();
		for(Entity entity : dataList){
			Serializable pk = updateNotEmptyOne(entity);
			if(pk != null){
				pks.add(pk);
			}
		}
		return pks;
	}
	
	/**
	 * Applies the same collection rule as updateBatch, over updateNotNullOne.
	 */
	private <Entity extends BaseEntity> List<Serializable> updateNotNullBatch(List<Entity> dataList){
		List<Serializable> pks = new ArrayList<Serializable>();
		for(Entity entity : dataList){
			Serializable pk = updateNotNullOne(entity);
			if(pk != null){
				pks.add(pk);
			}
		}
		return pks;
	}
	
	/**
	 * When the update touches no row, a class with a version field throws OptimisticLockException.
	 * Any other class logs a warning and returns null.
	 */
	private <Entity extends BaseEntity> Serializable updateOne(Entity entity){
		BaseMapper<Entity> entityMapper = MapperUtil.getMapperInstanceByEntity(entity);
		
		if(entityMapper.updateByPrimaryKeySelective(entity) > 0){
			return getPrimaryKeyValue(entity);
		}else{
			// A version field name that StringUtils.isEmpty rejects marks the class as
			// unversioned.
			if(! StringUtils.isEmpty(EntityUtil.getVersionFieldName(entity.getClass()))){
				throw new OptimisticLockException("乐观锁异常，数据被修改、删除 或 未保存！");
			}else{
				logger.warn(EntityUtil.getTableName(entity.getClass()) + "，更新异常，没有被影响的数据！");
				return null;
			}
		}
	}
	
	/**
	 * Applies the same zero-row rule as updateOne, around the mapper's updateNotEmptyByPrimaryKey.
	 */
	private <Entity extends BaseEntity> Serializable updateNotEmptyOne(Entity entity){
		BaseMapper<Entity> entityMapper = MapperUtil.getMapperInstanceByEntity(entity);
		
		if(entityMapper.updateNotEmptyByPrimaryKey(entity) > 0){
			return getPrimaryKeyValue(entity);
		}else{
			if(! StringUtils.isEmpty(EntityUtil.getVersionFieldName(entity.getClass()))){
				throw new OptimisticLockException("乐观锁异常，数据被修改、删除 或 未保存！");
			}else{
				logger.warn(EntityUtil.getTableName(entity.getClass()) + "，更新异常，没有被影响的数据！");
				return null;
			}
		}
	}
	
	/**
	 * Applies the same zero-row rule as updateOne, around the mapper's updateNotNullByPrimaryKey.
	 */
	private <Entity extends BaseEntity> Serializable updateNotNullOne(Entity entity){
		BaseMapper<Entity> entityMapper = MapperUtil.getMapperInstanceByEntity(entity);
		
		if(entityMapper.updateNotNullByPrimaryKey(entity) > 0){
			return getPrimaryKeyValue(entity);
		}else{
			if(! StringUtils.isEmpty(EntityUtil.getVersionFieldName(entity.getClass()))){
				throw new OptimisticLockException("乐观锁异常，数据被修改、删除 或 未保存！");
			}else{
				logger.warn(EntityUtil.getTableName(entity.getClass()) + "，更新异常，没有被影响的数据！");
				return null;
			}
		}
	}
	
	/**
	 * A null id means a new entity. insert assigns it a UUID, so afterwards the key is read back
	 * from the entity rather than from pk, which is still null.
	 */
	private <Entity extends BaseEntity> SaveResult saveOne(Entity entity){
		
		// pk is captured before any write. For an entity that already has a key, it is also the
		// value reported back.
		Serializable pk = getPrimaryKeyValue(entity);
		
		SaveResult sr = new SaveResult();
		
		if(pk == null){
			
			int result = insert(entity);
			
			if(result > 0){
				sr.setCount(1);
				sr.setPrimaryKeyValue(getPrimaryKeyValue(entity));
			}
		}else{
			// An entity that already has a primary key is dispatched on its row state: ADDED
			// inserts with the given key, DELETED deletes by key, MODIFIED and any other state
			// update by key, as does an entity whose row state was never set.
			if(Integer.valueOf(BaseEntity.RowStateEnum.ADDED.getValue()).equals(entity.getRowState())){
				
				int result = insert(entity);
				
				if(result > 0){
					sr.setCount(1);
					sr.setPrimaryKeyValue(pk);
				}
				
			}else if(Integer.valueOf(BaseEntity.RowStateEnum.DELETED.getValue()).equals(entity.getRowState())){
				
				// A successful delete sets only the count, so callers that re-read by key skip
				// this entity.
				int result = delete(entity);
				
				if(result > 0){
					sr.setCount(1);
				}else{
					logger.warn(EntityUtil.getTableName(entity.getClass()) + "，删除异常，没有被影响的数据！");
				}
				
			}else if(Integer.valueOf(BaseEntity.RowStateEnum.MODIFIED.getValue()).equals(entity.getRowState())){
				
				// update can throw OptimisticLockException for a versioned entity that matches no
				// row; the exception propagates out of save.
				int result = update(entity);
				
				if(result > 0){
					sr.setCount(1);
					sr.setPrimaryKeyValue(pk);
				}
				
			}else {
				
				int result = update(entity);
				
				if(result > 0){
					sr.setCount(1);
					sr.setPrimaryKeyValue(pk);
				}
			}
		}
		
		return sr;
	}
	
	/**
	 * Keys come back only for inserts and updates that touched a row.
	 */
	private <Entity extends BaseEntity> List<Serializable> saveBatchWithPks(List<Entity> dataList){
		List<Serializable> pks = new ArrayList<Serializable>();
		
		for(Entity entity : dataList){
			Serializable pk = saveOne(entity).getPrimaryKeyValue();
			if(pk != null){
				pks.add(pk);
			}
		}
		
		return pks;
	}
	
	/**
	 * Counts every successful insert, update or delete alike.
	 */
	private <Entity extends BaseEntity> int saveBatch(List<Entity> dataList){
		
		int count = 0;
		for(BaseEntity entity : dataList){
			count += saveOne(entity).getCount();
		}
		return count;
	}

	/**
	 * 设置主键值
	 * @param entity
	 */
	private <Entity extends BaseEntity> void setPrimaryKeyValue(Entity entity){
		// Only a null id is replaced, so caller-supplied keys are kept, including those of ADDED
		// entities in saveOne.
		if(null == getPrimaryKeyValue(entity)){
			entity.setId(UUIDUtils.getStringValue());
		}
	}
	
	/**
	 * 获取主键值
	 * @param entity
	 * @return
	 */
	private <Entity extends BaseEntity> Serializable getPrimaryKeyValue(Entity entity){
		// Every key read in this class goes through getId. delete(List) pairs this value with the
		// column named by EntityUtil.getPrimaryKeyColumnName.
		return entity.getId();
	}
}
