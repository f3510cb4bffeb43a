/*
 * Declares a message type that adds fixed GIF lookup data to IMessage: a base address, three lists
 * of GIF file names and a list of hex keys. All are interface constants, so any implementing class
 * or caller can read them by name.
 */
package com.alibaba.mobileim.gingko.model.message;

public interface IGifMessage extends IMessage{
	/**
	 * Ends with a slash, so appending a bare file name, such as one from NEW_GIF_PATHS, gives a
	 * complete address with no extra separator.
	 */
	public static final String GIFDOMAIN = "http://download.cdn.example/gif/client/";
	/**
	 * Holds 20 names, numbered 002 through 021 in order. Being final fixes only the array
	 * reference, so its elements could still be reassigned at runtime.
	 */
	public static final String[] NEW_GIF_PATHS = new String[] { "002.gif", "003.gif", "004.gif", "005.gif", "006.gif", "007.gif", "008.gif", "009.gif", "010.gif", "011.gif", "012.gif", "013.gif", "014.gif", "015.gif", "016.gif", "017.gif", "018.gif", "019.gif", "020.gif", "021.gif" };
	/**
	 * Holds 21 names, one more than NEW_GIF_PATHS, so index 20 exists here but not in that list.
	 */
	public static final String[] GIF_SHORT_CUTS = new String[] { "T1H_u4XhhrXXXXXXXX.gif", "T19FW5XjRlXXXXXXXX.gif", "T19t55XaXcXXXXXXXX.gif", "T1eU54Xa0oXXXXXXXX.gif", "T1jdu5XhxdXXXXXXXX.gif", "T1ST14XiXqXXXXXXXX.gif", "T1Dta5XgVeXXXXXXXX.gif", "T1wUq4XjNpXXXXXXXX.gif", "T1Xc55XnpeXXXXXXXX.gif", "T1XDO4Xo4qXXXXXXXX.gif", "T1pcu5XcpgXXXXXXXX.gif", "T1S9q4XhltXXXXXXXX.gif",
		"T11YG5XlVhXXXXXXXX.gif", "T12mi4XkFtXXXXXXXX.gif", "T1p994XchsXXXXXXXX.gif", "T1SX15XhllXXXXXXXX.gif", "T1zJ55XaVcXXXXXXXX.gif", "T1bU94XX0nXXXXXXXX.gif", "T1VaO5XkVjXXXXXXXX.gif", "T1eJq5XkddXXXXXXXX.gif", "T1CJe5Xd0eXXXXXXXX.gif" };
	/**
	 * Also holds 21 names, the same length as GIF_SHORT_CUTS.
	 */
	public static final String[] GIF_SHORT_CUTS_DAILY = new String[] {"T1IYpcXh4IXXXXXXXX.gif", "T1gbJcXlxXXXXXXXXX.gif", "T16HlcXh8KXXXXXXXX.gif", "T1aHVcXalbXXXXXXXX.gif",
		"T1UYVcXfFeXXXXXXXX.gif", "T1NHlcXdNJXXXXXXXX.gif", "T15HlcXdxJXXXXXXXX.gif", "T15blcXdxJXXXXXXXX.gif", "T1jrpcXddJXXXXXXXX.gif", "T1YYlcXdFJXXXXXXXX.gif",
		"T1HrpcXaVIXXXXXXXX.gif", "T1FblcXd0JXXXXXXXX.gif", "T1xYlcXd8JXXXXXXXX.gif", "T1uYpcXdNJXXXXXXXX.gif", "T13YpcXflLXXXXXXXX.gif", "T16HlcXiXKXXXXXXXX.gif",
		"T1YHJcXeBbXXXXXXXX.gif", "T1_HpcXcNIXXXXXXXX.gif", "T1AHlcXd4JXXXXXXXX.gif", "T18blcXdJJXXXXXXXX.gif", "T1SHlcXmlKXXXXXXXX.gif"};

	/**
	 * Holds 20 entries, each a 32-character hex string, so its length matches NEW_GIF_PATHS rather
	 * than the two 21-name lists.
	 */
	public static final String[] GIF_PC_MD5_KEY = new String[] { "33bd5c9cd7038e2203d6ce6b91179ac3","adb95dbf710753c2dc3709ea24d22b1c","cf8d90b3925fe105b7c534b7afb886bd",
		"a0437f0b83879d5313958882ac744943","1f2ed4c7f96a45849b6f01297bcbd8aa","473aa840fd9fd6c91805df366e91eb23",
		"0cb4709242b2c54e36b1ade23ac22edb","c03e4fe8f08b4ad508e8d73f6db3a040","82a06562fb41763f15731ed243772fee",
		"1c9fa391712bc821b41acbe3b0e3c95c","429c3c36c2aabffaeaecdb9d877a8f85","a348c99a827ec36b881fcfc44557efdc",
		"fa12e9d97be71ea19fa759c1015afc61","f19969c69e5f16f635a12ab693a3502e","5bc9b3382f77da0e8a312118122ebd89",
		"758060f83a6c0aa8e0a574ab7f1c5c8e","c602a2bd9e0dffb3b57163e158a82e49","393939c13a3c7571413c9443fc22ed04",
		"ce50b3fc08e55f47fe3c9a0c6fc0e868","00ba58aa32693fcd49ee4c19325de58d"};
}
