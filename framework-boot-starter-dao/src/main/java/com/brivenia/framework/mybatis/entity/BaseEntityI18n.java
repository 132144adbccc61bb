package com.brivenia.framework.mybatis.entity;

/**
 * 
 * <strong>BaseEntityI18n is entity's I18nKey mark</strong> BaseEntityI18n是实体中的国际化key标识，其实现是在实体（entity）中生成的
 * <p>
 * 该抽象类的实现类位于具体的实体中，例如：在具体的数据实体Sample_Order中将生成Sample_OrderI18n，Sample_OrderI18n就是实
 * 体的国际化key标识的实现
 * </p>
 *
 */
public abstract class BaseEntityI18n {

    /**
     * 
     * <strong>get I18nKey</strong>根据指定的字段名获取对应的国际化key标识，由具体实体中的实现类提供
     * 
     * @param fieldName
     *            字段名
     * @return 国际化key标识
     */
    public abstract String getKeyByFieldName(String fieldName);

}
