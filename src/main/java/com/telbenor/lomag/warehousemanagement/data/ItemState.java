/*
 * Holds one entry of an item's history as a plain mutable value: a dated document number with a
 * stock level and a price, each with a matching difference field, plus an integer document type.
 * The constructor fills every field, and each getter and setter reads or writes exactly one field
 * with no checks.
 */
package com.telbenor.lomag.warehousemanagement.data;

import java.util.Date;

public class ItemState {

	private Date date;
	private String docNr;
	private double stock;
	private double stockDiff;
	private double price;
	private double priceDiff;
	/**
	 * Kept as a raw int; nothing here checks it against a set of known types.
	 */
	private int docTyp;
	
	public ItemState(Date date, String docNr, double stock, double stockDiff,
			double price, double priceDiff, int docTyp) {
		this.date = date;
		this.docNr = docNr;
		this.stock = stock;
		this.stockDiff = stockDiff;
		this.price = price;
		this.priceDiff = priceDiff;
		this.docTyp  = docTyp;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getDocNr() {
		return docNr;
	}

	public void setDocNr(String docNr) {
		this.docNr = docNr;
	}

	public double getStock() {
		return stock;
	}

	public void setStock(double stock) {
		this.stock = stock;
	}

	public double getStockDiff() {
		return stockDiff;
	}

	public void setStockDiff(double stockDiff) {
		this.stockDiff = stockDiff;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public double getPriceDiff() {
		return priceDiff;
	}

	public void setPriceDiff(double priceDiff) {
		this.priceDiff = priceDiff;
	}

	public int getDocTyp() {
		return docTyp;
	}

	public void setDocTyp(int docTyp) {
		this.docTyp = docTyp;
	}
	
}
