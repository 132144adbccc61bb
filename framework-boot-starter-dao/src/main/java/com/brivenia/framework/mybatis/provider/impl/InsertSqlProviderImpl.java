package com.brivenia.framework.mybatis.provider.impl;

import com.brivenia.framework.mybatis.entity.BaseEntity;
import com.brivenia.framework.mybatis.entity.EntityPropertyDescriptor;
import com.brivenia.framework.mybatis.entity.utils.EntityUtil;
import com.brivenia.framework.mybatis.provider.InsertSqlProvider;

/**
 * Adds the version column to a generated INSERT, starting the version at 1 unless the caller
 * already supplied it.
 */
public class InsertSqlProviderImpl implements InsertSqlProvider {
	
    public static final String CREATE_TS = "createTs";
    
    @Override
    public <Entity extends BaseEntity> void appendNameSqlAndValueSql(StringBuffer nameSqlSB, StringBuffer valueSqlSB,
        Entity entity) {
        EntityPropertyDescriptor versionPropertyDescriptor = EntityUtil.getPropertyDescriptorByFieldName(entity.getClass(),
            EntityUtil.getVersionFieldName(entity.getClass()));
        // The version column and the literal 1 are added together, unless the value list already
        // carries the version's own placeholder (a version that was set).
        if ((versionPropertyDescriptor != null)
            && (valueSqlSB.indexOf("#{" + versionPropertyDescriptor.getFieldName() + "}") < 0)) {
            nameSqlSB.append(',').append(versionPropertyDescriptor.getColumnName());
            valueSqlSB.append(',').append("1");
        }
    }
}
