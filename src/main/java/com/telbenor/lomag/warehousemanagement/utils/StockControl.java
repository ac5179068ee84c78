package com.telbenor.lomag.warehousemanagement.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.telbenor.lomag.warehousemanagement.data.Database;
import com.telbenor.lomag.warehousemanagement.data.Item;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Compares warehouse stock at a date with the items used in a document, to find the stock items
 * the document leaves out.
 */
public class StockControl implements Parcelable {
	private ArrayList<Item> stock;
	//ArrayList zawierające wszystkie elementy nie które nie były wykorzystane w dokumencie, a znjadują się na magazynie
	private ArrayList<Item> itemsNotUsed;
	//HashMap z wykorzystanymi elementynmi
	private HashMap<String, Item> newElements;
	
	//zmienne do parcelable
	private static final String STOCK_TAG = "stock";
	private static final String ITEMS_NOT_USED = "it";
	private Context context;
	private long docId;

	
	/**
	 * Stock loads in the background and stays null until that finishes. countItemsNotUsed iterates
	 * it, so it must not run before then.
	 */
	public StockControl(Context context, String date, long docId){
		this.context = context;
		new DownloadStock().execute(date);
		newElements = new HashMap<String, Item>();
		this.docId = docId;
	}
	
	public StockControl(Context context, String date, long docId, ArrayList<Item> stock){
		this.context = context;
		this.stock = stock;
		newElements = new HashMap<String, Item>();
		this.docId = docId;
	}
	
	public StockControl(Context context, long docId, ArrayList<Item> stock, HashMap<String, Item> newEl){
		this.context = context;
		this.stock = stock;
		this.newElements = newEl;
		this.docId = docId;

	}
	
	public ArrayList<Item> getItemsNotUsed(){
		return itemsNotUsed;
	}
	
	public void setItemsNotUsed(ArrayList<Item> itemsNotUsed) {
		this.itemsNotUsed = itemsNotUsed;
	}

	/**
	 * Merges by id. Values are totals, so a repeated id adds the quantities and the values, e.g.
	 * 2 at 10 (20) plus 3 at 20 (60) gives 5 worth 80, a unit price of 16. A first occurrence
	 * stores a new Item built from i.
	 */
	public void rememberNewElement(Item i){
		if(newElements.containsKey(String.valueOf(i.getId()))){
			Item old = newElements.get(String.valueOf(i.getId()));
			old.setValue(old.getValue() + i.getValue());
			old.setQuantity(old.getQuantity() + i.getQuantity());
		}
		else{
			newElements.put(String.valueOf(i.getId()), new Item(i));
		}
	}
	
	/**
	 * Rebuilds itemsNotUsed from stock entries with a positive quantity whose id is absent from
	 * the database's new elements, and returns how many. It checks the database, not newElements.
	 */
	public int countItemsNotUsed(){
		int howManyNotUsed = 0;
		itemsNotUsed = new ArrayList<>();
		Database db = new Database(context);
		HashMap<String, Item> newEl = db.getNewElements();
		db.close();
		for(Item i : stock){
			if(i.getQuantity()>0 && !newEl.containsKey(String.valueOf(i.getId()))){
				itemsNotUsed.add(new Item(i));
				howManyNotUsed++;
			}
		}
		
		return howManyNotUsed;
	}
	
	/**
	 * Zeroes the quantity and value of the unused items, so they enter the document as zero lines.
	 * itemsNotUsed is null until countItemsNotUsed runs.
	 */
	public void addMissingItemsWithZero(){
		for(Item i : itemsNotUsed){
			i.setQuantity(0.0);
			i.setValue(0.0);
		}
		addMissingItems();
	}
	
	/**
	 * Merges the items into newElements and also writes them to document docId.
	 */
	public void addMissingItems(){
		for(Item i : itemsNotUsed){
			rememberNewElement(i);
		}
		Database db = new Database(context);
		db.insertDocumentElements(docId, itemsNotUsed);
		db.close();
	}
	
	public ArrayList<Item> getOldStock(){
		return stock;
	}
	
	public HashMap<String, Item> getNewStock(){
		return newElements;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The order is bundle, docId, then item map; readFromParcel reads in the same order.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		Bundle b = new Bundle();
		b.putParcelableArrayList(STOCK_TAG, stock);
		b.putParcelableArrayList(ITEMS_NOT_USED, itemsNotUsed);
		dest.writeBundle(b);
		dest.writeLong(docId);
		dest.writeParcelable(new MapItemParcel(newElements), flags);
	}
	
	/**
	 * The context is not parcelled, so it has to be set again after restoring.
	 */
	public void setContext(Context c){
		this.context = c;
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		@Override
		public StockControl createFromParcel(Parcel in) {
			return new StockControl(in);
		}

		@Override
		public StockControl[] newArray(int size) {
			return new StockControl[size];
		}
	};
	
	public void readFromParcel(Parcel in){
		Bundle b = in.readBundle();
		itemsNotUsed = b.getParcelableArrayList(ITEMS_NOT_USED);
		stock = b.getParcelableArrayList(STOCK_TAG);
		docId = in.readLong();
		newElements = (( MapItemParcel) in.readParcelable(MapItemParcel.class.getClassLoader())).getMap();
	}

	public StockControl(Parcel in){
		readFromParcel(in);
	} 
	
	private class DownloadStock extends AsyncTask<String, Void, ArrayList<Item>>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ArrayList<Item> doInBackground(String... date) {
			Database database = new Database(context);
			ArrayList<Item> items = database.getStockWithUnfinished(DateParser.parseDateFromDbFormat(date[0]));
			database.close();

			// Turns each item's total value into a unit value by dividing by its quantity.
			for (Item i : items) {
				i.setValue(i.getValue() / i.getQuantity());
			}

			return items;
		}
		
		@Override
		protected void onPostExecute(ArrayList<Item> result) {
			stock = result;
		}
		
	}
	
	/**
	 * Runs on the calling thread and returns values as the database gives them, without the
	 * per-unit division.
	 */
	public static ArrayList<Item> getStock(Date d, Context context){
		Database database = new Database(context);
		ArrayList<Item> items = database.getStockWithUnfinished(d);
		database.close();
		return items;
	}
	
}
