package com.brivenia.framework.mybatis.dao.pojo;

import java.io.Serializable;
import java.util.List;

/**
 * One page of a query: its number (from 1) and size, which a mapper's selectByCondition reads to
 * limit its rows, and the total and rows that selectPageByCondition fills in.
 */
public class Page implements Serializable {

	private static final long serialVersionUID = 1L;

	private int pageNo;

	private int pageSize;

	private long totalRecord;

	private List<?> records;

	/**
	 * No range check is made here. pageNo counts from 1. totalRecord stays 0 and records stays
	 * null until selectPageByCondition fills them.
	 */
	public Page(int pageNo, int pageSize) {
		this.pageNo = pageNo;
		this.pageSize = pageSize;
	}

	public int getPageNo() {
		return pageNo;
	}

	public int getPageSize() {
		return pageSize;
	}

	public long getTotalRecord() {
		return totalRecord;
	}

	public void setTotalRecord(long totalRecord) {
		this.totalRecord = totalRecord;
	}

	public List<?> getRecords() {
		return records;
	}

	public void setRecords(List<?> records) {
		this.records = records;
	}
}
