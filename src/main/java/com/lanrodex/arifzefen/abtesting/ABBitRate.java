/*
 * Decides once whether this install belongs to the bit-rate A/B test group. It stores the result
 * through AZGlobals as "1" or "0", so later calls read it back instead of rolling again.
 */
package com.lanrodex.arifzefen.abtesting;

import com.lanrodex.arifzefen.data.AZGlobals;

import java.util.Random;

public class ABBitRate {
	
	private static final String KEY_AB_TESTING_BIT_RATE = "abTestingBitRate";
	private static final String EMPTY_STRING = "";
	private static final String TRUE_STRING = "1";
	
	private static final double AB_TESTING_RATE = 0.1;	//10%
	
	public static boolean inTestGroup() {
		boolean result = false;
		String value = AZGlobals.sharedInstance().getValue(KEY_AB_TESTING_BIT_RATE, EMPTY_STRING);
		if (value.equals(EMPTY_STRING)) {
			// Draws a uniform value in [0,1); for example 0.07 is below 0.1 and joins the group,
			// so about one first call in ten does.
			double rand = new Random().nextDouble();
			result = rand < AB_TESTING_RATE;
			AZGlobals.sharedInstance().setValue(KEY_AB_TESTING_BIT_RATE, result ? TRUE_STRING : "0");
		}
		else
			result = value.equals(TRUE_STRING);
		
		return result;
	}

}
