/*
 * Holds one permission name string equal to the application package name.
 */
package com.valteza.xmuedu;

public final class Manifest {
	public static final class permission {
		public static final String xmuedu = "com.valteza.xmuedu";
	}
}
