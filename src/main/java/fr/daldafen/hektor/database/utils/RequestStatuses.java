/*
 * Integer codes for a request's started, finished and error states.
 */
package fr.daldafen.hektor.database.utils;

public class RequestStatuses {

	public static final int Started = 101;
	
	public static final int Finished = 102;
	
	public static final int Error = 103;
}
