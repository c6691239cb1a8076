/*
 * Connects form submissions to DefaultParser and adds only JSON reading, which is handed to
 * FormSubmissionJson.
 */
package com.galleto.interfaces.file.parse;

import com.galleto.interfaces.file.dto.FormSubmission;
import com.galleto.interfaces.file.json.FormSubmissionJson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;

/**
 * FormSubmissionParser which extends com.galleto.interfaces.file.parse.DefaultParser class.
 * 
 */
public class FormSubmissionParser extends DefaultParser<FormSubmission> {
    
    /**
     * Constructor
     * 
     * @param formSubmissions - list of FormSubmission objects
     */
    public FormSubmissionParser(ArrayList<FormSubmission> formSubmissions) {
        super(formSubmissions);
    }

    /**
     * Each JSON object becomes one FormSubmission. The declared IOException lets conversion
     * failures reach the caller.
     */
    @Override
    public FormSubmission parseJsonObject(JsonObject jsonObject) throws IOException {
        return FormSubmissionJson.getFormSubmissionFromJson(jsonObject);
    }
}
