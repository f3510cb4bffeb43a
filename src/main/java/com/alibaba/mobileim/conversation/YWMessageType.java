/*
 * Each enum pairs a constant with an int through getValue and maps an int back through
 * valueOf(int), which overloads the built-in valueOf(String) and never throws.
 */
package com.alibaba.mobileim.conversation;

/**
 * The states a message goes through; each value is what the message table stores.
 */
public class YWMessageType {

	public enum ReadState {
		init(0), read(1);

		private final int value;

		ReadState(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		/**
		 * Any value other than 1 reads as init, so 2 or -1 both give init.
		 */
		public static ReadState valueOf(int value) {
			return value == 1 ? read : init;
		}
	}

	public enum SendState {
		init(0), sending(1), sended(2), received(3);

		private final int value;

		SendState(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		/**
		 * Scans values() in order; an unmatched value such as 7 falls back to init, not null.
		 */
		public static SendState valueOf(int value) {
			for (SendState state : values()) {
				if (state.value == value) {
					return state;
				}
			}
			return init;
		}
	}

	public enum DownloadState {
		init(0), success(1), fail(2);

		private final int value;

		DownloadState(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		public static DownloadState valueOf(int value) {
			for (DownloadState state : values()) {
				if (state.value == value) {
					return state;
				}
			}
			return init;
		}
	}
}
