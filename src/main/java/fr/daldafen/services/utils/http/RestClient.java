/*
 * Sends GET, POST, PUT and DELETE requests to one URI with an Apache DefaultHttpClient, returning
 * either the raw HttpResponse or, through ChunkedResponseHandler, a ChunkedHttpResponse. Each
 * constructor runs init to build the client and the default header list, then normalizes the URI.
 * The GET, PUT and DELETE methods copy the header list onto their request, and every request runs
 * with getContext(). Clients built without a context share one static context and so one cookie
 * store.
 */
package fr.daldafen.services.utils.http;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpMessage;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class RestClient {

	private final int timeoutConnection = 0;
	private final int timeoutSocket = 0;
	private String uri = "";
	private final HttpParams httpParameters = new BasicHttpParams();
	private DefaultHttpClient client = null;
	/**
	 * Headers added to requests; init fills it with three defaults, and getHeaders hands out this
	 * same list.
	 */
	private List<Header> headers = new ArrayList<Header>();
	private HttpContext context = null;
	/**
	 * Shared by every instance whose own context is null, created once in the static block below.
	 */
	private static HttpContext defaultContext = null;
	
	static {
		// "http.cookie-store" is the context attribute HttpClient reads for its cookie store, so
		// cookies received through defaultContext are kept and reused across instances.
		CookieStore cookieStore = new BasicCookieStore();
	    defaultContext = new BasicHttpContext();
	    defaultContext.setAttribute("http.cookie-store", cookieStore);
	}

	public RestClient(String uri) {
		super();
		init();
		setUri(uri);
	}
	
	/**
	 * Create new Rest client with custom Context.
	 * @param uri
	 * @param context
	 */
	public RestClient(String uri, HttpContext context){
		init();
		setUri(uri);
		// A null context makes getContext fall back to defaultContext.
		this.context = context;
	}

	/**
	 * Adds Accept-Language with the default locale's language code (for example "fr"),
	 * Content-Type application/json, and Date holding the creation time in epoch milliseconds as
	 * text; that Date value is computed once here, so later requests from this instance reuse it.
	 */
	protected void init() {
		// Setting the connection socket parameters
		client = new DefaultHttpClient(httpParameters);
		
		final Locale currentLocale = Locale.getDefault();
		String language = currentLocale.getLanguage();
		
		
		final BasicHeader acceptLanguageHeader = new BasicHeader("Accept-Language", language);

		final BasicHeader contentType = new BasicHeader("Content-Type", "application/json");
		
		final BasicHeader date = new BasicHeader("Date", Long.toString(Calendar.getInstance().getTimeInMillis()));

		headers.add(acceptLanguageHeader);
		headers.add(contentType);
		headers.add(date);
	}
	
	public void addHeader(Header header){
		headers.add(header);
	}
	
	public void removeHeader(Header header){
		headers.remove(header);
	}
	
	/**
	 * Returns the live list, so edits through it change later requests; setHeaders instead stores
	 * a copy of the given list.
	 */
	public List<Header> getHeaders() {
		return headers;
	}
	
	public HttpContext getContext() {
		return context == null ? defaultContext : context;
	}

	public void setHeaders(List<Header> headers) {
		this.headers = new ArrayList<Header>(headers);
	}
	
	public void clearHeaders(){
		headers.clear();
	}
	
	/**
	 * Uses addHeader, so a name already on the message gets an extra value rather than a
	 * replacement.
	 */
	private void appendHeaders(HttpMessage message){
		for(Header header : headers){
			message.addHeader(header);
		}
	}
	
	public ChunkedHttpResponse doGetChuncked() throws ClientProtocolException, IOException {
		final HttpGet get = new HttpGet(uri);
		appendHeaders(get);
		ResponseHandler<ChunkedHttpResponse> rh = new ChunkedResponseHandler();
		// The handler's result is cast to ChunkedHttpResponse; executing with a handler lets
		// HttpClient consume the response entity before returning.
		ChunkedHttpResponse response = (ChunkedHttpResponse) client.execute(get, rh, getContext());
		return response;
	}
	
	public HttpResponse doGet()
			throws ClientProtocolException, IOException {
		final HttpGet get = new HttpGet(uri);
		appendHeaders(get);
		// Without a handler the caller receives the open response and must consume its entity so
		// the connection is released.
		HttpResponse response = client.execute(get, getContext());
		return response;
	}
	
	public HttpResponse doPost(final String bodyContent) throws ClientProtocolException, IOException {
		// StringEntity encodes the body as UTF-8 and labels it text/plain by default.
		StringEntity entity = new StringEntity(bodyContent, "UTF-8"); 
		return doPost(entity);
	}

	public ChunkedHttpResponse doPostChuncked(final HttpEntity bodyContent) throws ClientProtocolException, IOException {
		final HttpPost post = new HttpPost(uri);
		post.setEntity(bodyContent);
		ResponseHandler<ChunkedHttpResponse> rh = new ChunkedResponseHandler();
		ChunkedHttpResponse response = (ChunkedHttpResponse) client.execute(post, rh, getContext());
		return response;
	}
	
	public HttpResponse doPut(final HttpEntity bodyContent) throws ClientProtocolException, IOException{
		final HttpPut put = new HttpPut(uri);
		put.setEntity(bodyContent);
		appendHeaders(put);
		HttpResponse response = client.execute(put, getContext());
		return response;
	}
	
	
	public HttpResponse doPut(final String bodyContent) throws ClientProtocolException, IOException {
		StringEntity entity = new StringEntity(bodyContent, "UTF-8"); 
		return doPut(entity);
	}
	
	
	public ChunkedHttpResponse doPutChuncked(final HttpEntity bodyContent) throws ClientProtocolException, IOException {
		final HttpPut put = new HttpPut(uri);
		put.setEntity(bodyContent);
		appendHeaders(put);
		ResponseHandler<ChunkedHttpResponse> rh = new ChunkedResponseHandler();
		ChunkedHttpResponse response = (ChunkedHttpResponse) client.execute(put,rh, getContext());
		return response;
	}
	
	public HttpResponse doPost(final HttpEntity bodyContent)
			throws ClientProtocolException, IOException {
		final HttpPost post = new HttpPost(uri);
		post.setEntity(bodyContent);
		HttpResponse response = client.execute(post, getContext());
		return response;
	}

	public HttpResponse doDelete()
			throws ClientProtocolException, IOException {
		final HttpDelete delete = new HttpDelete(uri);
		appendHeaders(delete);
		HttpResponse response = client.execute(delete, getContext());
		return response;
	}
	
	public ChunkedHttpResponse doDeleteChuncked()
			throws ClientProtocolException, IOException {
		final HttpDelete delete = new HttpDelete(uri);
		appendHeaders(delete);
		ResponseHandler<ChunkedHttpResponse> rh = new ChunkedResponseHandler();
		ChunkedHttpResponse response = (ChunkedHttpResponse) client.execute(
				delete, rh, getContext());
		return response;
	}

	private void setUri(String uri) {
		try {
			URI uriTemp = new URI(uri);
			this.uri = uriTemp.toASCIIString();
		} catch (URISyntaxException e) {
			this.uri = uri;
			e.printStackTrace();
		}

	}
}
