/*
 * Lets a HashMap of id to Item travel through an Android Parcel. writeToParcel writes the entry
 * count, then each key followed by its Item. CREATOR's private constructor reads them back in that
 * same order into a fresh map. getMap returns the held map.
 */
package com.telbenor.lomag.warehousemanagement.utils;

import android.os.Parcel;
import android.os.Parcelable;

import com.telbenor.lomag.warehousemanagement.data.Item;

import java.util.HashMap;
import java.util.Map;

public class MapItemParcel implements Parcelable {

    public static final Parcelable.Creator<MapItemParcel> CREATOR = new Parcelable.Creator<MapItemParcel>() {
        public MapItemParcel createFromParcel(Parcel in) {
            return new MapItemParcel(in);
        }

        public MapItemParcel[] newArray(int size) {
            return new MapItemParcel[size];
        }
    };
    HashMap<String, Item> data_map = new HashMap<>();

    private MapItemParcel(Parcel parcel){
        String currId = null;
        Item currItem = null;

        // The count must be read first, matching writeToParcel, or every following key and Item
        // read would be misaligned.
        int size = parcel.readInt();
        for(int i = 0; i<size; i++){
            currId = parcel.readString();
            // Item's class loader is passed so readParcelable can resolve the Item class.
            currItem = parcel.readParcelable(Item.class.getClassLoader());
            data_map.put(currId, currItem);
        }
    }

    /**
     * The given map is stored by reference, so later changes through getMap affect the caller's
     * map.
     */
    public MapItemParcel(HashMap<String, Item> dataMap) {
        data_map = dataMap;
    }

    @Override
    public int describeContents(){
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags){
        int size = data_map.size();
        out.writeInt(size);
        // For an empty map only the 0 count is written, and the reader's loop then runs zero
        // times.
        if (size > 0){
            for (Map.Entry<String, Item> entry : data_map.entrySet()){
                out.writeString(entry.getKey());
                out.writeParcelable(entry.getValue(), flags);
            }
        }
    }

    public HashMap<String, Item> getMap(){
        return data_map;
    }

}
