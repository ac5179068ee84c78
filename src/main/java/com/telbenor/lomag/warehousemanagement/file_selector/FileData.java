package com.telbenor.lomag.warehousemanagement.file_selector;

/**
 * An entry of the file selector's list: its name and its type, 0 for the parent folder "../", 1
 * for a folder and 2 for a file. Entries sort by type, then by name, so "../" comes first and
 * folders come before files.
 */
public class FileData implements Comparable<FileData> {

	private String fileName;
	private int fileType;

	public FileData(String fileName, int fileType) {
		this.fileName = fileName;
		this.fileType = fileType;
	}

	public String getFileName() {
		return fileName;
	}

	public int getFileType() {
		return fileType;
	}

	/** Names are compared without regard to case, as file lists usually show them. */
	@Override
	public int compareTo(FileData other) {
		if (fileType != other.fileType)
			return fileType < other.fileType ? -1 : 1;
		return fileName.compareToIgnoreCase(other.fileName);
	}
}
