/*
 * Printing conditions, each shown by its display text.
 */
package com.galleto.enums;

public enum PrintState {
	ALWAYS("Print Always"),
	ONCE_PER("Print Once Per"),
	WHEN("Print When"),
	NOT_WHEN("Don't Print When"),
	BLANK("Print When Blank");
	
	private String displayString;
	
	private PrintState(String displayString) {
		this.displayString = displayString;
	}
	
	/**
	 * Looks up by name(), not toString(), so WHEN is found but "Print When" returns null.
	 */
	public static PrintState findByEnumName(String name) {
		if (name != null && !name.trim().isEmpty()) {
			for (PrintState printState : values()) {
				if (printState.name().equals(name)) {
					return printState;
				}
			}
		}
		return null;
	}

	/**
	 * Gives the label shown to users instead of the constant name.
	 */
	public String toString() {return displayString;}
}
