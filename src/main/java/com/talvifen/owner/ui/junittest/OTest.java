/*
 * Unit test checking that adding one half to 9.5233... and casting to int rounds it to 10.
 */
package com.talvifen.owner.ui.junittest;

import android.test.AndroidTestCase;

import junit.framework.Assert;

public class OTest extends AndroidTestCase {

	public void testSomething() throws Throwable {
		double value = 9.523372036854775;
		Math.round(value-0.5);
		long rounded = Math.round(value*100)/100;
		// 9.5233... + 0.5 = 10.0233..., and the int cast drops the fraction, giving 10.
		int nearest = (int)(value+0.5); 
		Assert.assertEquals(10, nearest);
	}
	
}
