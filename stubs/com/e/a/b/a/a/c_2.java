// Stands in for Universal Image Loader's LIFOLinkedBlockingDeque under its obfuscated name
// (com.e.a.b.a.a.c_2): a blocking queue that hands out the newest task first.
package com.e.a.b.a.a;

import com.nostra13.universalimageloader.core.assist.deque.LIFOLinkedBlockingDeque;

public class c_2<T> extends LIFOLinkedBlockingDeque<T> {
}
