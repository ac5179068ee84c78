package com.telbenor.lomag.warehousemanagement.utils;

import android.support.v4.content.FileProvider;

/**
 * The FileProvider for the full version's authority. A FileProvider answers a single authority,
 * and a provider class is declared once, so the full version's authority gets this class.
 */
public class FullVersionFileProvider extends FileProvider {
}
