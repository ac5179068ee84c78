package com.telbenor.lomag.warehousemanagement.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An item of the warehouse: its name, barcode and unit, and a quantity with a value. Where the
 * item comes from a stock or a document line the value is the total (quantity x unit price);
 * callers that need a unit price divide it by the quantity themselves.
 */
public class Item implements Parcelable {

	public static final Parcelable.Creator<Item> CREATOR = new Parcelable.Creator<Item>() {
		public Item createFromParcel(Parcel in) {
			return new Item(in);
		}

		public Item[] newArray(int size) {
			return new Item[size];
		}
	};

	private long id;
	private String name;
	private String barcode;
	private String unit;
	/** -1 while unknown: none of the constructors is given it. */
	private long unitId = -1;
	private double quantity;
	private double value;
	private String imagePath;

	/**
	 * @param id        database id, -1 for an item not stored yet
	 * @param imagePath path of the item's photo, or null
	 */
	public Item(long id, String name, String barcode, String unit,
			double quantity, double value, String imagePath) {
		this.id = id;
		this.name = name;
		this.barcode = barcode;
		this.unit = unit;
		this.quantity = quantity;
		this.value = value;
		this.imagePath = imagePath;
	}

	/** Copy of every field of item, so changing one leaves the other as it was. */
	public Item(Item item) {
		this(item.id, item.name, item.barcode, item.unit, item.quantity,
				item.value, item.imagePath);
		this.unitId = item.unitId;
	}

	/** Reads the fields in the order writeToParcel writes them. */
	private Item(Parcel in) {
		id = in.readLong();
		name = in.readString();
		barcode = in.readString();
		unit = in.readString();
		unitId = in.readLong();
		quantity = in.readDouble();
		value = in.readDouble();
		imagePath = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeLong(id);
		out.writeString(name);
		out.writeString(barcode);
		out.writeString(unit);
		out.writeLong(unitId);
		out.writeDouble(quantity);
		out.writeDouble(value);
		out.writeString(imagePath);
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBarcode() {
		return barcode;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public long getUnitId() {
		return unitId;
	}

	public void setUnitId(long unitId) {
		this.unitId = unitId;
	}

	public double getQuantity() {
		return quantity;
	}

	public void setQuantity(double quantity) {
		this.quantity = quantity;
	}

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}

	public String getImagePath() {
		return imagePath;
	}
}
