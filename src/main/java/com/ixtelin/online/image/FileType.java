package com.ixtelin.online.image;

/**
 * Kinds of cached file, each kept in its own folder of the cache directory.
 */
public enum FileType {
	/**
	 * These names are folder names on disk; renaming one leaves files already cached under the old
	 * folder unfound.
	 */
	Image("image"), ZIP("zip");

	private final String dirName;

	FileType(String dirName) {
		this.dirName = dirName;
	}

	public String getDirName() {
		return dirName;
	}
}
