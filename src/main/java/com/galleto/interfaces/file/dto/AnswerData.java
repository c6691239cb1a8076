package com.galleto.interfaces.file.dto;

import java.util.ArrayList;

/**
 * One answered control of a form submission. The answer list holds Strings for text, select,
 * radio and check box controls (one per checked box), and one object for the others: a
 * FormSubmission.DateTime, FormTable, Signature or GPS, or an ArrayList of Media or EmbeddedImage.
 */
public class AnswerData {

	public enum Type {
		TEXT,
		TEXT_AREA,
		SELECT,
		RADIO,
		CHECK_BOX,
		DATE_TIME,
		TABLE,
		FILE,
		SIGNATURE,
		EMBEDDED_IMAGE,
		GPS
	}

	private String controlId;
	private String formDefinitionId;
	private String question;
	/**
	 * Gson leaves the type null when the JSON names no constant of Type.
	 */
	private Type type;
	/**
	 * Transient, so Gson neither reads nor writes it. The answer has to be set through setAnswer,
	 * in the shape its type calls for.
	 */
	private transient ArrayList<Object> answer;

	public String getControlId() {
		return this.controlId;
	}

	public String getFormDefinitionId() {
		return this.formDefinitionId;
	}

	public String getQuestion() {
		return this.question;
	}

	public Type getType() {
		return this.type;
	}

	public ArrayList<Object> getAnswer() {
		return this.answer;
	}

	public void setAnswer(ArrayList<Object> answer) {
		this.answer = answer;
	}
}
