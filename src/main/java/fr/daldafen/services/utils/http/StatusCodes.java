/*
 * Pairs named codes with integers: standard HTTP statuses plus the small values 0 to 4;
 * valueOf(int) finds a constant by its number.
 */
package fr.daldafen.services.utils.http;

public enum StatusCodes {
	Error(0),
	ReAuthenticated(1),
	Offline(2),
	Online(3),
	Interrupted(4),
	OK(200),
	BadRequest(400),
	InvalidUser(401),
	AccessDenied(403),
	NotFound(404),
	ServerError(500);
	
	private int status;

	StatusCodes(int status) {
		setStatus(status);
	}
	
	public int getStatus() {
		return status;
	}
	
	public void setStatus(int status) {
		this.status = status;
	}
	
	/**
	 * Scans every constant, keeping the last match; an unlisted number such as 302 falls back to
	 * Error rather than null.
	 */
	public static StatusCodes valueOf(int status){
		StatusCodes result = null;
		for(StatusCodes code : values()){
			if(code.getStatus() == status){
				result = code;
			}
		}
		
		if(result == null){
			result = Error; 
		}
		
		return result;
		
	}

}
