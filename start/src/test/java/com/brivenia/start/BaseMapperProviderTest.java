/*
 * Checks the SQL text that BaseMapperProvider builds for Account and for a test-only Device
 * entity, after oneLine collapses the whitespace. The update cases show how each variant picks its
 * SET columns, raises the version and matches the old one. The insert cases show the version
 * starting at 1 unless it was set. The key cases cover select and delete by key, and the failure
 * for a class without @Id.
 */
package com.brivenia.start;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.brivenia.framework.mybatis.entity.BaseEntity;
import com.brivenia.framework.mybatis.provider.BaseMapperProvider;
import com.brivenia.start.entity.Account;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Version;

import org.junit.jupiter.api.Test;

/**
 * The SQL that BaseMapperProvider builds for the key-based statements.
 */
class BaseMapperProviderTest {

	private final BaseMapperProvider provider = new BaseMapperProvider();

	/**
	 * id and version are always set, so both are in settedFields. name is set even when null;
	 * password is set only when it is non-null. Example: stored(null, null) marks id, version and
	 * name.
	 */
	private static Account stored(String name, String password) {
		Account account = new Account();
		account.setId("k");
		account.setVersion(3);
		account.setName(name);
		if (password != null) {
			account.setPassword(password);
		}
		return account;
	}

	private static String oneLine(String sql) {
		// Turns each run of whitespace, newlines included, into one space, so the expected strings
		// do not depend on how the provider breaks its lines.
		return sql.replaceAll("\\s+", " ");
	}

	@Test
	void updateVariantsChooseTheirColumnsAndRaiseAndMatchTheVersion() {
		String where = " WHERE (id=#{id} and version=#{version})";
		// selective: the fields that were set, whatever their value
		assertThat(oneLine(provider.updateByPrimaryKeySelective(stored(null, null))))
				.isEqualTo("UPDATE account SET name=#{name},version=(#{version}+1)" + where);
		// not empty: neither null nor "" values
		assertThat(oneLine(provider.updateNotEmptyByPrimaryKey(stored("n", ""))))
				.isEqualTo("UPDATE account SET name=#{name},version=(#{version}+1)" + where);
		// not null: "" is written, null is not
		assertThat(oneLine(provider.updateNotNullByPrimaryKey(stored(null, ""))))
				.isEqualTo("UPDATE account SET password=#{password},version=(#{version}+1)" + where);
	}

	@Test
	void insertWritesTheNonNullColumnsAndAFirstVersion() {
		Account account = new Account();
		account.setId("k");
		account.setName("n");
		// version was never set and is null, so it is written as the literal 1 rather than bound
		// as a parameter.
		assertThat(oneLine(provider.insertSelective(account))).isEqualTo("INSERT INTO account (id,name,version) VALUES (#{id},#{name},1)");

		account.setVersion(7);
		// Once set, the version is bound like any other column.
		assertThat(oneLine(provider.insertSelective(account))).isEqualTo("INSERT INTO account (id,name,version) VALUES (#{id},#{name},#{version})");

		// another column whose name holds the version column's
		Device device = new Device();
		// Assigned directly, bypassing addSettedField, yet still inserted, because insertSelective
		// goes by non-null values.
		device.osVersion = "17";
		device.setId("k");
		assertThat(oneLine(provider.insertSelective(device)))
				.isEqualTo("INSERT INTO review_device (id,os_version,version) VALUES (#{id},#{osVersion},1)");
	}

	/**
	 * Test-only entity whose os_version column name contains "version". Only setId records a set
	 * field.
	 */
	@Table(name = "review_device")
	static class Device extends BaseEntity {
		private static final long serialVersionUID = 1L;

		@Id
		@Column(name = "id")
		private String id;

		@Column(name = "os_version")
		private String osVersion;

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
			addSettedField("id");
		}
	}

	@Test
	void keyStatementsMatchTheKeyColumn() {
		java.util.Map<String, Object> param = new java.util.HashMap<String, Object>();
		param.put("entityClass", Account.class);
		// The map carries only the entity class; the key value itself is bound later under the
		// name primaryKey.
		assertThat(oneLine(provider.selectByPrimaryKey(param))).isEqualTo("SELECT * FROM account WHERE (id=#{primaryKey,jdbcType=VARCHAR})");
		assertThat(oneLine(provider.deleteByPrimaryKey(param))).isEqualTo("DELETE FROM account WHERE (id=#{primaryKey,jdbcType=VARCHAR})");
		// a class without a key column builds no statement over the whole table
		param.put("entityClass", BaseEntity.class);
		// BaseEntity has no fields below itself, so the key lookup finds no @Id and throws.
		assertThatThrownBy(() -> provider.selectByPrimaryKey(param)).hasMessageContaining("no @Id field");
		assertThatThrownBy(() -> provider.deleteByPrimaryKey(param)).hasMessageContaining("no @Id field");
	}
}
