/*
 * Declares one permission name string constant for this package.
 */
package com.telnelix.army.toys.town;

public final class Manifest { 

	public final static class permission {

		public final static String town = "com.telnelix.army.toys.town";
	}
}
