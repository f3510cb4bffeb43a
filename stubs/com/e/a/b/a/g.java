// Stands in for Universal Image Loader's QueueProcessingType under its obfuscated name
// (com.e.a.b.a.g): the order queued image loads run in, named as in the served library.
package com.e.a.b.a;

public enum g {
	FIFO, LIFO
}
