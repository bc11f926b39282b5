package fr.daldafen.services.utils.http;

/**
 * Outcome of one service call: the parsed payload, the transport or parse status, and what the
 * server's envelope said ("success", "code", "message").
 */
public class Response<T> {

	private T entity;

	private StatusCodes responseStatus;

	private String message;

	private String status;

	private int code = Integer.MIN_VALUE;

	/**
	 * Only a call that reached the server with HTTP 200 and whose body parsed is OK.
	 */
	public boolean isOK() {
		return StatusCodes.OK.equals(responseStatus);
	}

	public T getEntity() {
		return entity;
	}

	public void setEntity(T entity) {
		this.entity = entity;
	}

	public StatusCodes getResponseStatus() {
		return responseStatus;
	}

	public void setResponseStatus(StatusCodes responseStatus) {
		this.responseStatus = responseStatus;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setCode(int code) {
		this.code = code;
	}
}
