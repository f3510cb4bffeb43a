// Stands in for Universal Image Loader's FailReason under its obfuscated name (com.e.a.b.a.b_2):
// why a load failed, taken over from the served library's FailReason.
package com.e.a.b.a;

import com.nostra13.universalimageloader.core.assist.FailReason;

public class b_2 extends FailReason {

	public b_2(FailReason reason) {
		super(reason.getType(), reason.getCause());
	}
}
