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
            EntityUtil.getVersionFileName(entity.getClass()));
        // Skips the column if its name already appears anywhere in the column list; the indexOf
        // match also hits when it is a substring of another column name.
        if ((versionPropertyDescriptor != null) && (nameSqlSB.indexOf(versionPropertyDescriptor.getColumnName()) < 0)) {
            nameSqlSB.append(',').append(versionPropertyDescriptor.getColumnName());
        }
        // The value list is probed by field name rather than column name, so a value given as a
        // property placeholder is not doubled; otherwise the literal 1 is appended.
        if ((versionPropertyDescriptor != null) && (valueSqlSB.indexOf(versionPropertyDescriptor.getFieldName()) < 0)) {
            valueSqlSB.append(',').append("1");
        }
    }
}
