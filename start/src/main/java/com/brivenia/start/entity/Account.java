/*
 * Maps the account table: id is the key and version the optimistic-lock column. Each setter
 * records its field name, so a selective update writes only the fields that were set.
 */
package com.brivenia.start.entity;

import com.brivenia.framework.mybatis.entity.BaseEntity;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Version;

@Table(name = "account")
public class Account extends BaseEntity {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "id")
	private String id;

	@Column(name = "name")
	private String name;

	@Column(name = "password")
	private String password;

	@Version
	@Column(name = "version")
	private Integer version;

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setId(String id) {
		this.id = id;
		// Recorded even when the value is null, so setting a field to null still marks it for a
		// selective update.
		addSettedField("id");
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
		addSettedField("name");
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
		addSettedField("password");
	}

	public Integer getVersion() {
		return version;
	}

	public void setVersion(Integer version) {
		// Setting the version marks it as set, so insertSelective binds it instead of writing 1.
		this.version = version;
		addSettedField("version");
	}
}
