/*
 * BaseEntity finds this mapper from Account's class name plus "Mapper".
 */
package com.brivenia.start.entity;

import com.brivenia.framework.mybatis.mapper.BaseMapper;

public interface AccountMapper extends BaseMapper<Account> {
}
