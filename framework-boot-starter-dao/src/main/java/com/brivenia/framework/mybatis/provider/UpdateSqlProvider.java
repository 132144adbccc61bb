package com.brivenia.framework.mybatis.provider;

import com.brivenia.framework.mybatis.entity.BaseEntity;

/**
 * 
 * <strong>generate the extra sql of update entity</strong>
 * 动态生成关于被修改实体的额外sql
 *
 */
public interface UpdateSqlProvider {

    /**
     * <strong>appendSetql</strong>
     * 将额外的更新字段加入到setSql后面
     *
     * @param setsql 实体更新的set sql
     * @param entity 将要更新的实体
     * @return set sql
     */
    public <Entity extends BaseEntity> StringBuffer appendSetql(
            StringBuffer setsql, Entity entity);

    /**
     * <strong>appendWheretql</strong>
     * 将额外的更新条件加入到whereSql后面
     *
     * @param whereSql 实体更新的where Sql
     * @param entity 将要更新的实体
     * @return whereSql
     */
    public <Entity extends BaseEntity> StringBuffer appendWheretql(
            StringBuffer whereSql, Entity entity);
}
