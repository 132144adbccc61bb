package com.brivenia.framework.mybatis.provider;

import com.brivenia.framework.mybatis.entity.BaseEntity;

/**
 * 
 * <strong>generate the extra sql of insert entity</strong>
 * 动态生成插入实体时的额外sql
 *
 */
public interface InsertSqlProvider {

    /**
     * <strong>append namesql and valuesql  @param nameSql  @param valueSql</strong>
     * 将额外的字段名和字段值追加到nameSql和valueSql
     *
     * @param nameSql 创建实体时的字段名sql
     * @param valueSql 创建实体时的字段值sql，对应nameSql中的字段名
     * @param entity 将要插入的实体
     */
    public <Entity extends BaseEntity> void appendNameSqlAndValueSql(
            StringBuffer nameSql, StringBuffer valueSql, Entity entity);
}
