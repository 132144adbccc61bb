/*
 * Declares the generic MyBatis mapper that entity mappers share for count, select, insert, update
 * and delete. The primary-key select and delete, insertSelective and the three update-by-key
 * methods carry provider annotations, so MyBatis calls the same-named method on BaseMapperProvider
 * at run time to build their SQL text. The @Param names "entityClass" and "primaryKey" are the
 * keys that provider reads from its parameter map and binds in #{primaryKey}. selectByPrimaryKey
 * maps rows through a result map with the id "BaseResultMap", which the mapper's configuration has
 * to define. The count, condition-based select, delete and update methods carry no annotation
 * here, so MyBatis can only run them if a statement with the same id is declared elsewhere in its
 * configuration, such as a mapper XML.
 */
package com.brivenia.framework.mybatis.mapper;

import com.brivenia.framework.mybatis.entity.BaseEntity;
import com.brivenia.framework.mybatis.entity.condition.BaseEntityCondition;
import com.brivenia.framework.mybatis.provider.BaseMapperProvider;

import java.io.Serializable;
import java.util.List;

import org.apache.ibatis.annotations.DeleteProvider;
import org.apache.ibatis.annotations.InsertProvider;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.annotations.UpdateProvider;

/**
 * 
 * <strong>BaseMapper 将所有的通用方法写到这个类中</strong>
 * BaseMapper中包括了普遍的增删改查基础方法，若项目需要其它实现，请重写对应的方法即可
 * <p>
 * 在Condition条件限制（可以是增加、修改或者查询）时，Condition会辅助生成限制sql语句，若Condition为空，则会被忽略。 在Entity其他属性值为空时，默认不会生成对应字段的sql语句。
 * 例如，更新实体时，若某属性值为空或null将不会生成对应的更新的sql语句。若需要更新为null或空可以在Entity对象中通过settedFields指定
 * <br/>
 * <strong>BaseMapper主要增、删、改、查通用方法选择介绍：<br/>
 * 1、完整增删改查，请使用{@linkplain #selectByCondition(BaseEntityCondition condition)},{@linkplain #selectByConditionWithBLOBs(BaseEntityCondition condition)} ,{@linkplain #insertSelective(BaseEntity record)},{@linkplain #updateByCondition(BaseEntity record, BaseEntityCondition condition)},{@linkplain #updateByPrimaryKeySelective(BaseEntity)},{@linkplain #deleteByCondition(BaseEntityCondition condition)}
 * <br/>
 * 2、主键唯一情况下，请优先使用{@linkplain #selectByPrimaryKey(Class, Serializable)},{@linkplain #deleteByPrimaryKey(Class, Serializable)}</strong>
 * <p>
 * </p>
 *
 */
@SuppressWarnings("rawtypes")
public interface BaseMapper<T extends BaseEntity> {

    /**
     * 
     * <strong>选择符合指定条件的实体数量列表</strong> 选择符合指定条件的实体数量列表
     *
     * @param condition
     *            多个实体查询条件
     * @return 符合指定条件的实体数量
     */
    public <Condition extends BaseEntityCondition> long countByCondition(
            Condition condition);

    /**
     * The element type Entity is inferred from the caller's assignment, not from the condition, so
     * the cast to the caller's entity type is unchecked and only fails when an element is used.
     */
    public <Entity extends BaseEntity, Condition extends BaseEntityCondition> List<Entity> selectByCondition(
            Condition condition);

    /**
     * Takes the same condition type as selectByCondition and is resolved the same way, by a
     * statement with this method's id rather than a provider.
     */
    public <Entity extends BaseEntity, Condition extends BaseEntityCondition> List<Entity> selectByConditionWithBLOBs(
            Condition condition);

    /**
     * 
     * <strong>根据主键获取实体</strong> 根据指定entity的主键选择对应的实体
     *
     * @param entityClass
     *            选择实体的类型
     * @param primaryKey
     *            实体主键
     * @return 根据指定entity的主键选择对应的实体
     */
    @SelectProvider(type = BaseMapperProvider.class, method = "selectByPrimaryKey")
    @ResultMap("BaseResultMap")
    public <Entity extends BaseEntity> Entity selectByPrimaryKey(
            @Param(value = "entityClass") Class<Entity> entityClass,
            @Param(value = "primaryKey") Serializable primaryKey);

    /**
     * Returns the number of rows removed, as reported by the statement bound to this id.
     */
    public <Condition extends BaseEntityCondition> int deleteByCondition(
            Condition condition);

    /**
     * 
     * <strong>根据主键删除实体</strong> 根据主键删除对应的实体
     *
     * @param entityClass
     *            删除实体的类型
     * @param primaryKey
     *            实体主键
     * @return 被删除的实体数量
     */
    @DeleteProvider(type = BaseMapperProvider.class, method = "deleteByPrimaryKey")
    public <Entity extends BaseEntity> int deleteByPrimaryKey(
            @Param(value = "entityClass") Class<Entity> entityClass,
            @Param(value = "primaryKey") Serializable primaryKey);

    /**
     * 通用的插入实体方法
     * 
     * @param record
     *            将要插入的实体
     * 
     * @return 插入影响行数
     * 
     */
    @InsertProvider(type = BaseMapperProvider.class, method = "insertSelective")
    public <Entity extends BaseEntity> int insertSelective(Entity record);

    /**
     * Inside the bound statement the two arguments are reachable only under the names "record" and
     * "example", so a statement that refers to "condition" would not find the condition.
     */
    public <Entity extends BaseEntity, Condition extends BaseEntityCondition> int updateByCondition(
            @Param("record") Entity record,
            @Param("example") Condition condition);

    /**
     * 
     * <strong>根据主键更新实体，未在settedFields中指定的Field不会被更新</strong>
     * 通过在实体设置settedFields可以更改指定的非主键字段
     *
     * <p>
     * updateByPrimaryKey 通过主键更新指定的实体的属性，其中未在settedFields中指定的属性值不会被更新，请使用<code>com.brivenia.framework.mybatis.provider.impl.UpdateSqlProviderImpl</code>
     * 来处理在特殊情况下实体中需要额外更新的字段，其中
     * UpdateSqlProviderImpl是BaseMapperProvider中更新实体实现类，也是特殊的情况下处理更新实体字段的切入点
     * </p>
     * 实体类型对应的primaryKey属性默认为主键
     *
     * @param record
     *            将要更改的对象
     * @return 被更改记录的条数
     */
    @UpdateProvider(type = BaseMapperProvider.class, method = "updateByPrimaryKeySelective")
    public <Entity extends BaseEntity> int updateByPrimaryKeySelective(
            Entity record);

    /**
     * 
     * <strong>根据主键更新实体'null,""'Field不会被更新</strong>
     * <p>
     * updateNotEmptyByPrimaryKey 通过主键更新指定的实体的属性，其中null和""属性值不会被更新，请使用<code>com.brivenia.framework.mybatis.provider.impl.UpdateSqlProviderImpl</code>
     * 来处理在特殊情况下实体中需要额外更新的字段，其中
     * UpdateSqlProviderImpl是BaseMapperProvider中更新实体实现类，也是特殊的情况下处理更新实体字段的切入点
     * </p>
     * 实体类型对应的primaryKey属性默认为主键
     *
     * @param record
     *            将要更改的对象
     * @return 被更改记录的条数
     */
    @UpdateProvider(type = BaseMapperProvider.class, method = "updateNotEmptyByPrimaryKey")
    public <Entity extends BaseEntity> int updateNotEmptyByPrimaryKey(
            Entity record);

    /**
     * 根据主键更新实体，其中null属性值不会被更新，请使用<code>com.brivenia.framework.mybatis.provider.impl.UpdateSqlProviderImpl</code>
     * 来处理在特殊情况下实体中需要额外更新的字段，其中
     * UpdateSqlProviderImpl是BaseMapperProvider中更新实体实现类，也是特殊的情况下处理更新实体字段的切入点
     * 
     * @param record
     *            将要更改的对象
     * @return 被更改记录的条数
     */
    @UpdateProvider(type = BaseMapperProvider.class, method = "updateNotNullByPrimaryKey")
    public <Entity extends BaseEntity> int updateNotNullByPrimaryKey(
            Entity record);

}
