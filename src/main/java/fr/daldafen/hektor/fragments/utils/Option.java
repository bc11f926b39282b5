package fr.daldafen.hektor.fragments.utils;

/**
 * One choice of an option chooser: the text shown and the value reported when it is chosen.
 */
public class Option {

	private String value;
	private String presentation;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getPresentation() {
		return presentation;
	}

	public void setPresentation(String presentation) {
		this.presentation = presentation;
	}
}
