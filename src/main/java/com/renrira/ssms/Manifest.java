/*
 * Holds permission names as string constants in a nested permission class.
 */
package com.renrira.ssms;

public final class Manifest {

	public static final class permission {
		public static final String MAPS_RECEIVE = "com.example.schoolapp.permission.MAPS_RECEIVE";
		
		public static final String C2D_MESSAGE = "com.example.schoolapp.permission.C2D_MESSAGE";
		
	}
}
