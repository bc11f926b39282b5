/*
 * Puts a value between an optional prefix and suffix, each stored with a separating space, so
 * prefix "from" and suffix "€" turn "100" into "from 100 €"; with neither set the value passes
 * through unchanged.
 */
package fr.daldafen.hektor.models.utils;

public class WrapPatternAttributeFormatter extends PatternAttributeFormatter {

	private String prefix = "";
	private String suffix = "";

	public WrapPatternAttributeFormatter() {
		setFormat("%s%s%s");
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix + " ";
	}

	public String getSuffix() {
		return suffix;
	}

	public void setSuffix(String suffix) {
		this.suffix = " " + suffix;
	}

	@Override
	protected String format(String name) {
		return String.format(getFormat(), prefix, name, suffix);
	}
}
