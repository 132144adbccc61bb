/*
 * Finds the Spring-managed mapper bean for an entity. Each entity reports its mapper interface
 * through obtainEntityMapperClass, and the bean name is derived from that interface's simple name,
 * then looked up through SpringContextUtil.
 */
package com.brivenia.framework.mybatis.mapper.utils;

import com.brivenia.framework.mybatis.entity.BaseEntity;
import com.brivenia.framework.mybatis.mapper.BaseMapper;
import com.brivenia.framework.spring.context.utils.SpringContextUtil;

import java.beans.Introspector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.ClassUtils;

/**
 * 
 * <strong>the util of mapper</strong><br/>
 */
public class MapperUtil {

    /**
     * Used only to log a failed entity instantiation.
     */
    protected static final Logger logger = LoggerFactory
            .getLogger(MapperUtil.class);

    /**
     * <strong>getMapperInstanceByEntity@param entity @return BaseMapper</strong> <br/>
     * 根据实体对象获取对应的mapper bean对象
     * 
     * @param entity 指定的实体
     * @return 对应的mapper实例
     */
    public static <Entity extends BaseEntity> BaseMapper getMapperInstanceByEntity(
            Entity entity) {
        // Calls an instance method on the entity, so entity must not be null.
        return getMapperInstanceByMapperClass(entity
                .obtainEntityMapperClass());
    }

    /**
     * <strong>getMapperInstanceByEntityClass @param entityClass @return BaseMapper</strong>
     * 获取指定实体class的对应mapper实例
     * 
     * @param entityClass 指定entity的class
     * @return 对应的mapper实例，实体无法实例化时返回null
     */
    public static <Entity extends BaseEntity> BaseMapper getMapperInstanceByEntityClass(
            Class<Entity> entityClass) {
        try {
            // A throwaway instance is created only to ask for its mapper class, so entityClass
            // needs an accessible no-argument constructor.
            return getMapperInstanceByMapperClass(entityClass
                    .newInstance().obtainEntityMapperClass());
        } catch (IllegalAccessException | InstantiationException e) {
            // Instantiation failure is logged and reported as null, unlike a missing bean, which
            // throws.
            logger.error(e.getMessage());
            return null;
        }
    }

    /**
     * <strong>getMapperInstanceByMapperClass @param mapperClass @return BaseMapper</strong>
     * 根据Mapper类名获取Spring中对应的bean
     * 
     * @param mapperClass mapper的class
     * @return Spring中的mapper实例
     */
    private static BaseMapper getMapperInstanceByMapperClass(
            Class<?> mapperClass) {

        String mapperName = ClassUtils.getShortName(mapperClass);
        // Follows JavaBeans naming: "OrderMapper" becomes "orderMapper", but "URLMapper" stays
        // unchanged because its first two letters are capitals.
        String mapperInstanceId = Introspector.decapitalize(mapperName);

        BaseMapper mapperInstance = (BaseMapper) SpringContextUtil
                .getBean(mapperInstanceId);
        // A null lookup result becomes an exception naming the bean id, so callers never receive a
        // null mapper from here.
        if (mapperInstance == null)
            throw new NullPointerException(mapperInstanceId
                    + " (mapper) spring instance is null!");
        return mapperInstance;
    }

}
