package com.alibaba.util;

/**
 * 推送 native 库调用 Java 的参数与结果: cmd 选择功能 (见 JNIUtil), a/s/i/l 为参数, r 开头的为结果
 */
public class CallJavaNode {

	/**
	 * Native code reads and writes these fields by name, so renaming or retyping them breaks it.
	 */
	public int cmd;

	public byte[] a1;

	public byte[] a2;

	public String s1;

	public int i1;

	public long l1;

	public byte[] ra1;

	public long rl1;

	public int rcode;
}
