package com.telbenor.lomag.warehousemanagement.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telbenor.lomag.warehousemanagement.R;
import com.telbenor.lomag.warehousemanagement.file_selector.FileData;

import java.io.File;
import java.util.ArrayList;

/**
 * Rows of the file selector, one per entry, in the order of the list. A folder's name ends with
 * the separator, so it is told from a file.
 */
public class FileListAdapter extends BaseAdapter {

	private static final int TYPE_FOLDER = 1;

	private Context context;
	private ArrayList<FileData> files;

	public FileListAdapter(Context context, ArrayList<FileData> files) {
		this.context = context;
		this.files = files;
	}

	@Override
	public int getCount() {
		return files.size();
	}

	@Override
	public FileData getItem(int position) {
		return files.get(position);
	}

	/**
	 * The position: the selector takes id 0 for the first row, where "../" is when there is a
	 * parent folder.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.file_list_row, parent, false);
		}
		FileData file = files.get(position);
		TextView name = (TextView) convertView.findViewById(R.id.textViewFileListName);
		if (file.getFileType() == TYPE_FOLDER)
			name.setText(file.getFileName() + File.separator);
		else
			name.setText(file.getFileName());
		return convertView;
	}
}
