/*
 * Holds the outcome of an item import: the items that were taken in, and counts of rejected and
 * already-present entries, all set by the caller.
 */
package com.telbenor.lomag.warehousemanagement.utils;

import com.telbenor.lomag.warehousemanagement.data.Item;

import java.util.ArrayList;

public class ImportResult {
    /**
     * This stays null until setImportedItems is called.
     */
    private ArrayList<Item> importedItems;
    private int wrongItemsNr;
    /**
     * Both counters start at 0 (wrongItemsNr by Java's default), so an unset count reads as zero.
     */
    private int alreadyExistingNr = 0;

    public ArrayList<Item> getImportedItems() {
        return importedItems;
    }

    public void setImportedItems(ArrayList<Item> importedItems) {
        this.importedItems = importedItems;
    }

    public int getWrongItemsNr() {
        return wrongItemsNr;
    }

    public void setWrongItemsNr(int wrongItemsNr) {
        this.wrongItemsNr = wrongItemsNr;
    }

    public int getAlreadyExistingNr() {
        return alreadyExistingNr;
    }

    public void setAlreadyExistingNr(int alreadyExistingNr) {
        this.alreadyExistingNr = alreadyExistingNr;
    }
}
