package fr.daldafen.services.utils.http;

import org.apache.http.StatusLine;

/**
 * A reply whose body has been read whole: its status line and its content as text.
 */
public class ChunkedHttpResponse {

	private final StatusLine status;

	private final String content;

	public ChunkedHttpResponse(StatusLine status, String content) {
		this.status = status;
		this.content = content;
	}

	public StatusLine getStatus() {
		return status;
	}

	public String getContent() {
		return content;
	}
}
