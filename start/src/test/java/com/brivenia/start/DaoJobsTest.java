/*
 * Exercises the MyBatisDao against the running application's database, using one Account table
 * that is emptied before each test so that every count and version below starts from zero. Small
 * builders make unsaved accounts and name conditions. Each test walks one family of calls:
 * inserts, selects and paging, versioned updates, deletes and row-state saves, statement-id and
 * dynamic SQL, batched statements, and error translation. After each step it checks row counts,
 * returned keys and the version column, while row and params build the maps that the dynamic-SQL
 * calls bind by name.
 */
package com.brivenia.start;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.brivenia.framework.exception.ExceptionMessageTranslate;
import com.brivenia.framework.mybatis.dao.MyBatisDao;
import com.brivenia.framework.mybatis.dao.pojo.Page;
import com.brivenia.framework.mybatis.entity.BaseEntity.RowStateEnum;
import com.brivenia.start.entity.Account;
import com.brivenia.start.entity.AccountCondition;
import com.brivenia.start.service.AccountService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.OptimisticLockException;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.SpringBootTest.WebEnvironment;

/**
 * The DAO jobs through the started application on PostgreSQL.
 */
@SpringBootTest(webEnvironment = WebEnvironment.NONE)
class DaoJobsTest {

	/**
	 * Prefix for statement ids in the Account mapper; a statement name such as selectByCondition
	 * is appended to it.
	 */
	private static final String ACCOUNT_MAPPER = "com.brivenia.start.entity.AccountMapper.";
	/**
	 * Statement id used with insertBySql; its parameter map carries the SQL text under
	 * "dynamicSql", as row builds it.
	 */
	private static final String DYNAMIC_INSERT = "com.brivenia.framework.FrameworkMapper.DynamicInsertSql";

	@Autowired
	private MyBatisDao dao;

	@Autowired
	private AccountService accountService;

	@BeforeEach
	void clean() {
		// An empty condition matches every row, so each test starts on an empty table and totals
		// such as 11 or 5 hold.
		dao.deleteByCondition(new AccountCondition());
	}

	/**
	 * Builds an unsaved account with no key and no version, so the dao decides both on insert.
	 */
	static Account account(String name) {
		Account account = new Account();
		account.setName(name);
		account.setPassword("secret");
		return account;
	}

	/**
	 * Condition on one name; with every other field unset it filters only by name.
	 */
	static AccountCondition byName(String name) {
		AccountCondition condition = new AccountCondition();
		condition.setName(name);
		return condition;
	}

	@Test
	void serviceImplGetsTheDaoAndDelegates() {
		// The service is wired to this same dao bean, so its insert is visible to the dao's
		// select.
		assertThat(accountService.getMyBatisDao()).isSameAs(dao);
		Account account = account("svc");
		assertThat(accountService.insert(account)).isEqualTo(1);
		assertThat(dao.<Account>selectByPrimaryKey(Account.class, account.getId()).getName()).isEqualTo("svc");
	}

	@Test
	void insertsGenerateMissingKeysAndKeepGivenOnes() {
		Account generated = account("a");
		assertThat(dao.insert(generated)).isEqualTo(1);
		// A missing key is generated and written back onto the entity, 32 characters long.
		assertThat(generated.getId()).hasSize(32);

		Account given = account("b");
		given.setId("given-key");
		// A key already set is kept and returned as it was.
		assertThat(dao.<Account, String>insertWithPrimaryKey(given)).isEqualTo("given-key");
		Account queried = dao.insertWithQuery(account("c"));
		// insertWithQuery returns the row as read back, with the initial version 1.
		assertThat(queried.getVersion()).isEqualTo(1);

		assertThat(dao.insert(Arrays.asList(account("d"), account("e")))).isEqualTo(2);
		assertThat(dao.insertWithPrimaryKeys(Arrays.asList(account("f")))).hasSize(1);
		assertThat(dao.insertWithQuery(Arrays.asList(account("g"), account("h")))).extracting(Account::getName).containsExactly("g", "h");

		assertThat(dao.insertList(Arrays.asList(account("i"), account("j")))).isEqualTo(2);
		List<Serializable> keys = dao.insertListWithPrimaryKeys(Arrays.asList(account("k")));
		assertThat(dao.<Account>selectByPrimaryKey(Account.class, keys.get(0)).getVersion()).isEqualTo(1);
		// Eleven rows, one insert each: a, b and c, d and e, f, g and h, i and j, and k.
		assertThat(dao.countByCondition(new AccountCondition())).isEqualTo(11);
	}

	@Test
	void selectsByKeyConditionAndPage() {
		for (String name : new String[] {"p1", "p2", "p3", "p4", "p5"}) {
			dao.insert(account(name));
		}
		Account p2 = dao.selectOneByCondition(byName("p2"));
		assertThat(dao.selectByPrimaryKey(p2).getName()).isEqualTo("p2");
		assertThat(dao.<Account, AccountCondition>selectOneByConditionWithBLOBs(byName("p3")).getName()).isEqualTo("p3");
		// The cast picks the Object overload of assertThat for the generic result; no row is named
		// "none", so null comes back.
		assertThat((Object) dao.selectOneByCondition(byName("none"))).isNull();
		assertThat(dao.selectByCondition(new AccountCondition())).hasSize(5);
		assertThat(dao.selectByConditionWithBLOBs(new AccountCondition())).hasSize(5);
		assertThat(dao.countByCondition(byName("p1"))).isEqualTo(1);

		AccountCondition paged = new AccountCondition();
		// With both arguments 2 the second page of two rows is asked for: rows three and four of
		// five, p3 and p4, while the total still counts all five.
		paged.setPage(new Page(2, 2));
		Page page = dao.selectPageByCondition(paged);
		assertThat(page.getTotalRecord()).isEqualTo(5);
		assertThat(page.getRecords()).extracting("name").containsExactly("p3", "p4");
	}

	@Test
	void updatesRaiseTheVersionAndRejectStaleOnes() {
		Account stored = dao.insertWithQuery(account("u"));
		stored.setName("u2");
		// Insert gives version 1, and every successful update below adds one, as traced in the
		// comments that follow.
		Account updated = dao.updateWithQuery(stored);
		assertThat(updated.getName()).isEqualTo("u2");
		assertThat(updated.getVersion()).isEqualTo(2);
		assertThat(dao.updateNotEmptyWithQuery(updated).getVersion()).isEqualTo(3);
		assertThat(dao.<Account, String>updateNotNullWithPrimaryKey(dao.selectByPrimaryKey(updated))).isEqualTo(updated.getId());

		// By now the row is at version 4 (the insert, then three updates); stored carries an older
		// version, so its update is rejected with an OptimisticLockException.
		assertThatThrownBy(() -> dao.update(stored)).isInstanceOf(OptimisticLockException.class);

		Account current = dao.selectByPrimaryKey(stored);
		assertThat(current.getVersion()).isEqualTo(4);
		// From version 4, each of these six single-row updates re-reads the row first and adds
		// one: 5, 6, 7, 8, 9, and 10 on the last.
		assertThat(dao.update(current)).isEqualTo(1);
		assertThat(dao.updateNotEmpty(dao.selectByPrimaryKey(current))).isEqualTo(1);
		assertThat(dao.updateNotNull(dao.selectByPrimaryKey(current))).isEqualTo(1);
		assertThat(dao.<Account, String>updateWithPrimaryKey(dao.selectByPrimaryKey(current))).isEqualTo(current.getId());
		assertThat(dao.<Account, String>updateNotEmptyWithPrimaryKey(dao.selectByPrimaryKey(current))).isEqualTo(current.getId());
		assertThat(dao.updateNotNullWithQuery(dao.selectByPrimaryKey(current)).getVersion()).isEqualTo(10);

		// The list forms do the same with the one row: nine more updates take it from 10 to 19.
		// Each re-selects, because reusing all after its first update would carry a stale version.
		List<Account> all = dao.selectByCondition(new AccountCondition());
		assertThat(dao.update(all)).isEqualTo(1);
		assertThat(dao.updateNotEmpty(dao.selectByCondition(new AccountCondition()))).isEqualTo(1);
		assertThat(dao.updateNotNull(dao.selectByCondition(new AccountCondition()))).isEqualTo(1);
		assertThat(dao.updateWithPrimaryKeys(dao.selectByCondition(new AccountCondition()))).containsExactly(current.getId());
		assertThat(dao.updateNotEmptyWithPrimaryKeys(dao.selectByCondition(new AccountCondition()))).hasSize(1);
		assertThat(dao.updateNotNullWithPrimaryKeys(dao.selectByCondition(new AccountCondition()))).hasSize(1);
		assertThat(dao.updateWithQuery(dao.<Account, AccountCondition>selectByCondition(new AccountCondition()))).hasSize(1);
		assertThat(dao.updateNotEmptyWithQuery(dao.<Account, AccountCondition>selectByCondition(new AccountCondition()))).hasSize(1);
		assertThat(dao.updateNotNullWithQuery(dao.<Account, AccountCondition>selectByCondition(new AccountCondition())).get(0).getVersion()).isEqualTo(19);

		// An update by condition also raises the version, from 19 to 20; the name is still u2 from
		// the first update.
		assertThat(dao.updateByCondition(account("renamed"), byName("u2"))).isEqualTo(1);
		assertThat(dao.<Account>selectByPrimaryKey(current).getVersion()).isEqualTo(20);
	}

	@Test
	void deletesAndSavesByRowState() {
		Account a = dao.insertWithQuery(account("a"));
		Account b = dao.insertWithQuery(account("b"));
		Account c = dao.insertWithQuery(account("c"));
		dao.insertWithQuery(account("d"));
		dao.insertWithQuery(account("e"));
		// Five rows, each removed by a different delete: one entity, a list of two, a condition
		// and a key.
		assertThat(dao.delete(a)).isEqualTo(1);
		assertThat(dao.delete(Arrays.asList(b, c))).isEqualTo(2);
		assertThat(dao.deleteByCondition(byName("d"))).isEqualTo(1);
		assertThat(dao.deleteByPrimaryKey(Account.class, dao.<Account, AccountCondition>selectOneByCondition(byName("e")).getId())).isEqualTo(1);

		// no key: insert with a new key
		Account created = dao.saveWithQuery(account("s1"));
		assertThat(created.getId()).isNotNull();
		// key and ADDED: insert with that key
		Account added = account("s2");
		added.setId("added-key");
		added.setRowState(RowStateEnum.ADDED.getValue());
		assertThat(dao.save(added)).isEqualTo(1);
		// MODIFIED, and any other state: update
		created.setName("s1-modified");
		created.setRowState(RowStateEnum.MODIFIED.getValue());
		assertThat(dao.saveWithQuery(created).getVersion()).isEqualTo(2);
		Account other = dao.selectByPrimaryKey(created);
		// Zero is neither ADDED, MODIFIED nor DELETED, so this row is updated.
		other.setRowState(0);
		// DELETED: delete, which reports no key
		Account deleted = dao.selectByPrimaryKey(Account.class, "added-key");
		deleted.setRowState(RowStateEnum.DELETED.getValue());
		// The list result holds only the updated row, now at version 3; the deleted one adds
		// nothing to it.
		assertThat(dao.saveWithQuery(Arrays.asList(other, deleted))).extracting(Account::getVersion).containsExactly(3);
		// An empty list saves nothing and returns zero.
		assertThat(dao.save(new ArrayList<Account>())).isZero();
		// a key and no row state: update
		Account read = dao.selectByPrimaryKey(Account.class, created.getId());
		read.setName("s1-saved");
		assertThat(dao.save(read)).isEqualTo(1);
		// Only s1 remains: added-key was deleted, and all earlier rows were removed at the start
		// of this test.
		assertThat(dao.selectByCondition(new AccountCondition())).extracting("name").containsExactly("s1-saved");
		// Entities without a key or row state are inserted, one row each.
		assertThat(dao.save(Arrays.asList(account("s3"), account("s4")))).isEqualTo(2);
	}

	@Test
	void statementIdAndDynamicSqlCalls() {
		dao.insert(account("x"));
		// Without parameters the mapper's condition statement returns every row, here the single
		// x.
		assertThat(dao.<Account>selectListBySql(ACCOUNT_MAPPER + "selectByCondition")).hasSize(1);
		Map<String, Object> byName = new HashMap<String, Object>();
		byName.put("name", "x");
		assertThat(dao.<Account>selectOneBySql(ACCOUNT_MAPPER + "selectByCondition", byName).getName()).isEqualTo("x");
		// The count statement yields one Long row, 1.
		assertThat(dao.<Long>selectListBySql(ACCOUNT_MAPPER + "countByCondition", byName)).containsExactly(1L);
		assertThat(dao.<Object>selectOneBySql(ACCOUNT_MAPPER + "countByCondition")).isEqualTo(1L);
		// The map is keyed by each row's name column.
		assertThat(dao.<String, Account>selectMapBySql(ACCOUNT_MAPPER + "selectByCondition", "name")).containsOnlyKeys("x");
		assertThat(dao.<String, Account>selectMapBySql(ACCOUNT_MAPPER + "selectByCondition", byName, "name")).containsOnlyKeys("x");

		// Each row map binds id and name into the SQL carried with it: k1 and k2 get name y, and
		// k3 gets z.
		assertThat(dao.insertBySql(DYNAMIC_INSERT, row("insert into account (id, name) values (#{id}, #{name})", "k1", "y"))).isEqualTo(1);
		List<Map<String, Object>> rows = Arrays.asList(row("insert into account (id, name) values (#{id}, #{name})", "k2", "y"),
				row("insert into account (id, name) values (#{id}, #{name})", "k3", "z"));
		assertThat(dao.insertBySql(DYNAMIC_INSERT, rows)).isEqualTo(2);
		// k3 is renamed and then deleted, leaving k1, k2 and x.
		assertThat(dao.updateBySql("com.brivenia.framework.FrameworkMapper.DynamicUpdateSql",
				Arrays.asList(row("update account set name = 'w' where id = #{id}", "k3", null)))).isEqualTo(1);
		assertThat(dao.deleteBySql("com.brivenia.framework.FrameworkMapper.DynamicDeleteSql",
				Arrays.asList(row("delete from account where id = #{id}", "k3", null)))).isEqualTo(1);

		// Dynamic SQL returns rows as column-to-value maps; only k1 and k2 have name y.
		assertThat(dao.<String, Object>selectListByDynamicSql("select id from account where name = 'y' order by id"))
				.extracting(m -> m.get("id")).containsExactly("k1", "k2");
		assertThat(dao.<String, Object>selectOneByDynamicSql("select count(*) as n from account where name = #{name}", params("name", "y")))
				.containsEntry("n", 2L);
		// Keyed by id: k1, k2 and the generated key of x.
		assertThat(dao.<String, Object>selectMapByDynamicSql("select id, name from account", "id")).containsOnlyKeys("k1", "k2", dao.<Account, AccountCondition>selectOneByCondition(byName("x")).getId());
		// k4 is inserted as v, renamed v2, then deleted by that name, one row each time.
		assertThat(dao.insertByDynamicSql("insert into account (id, name) values (#{id}, 'v')", Arrays.asList(params("id", "k4"))))
				.isEqualTo(1);
		assertThat(dao.updateByDynamicSql("update account set name = 'v2' where id = #{id}", Arrays.asList(params("id", "k4"))))
				.isEqualTo(1);
		assertThat(dao.deleteByDynamicSql("delete from account where name = #{name}", params("name", "v2"))).isEqualTo(1);
	}

	@Test
	void executeSqlsDispatchesOnTheStatementVerb() {
		// Five statements, with one parameter map per statement, each binding id to e1.
		List<String> sqls = Arrays.asList("insert into account (id, name) values (#{id}, 'e')",
				"UPDATE account\nset name = 'e2'\nwhere id = #{id}",
				"select * from account",
				" delete from account where id = #{id}",
				"delete from account where id = #{id}");
		List<Map<String, Object>> parameters = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < sqls.size(); i++) {
			parameters.add(params("id", "e1"));
		}
		// the select and the statement with leading white space are skipped
		assertThat(dao.executeSqls(sqls, parameters)).isEqualTo(3);
		assertThat(dao.countByCondition(new AccountCondition())).isZero();

		// The parameter count must equal the statement count: five against one fails, and null for
		// both fails with the same message.
		assertThatThrownBy(() -> dao.executeSqls(sqls, parameters.subList(0, 1)))
				.hasMessage("sqls size mismatch with parameters!");
		assertThatThrownBy(() -> dao.executeSqls(null, null)).hasMessage("sqls size mismatch with parameters!");
	}

	@Test
	void translatesADuplicateKeyFromPostgresql() {
		Account first = account("dup");
		dao.insert(first);
		Account second = account("dup2");
		// Reusing the first key makes PostgreSQL reject the insert on its unique constraint.
		second.setId(first.getId());
		Throwable duplicate = org.assertj.core.api.Assertions.catchThrowable(() -> dao.insert(second));
		// The translated text starts with the framework's fixed prefix and keeps PostgreSQL's own
		// message.
		assertThat(ExceptionMessageTranslate.translate(duplicate)).startsWith("重复操作，请返回刷新页面。<br /><br />")
				.contains("duplicate key value violates unique constraint");
	}

	/**
	 * Builds a row map for the dynamic statements: id, name (null allowed) and the SQL under
	 * dynamicSql.
	 */
	private static Map<String, Object> row(String sql, String id, String name) {
		Map<String, Object> row = params("id", id);
		row.put("name", name);
		row.put("dynamicSql", sql);
		return row;
	}

	/**
	 * Returns a mutable one-entry map, so row can add entries to it.
	 */
	private static Map<String, Object> params(String key, Object value) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(key, value);
		return params;
	}
}
