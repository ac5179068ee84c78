package com.telbenor.lomag.warehousemanagement.data;

import java.util.Date;

/**
 * A stored document: its number, remarks, date, id and type (1 inventory, 2 receipt, 3 release).
 */
public class Document {

	private String nr;
	private String remarks;
	private Date date;
	private long id;
	private int type;

	public Document(String nr, String remarks, Date date, long id, int type) {
		this.nr = nr;
		this.remarks = remarks;
		this.date = date;
		this.id = id;
		this.type = type;
	}

	public String getNr() {
		return nr;
	}

	public String getRemarks() {
		return remarks;
	}

	public Date getDate() {
		return date;
	}

	public long getId() {
		return id;
	}

	public int getType() {
		return type;
	}
}
