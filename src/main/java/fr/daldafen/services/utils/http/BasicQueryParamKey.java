/*
 * A changeable QueryParamKey holding a plain parameter name; the no-argument constructor leaves
 * the name null until setParamName is called.
 */
package fr.daldafen.services.utils.http;

public class BasicQueryParamKey implements QueryParamKey {
	
	private String paramName;
	
	public BasicQueryParamKey(){}
	
	public BasicQueryParamKey(String paramName) {
		setParamName(paramName);
	}
	
	@Override
	public String getParamName() {
		return paramName;
	}
	
	public void setParamName(String paramName) {
		this.paramName = paramName;
	}

}
