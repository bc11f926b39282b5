package fr.daldafen.services.utils.http;

/**
 * This enumeration provides named parameter keys for requests.
 *
 */
public enum EditParams implements QueryParamKey{
	
	Key("key"),
	Value("value");
	
	private String paramName;
	
	/**
	 * Constant names are capitalised; getParamName returns the lowercase wire name.
	 */
	private EditParams(String paramName){
		this.paramName = paramName;
	}
	
	public String getParamName() {
		return paramName;
	}

}
