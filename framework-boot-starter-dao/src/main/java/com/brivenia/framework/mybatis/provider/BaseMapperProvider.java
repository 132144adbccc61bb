/*
 * Builds the SQL text for the provider-annotated methods of BaseMapper. Each method resets
 * MyBatis' static SqlBuilder with BEGIN, adds clauses, and takes the finished string with SQL().
 * Table, column and key names come from EntityUtil's reflective metadata, while values stay as
 * #{field} placeholders that MyBatis binds from the same entity or parameter map. The three update
 * methods differ only in how they choose non-key columns for SET: fields named in settedFields,
 * non-empty values, or non-null values. Each of them then adds the version increment and the
 * updateSqlProvider extension. insertSelective likewise lets insertSqlProvider extend its column
 * and value lists.
 */
package com.brivenia.framework.mybatis.provider;

import com.brivenia.framework.base.utils.StringUtils;
import com.brivenia.framework.mybatis.entity.BaseEntity;
import com.brivenia.framework.mybatis.entity.EntityPropertyDescriptor;
import com.brivenia.framework.mybatis.entity.utils.EntityUtil;
import com.brivenia.framework.mybatis.provider.impl.InsertSqlProviderImpl;
import com.brivenia.framework.mybatis.provider.impl.UpdateSqlProviderImpl;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.jdbc.SqlBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

public class BaseMapperProvider {

    Logger logger = LoggerFactory.getLogger(BaseMapperProvider.class);
    /**
     * Built-in extension used until setInsertSqlProvider replaces it; because the setter is
     * autowired with required=false, the default stays when no bean named "insertSqlProvider" is
     * injected.
     */
    private InsertSqlProvider insertSqlProvider = new InsertSqlProviderImpl();
    /**
     * Built-in extension used by all three update methods until setUpdateSqlProvider replaces it
     * with a bean named "updateSqlProvider".
     */
    private UpdateSqlProvider updateSqlProvider = new UpdateSqlProviderImpl();

    /**
     * <strong>set insertSqlProvider @param insertSqlProvider</strong>
     * 插入实体时追加额外字段的sql
     * 
     * @param insertSqlProvider
     */
    @Qualifier("insertSqlProvider")
    @Autowired(required = false)
    public void setInsertSqlProvider(InsertSqlProvider insertSqlProvider) {
        this.insertSqlProvider = insertSqlProvider;
    }

    /**
     * <strong>set updateSqlProvider @param updateSqlProvider</strong>
     * 更新实体时追加额外字段的sql
     * 
     * @param updateSqlProvider
     */
    @Qualifier("updateSqlProvider")
    @Autowired(required = false)
    public void setUpdateSqlProvider(UpdateSqlProvider updateSqlProvider) {
        this.updateSqlProvider = updateSqlProvider;
    }

    public <Entity extends BaseEntity> String selectByPrimaryKey(
            Map<String, Object> param) {
        @SuppressWarnings("unchecked")
        Class<Entity> entityClass = (Class<Entity>) param.get("entityClass");
        // BEGIN clears any clauses left in the builder, so an earlier statement's parts cannot
        // leak into this one.
        SqlBuilder.BEGIN();
        SqlBuilder.SELECT("*");
        SqlBuilder.FROM(EntityUtil.getTableName(entityClass));
        // If the primary-key column cannot be resolved, the error is logged and rethrown, so no
        // statement without a WHERE clause is built.
        try {
            SqlBuilder
                    .WHERE(EntityUtil.getPrimaryKeyColumnName(entityClass)
                            + "=#{primaryKey,jdbcType=VARCHAR}");
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw e;
        }

        // SQL() returns the assembled text that MyBatis then parses for #{} placeholders.
        return SqlBuilder.SQL();
    }

    /**
     * <strong>deleteByPrimaryKey @param param @return String</strong>
     * 根据主键删除实体的sql
     * 
     * @param param 包含entityClass和primaryKey的参数
     * @return 删除sql
     */
    public <Entity extends BaseEntity> String deleteByPrimaryKey(
            Map<String, Object> param) {
        @SuppressWarnings("unchecked")
        Class<Entity> entityClass = (Class<Entity>) param.get("entityClass");
        SqlBuilder.BEGIN();
        // Uses the same table and key-column lookup as selectByPrimaryKey, so the two methods
        // always target the same row for the same arguments.
        SqlBuilder.DELETE_FROM(EntityUtil.getTableName(entityClass));
        // If the primary-key column cannot be resolved, the error is logged and rethrown, so no
        // delete without a WHERE clause is built.
        try {
            SqlBuilder
                    .WHERE(EntityUtil.getPrimaryKeyColumnName(entityClass)
                            + "=#{primaryKey,jdbcType=VARCHAR}");
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw e;
        }

        return SqlBuilder.SQL();
    }

    /**
     * <strong>updateByPrimaryKeySelective @param record @return String</strong>
     * 根据主键更新实体的sql
     * 
     * @param record 将要更新的实体
     * @return 更新sql
     */
    public <Entity extends BaseEntity> String updateByPrimaryKeySelective(
            Entity record) {
        // One descriptor per entity property; the loop below filters it down to the SET columns.
        List<EntityPropertyDescriptor> entityPropertyDescriptors = EntityUtil
                .getEntityPropertyDescriptor(record.getClass());

        // The primary-key descriptor is dereferenced unconditionally in the loop and the WHERE
        // clause, so every entity used here needs a resolvable primary-key field.
        EntityPropertyDescriptor primaryKeyPropertyDescriptor = EntityUtil
                .getPropertyDescriptorByFieldName(record.getClass(),
                        EntityUtil.getPrimaryKeyFieldName(record.getClass()));
        // May be null for entities without a version field; every version step below checks for
        // that.
        EntityPropertyDescriptor versionPropertyDescriptor = EntityUtil
                .getPropertyDescriptorByFieldName(
                        record.getClass(),
                        EntityUtil.getVersionFieldName(record.getClass()));

        SqlBuilder.BEGIN();
        SqlBuilder.UPDATE(EntityUtil.getTableName(record.getClass()));
        // SET is built as a single string and passed to SqlBuilder in one call, so column order
        // follows the descriptor list.
        StringBuffer setSql = new StringBuffer();
        // Empty before the first column and "," after it, so the list never starts with a comma.
        String comma = "";
        for (Iterator<EntityPropertyDescriptor> iterator = entityPropertyDescriptors
                .iterator(); iterator.hasNext();) {
            EntityPropertyDescriptor currentModelPropertyDescriptor = iterator
                    .next();
            // Only fields named in settedFields pass, so a field can be updated to null when it
            // was set explicitly. For example, with settedFields {name, status} and a version
            // field, the result is SET name=#{name},status=#{status},version=(#{version}+1) WHERE
            // id=#{id} and version=#{version}.
            if (currentModelPropertyDescriptor.getFieldName() == null
                    || // 忽略不存在的字段
                    currentModelPropertyDescriptor.getFieldName().equals(
                            primaryKeyPropertyDescriptor.getFieldName()) || // 忽略主键
                    (versionPropertyDescriptor != null && // 忽略版本字段
                    currentModelPropertyDescriptor
                            .getFieldName()
                            .equals(versionPropertyDescriptor.getFieldName()))
                    || !record.obtainSettedFields().contains(
                            currentModelPropertyDescriptor.getFieldName())
                    || // 忽略没有被更新字段
                    (currentModelPropertyDescriptor.getColumnName() == null)) { // 忽略没有对应列的字段
                continue;
            }
            setSql.append(comma);
            setSql.append(currentModelPropertyDescriptor.getColumnName());
            setSql.append("=#{");
            setSql.append(currentModelPropertyDescriptor.getFieldName());
            setSql.append('}');
            comma = ",";
        }

        // The version column is set to its current value plus one, and the WHERE clause below also
        // matches on that same current value, giving optimistic locking: a row changed by someone
        // else since it was read no longer matches, so the update returns 0. The comma is added
        // only after a column, so the version alone is a valid SET clause.
        if (record.obtainSettedFields().size() > 0
                && versionPropertyDescriptor != null) {
            setSql.append(comma);
            setSql.append(versionPropertyDescriptor.getColumnName());
            setSql.append("=(#{");
            setSql.append(versionPropertyDescriptor.getFieldName());
            setSql.append("}+1)");
        }

        // The extension runs after the version column and mutates setSql in place; its return
        // value is ignored. Because setSql has no trailing comma, any text it appends must begin
        // with its own separator.
        if (record.obtainSettedFields().size() > 0) {
            updateSqlProvider.appendSetql(setSql, record);
        }

        SqlBuilder.SET(setSql.toString());

        // WHERE always matches on the primary key, and also on the version when the entity has
        // one.
        StringBuffer whereSql = new StringBuffer();
        // 主键
        whereSql.append(primaryKeyPropertyDescriptor.getColumnName());
        whereSql.append("=#{");
        whereSql.append(primaryKeyPropertyDescriptor.getFieldName());
        whereSql.append("}");
        // 版本
        if (versionPropertyDescriptor != null) {
            whereSql.append(" and ");
            whereSql.append(versionPropertyDescriptor.getColumnName());
            whereSql.append("=#{");
            whereSql.append(versionPropertyDescriptor.getFieldName());
            whereSql.append("}");
        }

        SqlBuilder.WHERE(whereSql.toString());
        return SqlBuilder.SQL();
    }

    /**
     * <strong>updateNotEmptyByPrimaryKey @param record @return String</strong>
     * 根据主键更新实体Field值不为null或""的sql
     * 
     * @param record 将要更新的实体
     * @return 更新sql
     */
    public <Entity extends BaseEntity> String updateNotEmptyByPrimaryKey(
            Entity record) {
        // Same setup as updateByPrimaryKeySelective; only the column filter below differs.
        List<EntityPropertyDescriptor> entityPropertyDescriptors = EntityUtil
                .getEntityPropertyDescriptor(record.getClass());

        EntityPropertyDescriptor primaryKeyPropertyDescriptor = EntityUtil
                .getPropertyDescriptorByFieldName(record.getClass(),
                        EntityUtil.getPrimaryKeyFieldName(record.getClass()));
        EntityPropertyDescriptor versionPropertyDescriptor = EntityUtil
                .getPropertyDescriptorByFieldName(
                        record.getClass(),
                        EntityUtil.getVersionFieldName(record.getClass()));

        SqlBuilder.BEGIN();
        SqlBuilder.UPDATE(EntityUtil.getTableName(record.getClass()));
        StringBuffer setSql = new StringBuffer();
        String comma = "";
        for (Iterator<EntityPropertyDescriptor> iterator = entityPropertyDescriptors
                .iterator(); iterator.hasNext();) {
            EntityPropertyDescriptor currentModelPropertyDescriptor = iterator
                    .next();
            if (currentModelPropertyDescriptor.getFieldName() == null
                    || // 忽略不存在的字段
                    currentModelPropertyDescriptor.getFieldName().equals(
                            primaryKeyPropertyDescriptor.getFieldName()) || // 忽略主键
                    (versionPropertyDescriptor != null && // 忽略版本字段
                    currentModelPropertyDescriptor
                            .getFieldName()
                            .equals(versionPropertyDescriptor.getFieldName()))) {
                continue;
            }

            // The value is read reflectively for every remaining field; settedFields plays no part
            // in choosing columns here.
            Serializable currentModelPropertyValue = EntityUtil
                    .getFieldValueByFieldName(record,
                            currentModelPropertyDescriptor.getFieldName());
            // A field is written only when it has a column and its value is non-null with a
            // non-empty toString(). For example, name="" is skipped, while count=0 is written
            // because "0" has length 1.
            if (!(currentModelPropertyDescriptor.getColumnName() == null || // 忽略没有对应列的字段
                    (currentModelPropertyValue == null || currentModelPropertyValue
                            .toString().length() <= 0))) { // 当更新字段不为空或null时

                setSql.append(comma);
                setSql.append(currentModelPropertyDescriptor.getColumnName());
                setSql.append("=#{");
                setSql.append(currentModelPropertyDescriptor.getFieldName());
                setSql.append('}');
                comma = ",";
            }
        }

        // The version increment still depends on settedFields being non-empty, not on any column
        // having been chosen. A record with values but empty settedFields gets no increment, yet
        // its WHERE still matches on the version.
        if (record.obtainSettedFields().size() > 0
                && versionPropertyDescriptor != null) {
            setSql.append(comma);
            setSql.append(versionPropertyDescriptor.getColumnName());
            setSql.append("=(#{");
            setSql.append(versionPropertyDescriptor.getFieldName());
            setSql.append("}+1)");
        }

        // The extension is likewise called only when settedFields is non-empty.
        if (record.obtainSettedFields().size() > 0) {
            updateSqlProvider.appendSetql(setSql, record);
        }

        SqlBuilder.SET(setSql.toString());

        StringBuffer whereSql = new StringBuffer();
        // 主键
        whereSql.append(primaryKeyPropertyDescriptor.getColumnName());
        whereSql.append("=#{");
        whereSql.append(primaryKeyPropertyDescriptor.getFieldName());
        whereSql.append("}");
        // 版本
        if (versionPropertyDescriptor != null) {
            whereSql.append(" and ");
            whereSql.append(versionPropertyDescriptor.getColumnName());
            whereSql.append("=#{");
            whereSql.append(versionPropertyDescriptor.getFieldName());
            whereSql.append("}");
        }

        SqlBuilder.WHERE(whereSql.toString());
        return SqlBuilder.SQL();
    }

    /**
     * <strong>updateNotNullByPrimaryKey @param record @return String</strong> 根据主键更新实体Field值不为null的sql
     * 
     * @param record 将要更新的实体
     * @return 更新sql
     */
    public <Entity extends BaseEntity> String updateNotNullByPrimaryKey(
            Entity record) {
        // Same setup as updateNotEmptyByPrimaryKey; only null values are filtered out.
        List<EntityPropertyDescriptor> entityPropertyDescriptors = EntityUtil
                .getEntityPropertyDescriptor(record.getClass());

        EntityPropertyDescriptor primaryKeyPropertyDescriptor = EntityUtil
                .getPropertyDescriptorByFieldName(record.getClass(),
                        EntityUtil.getPrimaryKeyFieldName(record.getClass()));
        EntityPropertyDescriptor versionPropertyDescriptor = EntityUtil
                .getPropertyDescriptorByFieldName(
                        record.getClass(),
                        EntityUtil.getVersionFieldName(record.getClass()));

        SqlBuilder.BEGIN();
        SqlBuilder.UPDATE(EntityUtil.getTableName(record.getClass()));
        StringBuffer setSql = new StringBuffer();
        String comma = "";
        for (Iterator<EntityPropertyDescriptor> iterator = entityPropertyDescriptors
                .iterator(); iterator.hasNext();) {
            EntityPropertyDescriptor currentModelPropertyDescriptor = iterator
                    .next();
            if (currentModelPropertyDescriptor.getFieldName() == null
                    || // 忽略不存在的字段
                    currentModelPropertyDescriptor.getFieldName().equals(
                            primaryKeyPropertyDescriptor.getFieldName()) || // 忽略主键
                    (versionPropertyDescriptor != null && // 忽略版本字段
                    currentModelPropertyDescriptor
                            .getFieldName()
                            .equals(versionPropertyDescriptor.getFieldName()))) {
                continue;
            }

            Serializable currentModelPropertyValue = EntityUtil
                    .getFieldValueByFieldName(record,
                            currentModelPropertyDescriptor.getFieldName());
            // Only null values are skipped, so a property holding "" is written and can set a
            // column to an empty string.
            if (!(currentModelPropertyDescriptor.getColumnName() == null || // 忽略没有对应列的字段
                    (currentModelPropertyValue == null))) { // 当更新字段不为null时

                setSql.append(comma);
                setSql.append(currentModelPropertyDescriptor.getColumnName());
                setSql.append("=#{");
                setSql.append(currentModelPropertyDescriptor.getFieldName());
                setSql.append('}');

                comma = ",";
            }
        }

        // As in the other update methods, the increment is gated on settedFields and not on the
        // columns collected above.
        if (record.obtainSettedFields().size() > 0
                && versionPropertyDescriptor != null) {
            setSql.append(comma);
            setSql.append(versionPropertyDescriptor.getColumnName());
            setSql.append("=(#{");
            setSql.append(versionPropertyDescriptor.getFieldName());
            setSql.append("}+1)");
        }

        if (record.obtainSettedFields().size() > 0) {
            updateSqlProvider.appendSetql(setSql, record);
        }

        SqlBuilder.SET(setSql.toString());

        StringBuffer whereSql = new StringBuffer();
        // 主键
        whereSql.append(primaryKeyPropertyDescriptor.getColumnName());
        whereSql.append("=#{");
        whereSql.append(primaryKeyPropertyDescriptor.getFieldName());
        whereSql.append("}");
        // 版本
        if (versionPropertyDescriptor != null) {
            whereSql.append(" and ");
            whereSql.append(versionPropertyDescriptor.getColumnName());
            whereSql.append("=#{");
            whereSql.append(versionPropertyDescriptor.getFieldName());
            whereSql.append("}");
        }

        // WHERE uses the primary key plus the version, identical to the other two update methods.
        SqlBuilder.WHERE(whereSql.toString());
        return SqlBuilder.SQL();
    }

    /**
     * <strong>insertSelective 插入指定的实体不为null的属性 @param entity @return String</strong>
     * 
     * @param entity 将要插入的实体
     * @return 插入sql
     */
    public <Entity extends BaseEntity> String insertSelective(Entity entity) {
        // Resets the builder; INSERT_INTO names the entity's table.
        SqlBuilder.BEGIN();
        SqlBuilder.INSERT_INTO(EntityUtil.getTableName(entity.getClass()));
        StringBuffer nameSqlSB = new StringBuffer();
        StringBuffer valueSqlSB = new StringBuffer();
        String comma = "";

        // A null version is removed from settedFields before the size check at the extension call.
        // So an entity whose only setted field is a null version does not invoke
        // insertSqlProvider.
        if (EntityUtil.getVersionValue(entity) == null) {
            entity.obtainSettedFields().remove(
                    EntityUtil.getVersionFieldName(entity.getClass()));
        }

        List<EntityPropertyDescriptor> entityPropertyDescriptors = EntityUtil
                .getEntityPropertyDescriptor(entity.getClass());
        // Column selection is by value, not by settedFields, so the primary key and the version
        // are inserted whenever they are non-null.
        for (EntityPropertyDescriptor entityPropertyDescriptor : entityPropertyDescriptors) {
            String fieldName = entityPropertyDescriptor.getFieldName();
            Serializable fieldValue = EntityUtil.getFieldValueByFieldName(
                    entity, fieldName);
            String columnName = entityPropertyDescriptor.getColumnName();
            // Skips properties with an empty field or column name, as judged by
            // StringUtils.isEmpty, and properties holding null; this lets the database apply its
            // defaults for null fields.
            if (StringUtils.isEmpty(fieldName)
                    || StringUtils.isEmpty(columnName) || fieldValue == null) { // 忽略不存在的字段和null值
                continue;
            }
            nameSqlSB.append(comma);
            valueSqlSB.append(comma);
            nameSqlSB.append(columnName);
            valueSqlSB.append("#{");
            valueSqlSB.append(fieldName);
            valueSqlSB.append("}");
            comma = ",";
        }

        // The extension receives both buffers and has to append names and values in matching
        // order, each with its own leading comma when a list is non-empty.
        if (entity.obtainSettedFields().size() > 0) {
            insertSqlProvider.appendNameSqlAndValueSql(nameSqlSB, valueSqlSB,
                    entity);
        }
        // For columns a,b this yields INSERT INTO t (a,b) VALUES (#{a},#{b}), with each
        // placeholder bound from the entity's field of the same name.
        SqlBuilder.VALUES(nameSqlSB.toString(), valueSqlSB.toString());
        return SqlBuilder.SQL();
    }

}
