/*
 * Holds the package's custom C2D_MESSAGE permission name as a constant.
 */
package com.galnetra.google.cartoonclash;

public final class Manifest
{
	public static final class permission
	{
		public static final String C2D_MESSAGE = "com.galnetra.google.cartoonclash.permission.C2D_MESSAGE";
	}
}
