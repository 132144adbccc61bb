/*
 * Passes Account.class to the base class, so its condition statements and any page set on it apply
 * to accounts; name starts as null.
 */
package com.brivenia.start.entity;

import com.brivenia.framework.mybatis.entity.condition.BaseEntityCondition;

/**
 * Accounts by name; no name means all accounts.
 */
public class AccountCondition extends BaseEntityCondition {

	private static final long serialVersionUID = 1L;

	private String name;

	public AccountCondition() {
		super(Account.class);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
