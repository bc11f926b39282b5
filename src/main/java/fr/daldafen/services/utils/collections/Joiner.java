/*
 * Builds one string from a map's entries, such as a query string, with separators set through
 * chained calls: on sets the pair separator, then withKeyValueSeparator and useForNull change the
 * defaults "=" and "" before join.
 */
package fr.daldafen.services.utils.collections;

import java.util.Map;
import java.util.Set;

public class Joiner {
	
	private String paramSeparator = "&";
	
	private String nullReplacement = "";
	
	private String keyValueSeparator = "=";
	
	public Joiner(String paramSeparator) {
		this.paramSeparator = paramSeparator;
	}	
	
	public static Joiner on(String separator){
		Joiner joiner = new Joiner(separator);
		return joiner;
	}
	
	public Joiner withKeyValueSeparator(String keyValueSeparator){
		this.keyValueSeparator = keyValueSeparator;
		return this;
	}
	
	public Joiner useForNull(String nullReplacement){
		this.nullReplacement = nullReplacement;
		return this;
	}
	
	/**
	 * Entries follow the map's iteration order and null keys or values become nullReplacement;
	 * with on("&") the map {a=1, b=null} gives "a=1&b=", and an empty map gives "".
	 */
	public String join(Map<String, String> data){
		StringBuilder resultBuilder = new StringBuilder();
		Set<Map.Entry<String, String>> entries = data.entrySet();
		
		for(Map.Entry<String, String> entry : entries){
			String key = entry.getKey() != null ? entry.getKey() : nullReplacement;
			
			String value = entry.getValue() != null ? entry.getValue() : nullReplacement;
			
			if(resultBuilder.length() > 0){
				resultBuilder.append(paramSeparator);
			}
			
			resultBuilder.append(key+keyValueSeparator+value);
			
		}
		
		return resultBuilder.toString();
	}

}
