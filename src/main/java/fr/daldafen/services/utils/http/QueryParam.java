package fr.daldafen.services.utils.http;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;

/**
 * {@This} models a named param.
 * It will be used to create query string concatenating QueryParam(s).
 * 
 * {@link QueryParamKey} provide a way to store param's key.
 * Each implementation should provide the value to use as key in {@link QueryParamKey#getParamName()}
 * 
 * @see {@link EditParams}.
 *
 */
public class QueryParam implements Parcelable {
	
	private static final String KEY_VALUE_SEPARATOR = "=";
	
	private static final String TAG = QueryParam.class.getCanonicalName();

	private QueryParamKey key;
	
	private String value;
	
	/**
	 * Static and shared: replacing it changes how every later unparcelled QueryParam rebuilds its
	 * key. An EditParams key comes back as whatever this factory builds.
	 */
	private static QueryParamKeyFactory factory = new BasicQueryParamKeyFactory();
	
	public QueryParam(QueryParamKey key, String value){
		this.key = key;
		this.value = value;
	}
	
	public QueryParam(QueryParamKey key, int value){
		this.key = key;
		String stringValue = Integer.toString(value);
		this.value = stringValue;
	}
	
	public QueryParam(QueryParamKey key, double value){
		this.key = key;
		// Keeps at most four fraction digits, rounding half-even and dropping trailing zeros:
		// 3.14159 gives "3.1416", 2.0 gives "2". The separator follows the default locale, so a
		// French device gives "3,1416".
		DecimalFormat df = new DecimalFormat("#.####");
		String stringValue = df.format(value);
		this.value = stringValue;
	}
	
	public static void setFactory(QueryParamKeyFactory factory){
		QueryParam.factory = factory;
	}
	
	public static QueryParamKeyFactory getFactory() {
		return factory;
	}
	
	public String getUrlPresentation(){
		String urlPresentaion = "";
		try {
			// Name and value are percent-encoded as UTF-8, with spaces becoming '+': ServicesHelper.getUrl
			// decodes the query as UTF-8 before encoding the whole URL again.
			urlPresentaion = URLEncoder.encode(key.getParamName(), "UTF-8")+KEY_VALUE_SEPARATOR+URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.w(TAG, "UnsupportedEncodingException: "+e.getMessage());
			urlPresentaion = key.getParamName()+KEY_VALUE_SEPARATOR+value;
		}
		return urlPresentaion;
	}
	
	public QueryParamKey getKey() {
		return key;
	}

	public void setKey(QueryParamKey key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only the key's name is written. createFromParcel must read in the same order, name then
		// value.
		dest.writeString(key.getParamName());
		dest.writeString(value);
	}
	
	public static final Parcelable.Creator<QueryParam> CREATOR = new Creator<QueryParam>() {
		
		@Override
		public QueryParam[] newArray(int size) {
			return new QueryParam[size];
		}
		
		@Override
		public QueryParam createFromParcel(Parcel source) {
			
			String name = source.readString();
			String value = source.readString();
			
			QueryParamKey key = getFactory().fromName(name);
			
			QueryParam param = new QueryParam(key, value);
			
			return param;
		}
	};

}
