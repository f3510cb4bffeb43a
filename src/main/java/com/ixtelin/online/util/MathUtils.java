package com.ixtelin.online.util;

import java.math.BigDecimal;

/**
 * Money sums without binary rounding error: 0.1 + 0.2 gives 0.3.
 */
public class MathUtils {

	public static double add(double v1, double v2) {
		// Double.toString keeps 0.1 as "0.1" rather than its exact binary expansion.
		return new BigDecimal(Double.toString(v1)).add(new BigDecimal(Double.toString(v2))).doubleValue();
	}
}
