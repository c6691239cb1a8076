package com.galleto.xpressmax.ui;

/**
 * A time record offered for export to accounting (a QBRecord or a Sage100Record), with whether the
 * user selected it. Rows start selected. Time records are only ever inserted.
 */
public class ExportRecordSelect {

	public enum Action {
		INSERT
	}

	private final Object abttRec;
	private boolean selected = true;

	/**
	 * The action is not stored. INSERT is its only value.
	 */
	public ExportRecordSelect(Object abttRec, Action action) {
		this.abttRec = abttRec;
	}

	public Object getAbttRec() {
		return abttRec;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
