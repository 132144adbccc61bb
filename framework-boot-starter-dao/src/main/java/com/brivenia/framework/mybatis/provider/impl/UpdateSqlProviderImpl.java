/*
 * Both hooks return the buffer they were given without changes, so any SET or WHERE SQL the caller
 * has built passes through with nothing added.
 */
package com.brivenia.framework.mybatis.provider.impl;

import com.brivenia.framework.mybatis.entity.BaseEntity;
import com.brivenia.framework.mybatis.provider.UpdateSqlProvider;

public class UpdateSqlProviderImpl implements UpdateSqlProvider {

    @Override
    public <Entity extends BaseEntity> StringBuffer appendSetql(StringBuffer setSql, Entity entity) {
        return setSql;
    }

    @Override
    public <Entity extends BaseEntity> StringBuffer appendWheretql(StringBuffer whereSql, Entity entity) {
        return whereSql;
    }

}
