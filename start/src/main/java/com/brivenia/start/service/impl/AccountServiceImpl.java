/*
 * Exports the account service through Dubbo's @Service and takes every operation from
 * BaseServiceImpl unchanged.
 */
package com.brivenia.start.service.impl;

import com.alibaba.dubbo.config.annotation.Service;
import com.brivenia.framework.mybatis.service.impl.BaseServiceImpl;
import com.brivenia.start.service.AccountService;

@Service
public class AccountServiceImpl extends BaseServiceImpl implements AccountService {
}
