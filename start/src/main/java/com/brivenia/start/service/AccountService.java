/*
 * The account service interface; it adds nothing to BaseService.
 */
package com.brivenia.start.service;

import com.brivenia.framework.mybatis.service.BaseService;

public interface AccountService extends BaseService {
}
