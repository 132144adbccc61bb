/*
 * Gives every BaseService operation a one-line implementation that passes its arguments unchanged
 * to a MyBatisDao and returns the DAO's result as is. The DAO arrives by Spring field injection of
 * the bean named myBatisDao. Each delegating method reaches it through getMyBatisDao() rather than
 * through the field, so a subclass that overrides that getter redirects all of them. The class
 * holds no state beyond the injected DAO and a logger, and no call order is required, but the DAO
 * must be present before any operation is used.
 */
package com.brivenia.framework.mybatis.service.impl;

import com.brivenia.framework.mybatis.dao.MyBatisDao;
import com.brivenia.framework.mybatis.dao.pojo.Page;
import com.brivenia.framework.mybatis.entity.BaseEntity;
import com.brivenia.framework.mybatis.entity.condition.BaseEntityCondition;
import com.brivenia.framework.mybatis.service.BaseService;

import java.io.Serializable;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

/**
 * Abstract so that concrete services extend it and inherit the full CRUD surface; it declares no
 * abstract methods of its own.
 */
public abstract class BaseServiceImpl implements BaseService {
	
	/**
	 * Created per instance with getClass(), so log lines carry the concrete subclass name rather
	 * than BaseServiceImpl.
	 */
	protected final Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * With required = false, startup succeeds when no bean named myBatisDao exists, but the field
	 * then stays null and every delegating method throws a NullPointerException on first use.
	 */
	@Autowired(required = false)
	@Qualifier("myBatisDao")
	private MyBatisDao myBatisDao;
	

	/**
	 * The condition, including a null one, goes to the DAO without checks, so all validation rests
	 * with MyBatisDao.
	 */
	@Override
	public <Condition extends BaseEntityCondition> long countByCondition(Condition condition) {
		return getMyBatisDao().countByCondition(condition);
	}

	@Override
	public <Entity extends BaseEntity, Condition extends BaseEntityCondition> List<Entity> selectByCondition(Condition condition) {
		return getMyBatisDao().selectByCondition(condition);
	}

	@Override
	public <Entity extends BaseEntity, Condition extends BaseEntityCondition> Entity selectOneByCondition(Condition condition) {
		return getMyBatisDao().selectOneByCondition(condition);
	}

	@Override
	public <Condition extends BaseEntityCondition> Page selectPageByCondition(Condition condition) {
		return getMyBatisDao().selectPageByCondition(condition);
	}

	

	
	
	
	@Override
	public <Entity extends BaseEntity> Entity selectByPrimaryKey(Class<Entity> entityClass, Serializable primaryKeyValue) {
		return getMyBatisDao().selectByPrimaryKey(entityClass, primaryKeyValue);
	}
	
	@Override
	public <Entity extends BaseEntity> Entity selectByPrimaryKey(Entity entity) {
		return getMyBatisDao().selectByPrimaryKey(entity);
	}

	@Override
	public <Entity extends BaseEntity> int deleteByPrimaryKey(Class<Entity> entityClass, Serializable primaryKeyValue) {
		return getMyBatisDao().deleteByPrimaryKey(entityClass, primaryKeyValue);
	}

	
	
	
	
	
	
	
	@Override
	public <Entity extends BaseEntity> int insert(Entity entity) {
		return getMyBatisDao().insert(entity);
	}
	
	/**
	 * Exists only to satisfy the deprecated interface method, and it calls the DAO's list insert
	 * of the same name, not insertList.
	 */
	@Override
	@Deprecated
	public <Entity extends BaseEntity> int insert(List<Entity> entities) {
		return getMyBatisDao().insert(entities);
	}
	
	@Override
	public <Entity extends BaseEntity> int insertList(List<Entity> entities) {
		return getMyBatisDao().insertList(entities);
	}
	
	/**
	 * T is fixed by the caller's assignment target and is not checked here; for example, assigning
	 * the result to Long when the DAO yields another type fails at the call site.
	 */
	@Override
	public <Entity extends BaseEntity, T> T  insertWithPrimaryKey(Entity entity) {
		return getMyBatisDao().insertWithPrimaryKey(entity);
	}
	
	@Override
	public <Entity extends BaseEntity> List<Serializable> insertWithPrimaryKeys(List<Entity> entities) {
		return getMyBatisDao().insertWithPrimaryKeys(entities);
	}
	
	@Override
	public <Entity extends BaseEntity> List<Serializable> insertListWithPrimaryKeys(List<Entity> entities) {
		return getMyBatisDao().insertListWithPrimaryKeys(entities);
	}

	@Override
	public <Entity extends BaseEntity> Entity insertWithQuery(Entity entity) {
		return getMyBatisDao().insertWithQuery(entity);
	}

	@Override
	public <Entity extends BaseEntity> List<Entity> insertWithQuery(List<Entity> entities) {
		return getMyBatisDao().insertWithQuery(entities);
	}

	
	
	
	
	

	/**
	 * Deletes by entity, by condition and by entity list are separate DAO calls, and the returned
	 * int is whatever count the DAO reports.
	 */
	@Override
	public <Entity extends BaseEntity> int delete(Entity entity) {
		return getMyBatisDao().delete(entity);
	}
	
	@Override
	public int deleteByCondition(BaseEntityCondition condition) {
		return getMyBatisDao().deleteByCondition(condition);
	}

	@Override
	public <Entity extends BaseEntity> int delete(List<Entity> entities) {
		return getMyBatisDao().delete(entities);
	}
	
	
	
	
	
	/**
	 * The plain, NotEmpty and NotNull update forms differ here only in which DAO method they call;
	 * any difference in which columns are written lives in MyBatisDao.
	 */
	@Override
	public <Entity extends BaseEntity> int update(Entity entity) {
		return getMyBatisDao().update(entity);
	}
	
	@Override
	public <Entity extends BaseEntity> int updateNotEmpty(Entity entity) {
		return getMyBatisDao().updateNotEmpty(entity);
	}

	@Override
	public <Entity extends BaseEntity> int updateNotNull(Entity entity) {
		return getMyBatisDao().updateNotNull(entity);
	}
	
	/**
	 * The entity carries the values and the condition carries the filter, and both go to the DAO
	 * in that order.
	 */
	@Override
	public <Entity extends BaseEntity, Condition extends BaseEntityCondition> int updateByCondition(Entity entity, Condition condition) {
		return getMyBatisDao().updateByCondition(entity, condition);
	}
	
	@Override
	public <Entity extends BaseEntity> int update(List<Entity> entities) {
		return getMyBatisDao().update(entities);
	}
	
	@Override
	public <Entity extends BaseEntity> int updateNotEmpty(List<Entity> entities) {
		return getMyBatisDao().updateNotEmpty(entities);
	}

	@Override
	public <Entity extends BaseEntity> int updateNotNull(List<Entity> entities) {
		return getMyBatisDao().updateNotNull(entities);
	}
	
	@Override
	public <Entity extends BaseEntity, T> T updateWithPrimaryKey(Entity entity) {
		return getMyBatisDao().updateWithPrimaryKey(entity);
	}

	@Override
	public <Entity extends BaseEntity, T> T updateNotEmptyWithPrimaryKey(Entity entity) {
		return getMyBatisDao().updateNotEmptyWithPrimaryKey(entity);
	}

	@Override
	public <Entity extends BaseEntity, T> T updateNotNullWithPrimaryKey(Entity entity) {
		return getMyBatisDao().updateNotNullWithPrimaryKey(entity);
	}
	
	@Override
	public <Entity extends BaseEntity> List<Serializable> updateWithPrimaryKeys(List<Entity> entities) {
		return getMyBatisDao().updateWithPrimaryKeys(entities);
	}
	
	@Override
	public <Entity extends BaseEntity> List<Serializable> updateNotEmptyWithPrimaryKeys(List<Entity> entities) {
		return getMyBatisDao().updateNotEmptyWithPrimaryKeys(entities);
	}

	@Override
	public <Entity extends BaseEntity> List<Serializable> updateNotNullWithPrimaryKeys(List<Entity> entities) {
		return getMyBatisDao().updateNotNullWithPrimaryKeys(entities);
	}
	
	/**
	 * The WithQuery variants return whatever the DAO hands back, so whether that is the argument
	 * object or a newly read copy is decided by MyBatisDao.
	 */
	@Override
    public <Entity extends BaseEntity> Entity updateWithQuery(Entity entity) {
        return getMyBatisDao().updateWithQuery(entity);
    }
	
	@Override
    public <Entity extends BaseEntity> Entity updateNotEmptyWithQuery(Entity entity) {
        return getMyBatisDao().updateNotEmptyWithQuery(entity);
    }
	
	@Override
    public <Entity extends BaseEntity> Entity updateNotNullWithQuery(Entity entity) {
        return getMyBatisDao().updateNotNullWithQuery(entity);
    }
	
	@Override
    public <Entity extends BaseEntity> List<Entity> updateWithQuery(List<Entity> entities) {
        return getMyBatisDao().updateWithQuery(entities);
    }
	
	@Override
	public <Entity extends BaseEntity> List<Entity> updateNotEmptyWithQuery(List<Entity> entities) {
		return getMyBatisDao().updateNotEmptyWithQuery(entities);
	}
	
	@Override
	public <Entity extends BaseEntity> List<Entity> updateNotNullWithQuery(List<Entity> entities) {
		return getMyBatisDao().updateNotNullWithQuery(entities);
	}

	
	

	/**
	 * Forwards the whole choice between insert and update to the DAO; this class inspects neither
	 * the key nor any field.
	 */
	@Override
	public <Entity extends BaseEntity> int save(Entity entity) {
		return getMyBatisDao().save(entity);
	}

	@Override
	public <Entity extends BaseEntity> int save(List<Entity> entities) {
		return getMyBatisDao().save(entities);
	}
	
	@Override
	public <Entity extends BaseEntity> Entity saveWithQuery(Entity entity) {
		return getMyBatisDao().saveWithQuery(entity);
	}

	@Override
	public <Entity extends BaseEntity> List<Entity> saveWithQuery(List<Entity> entities) {
		return getMyBatisDao().saveWithQuery(entities);
	}
	
	
	
	
	/**
	 * Every delegating method above goes through this getter, so an override that returns a
	 * different DAO changes where every operation runs.
	 */
	@Override
	public MyBatisDao getMyBatisDao() {
		return myBatisDao;
	}
	
	/**
	 * Reads the field directly instead of calling getMyBatisDao(), so overriding that getter does
	 * not change what getDao returns.
	 */
	@Override
	public MyBatisDao getDao() {
		return myBatisDao;
	}
	


	
}
