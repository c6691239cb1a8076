/*
 * Reads a note from one data service JSON object with a single shared Gson; the list given to the
 * constructor is passed to DefaultParser as the working list.
 */
package com.galleto.interfaces.file.parse;

import com.galleto.interfaces.file.datamanager.WorkMaxDataManager;
import com.galleto.interfaces.file.dto.Note;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;

public class NoteParser extends DefaultParser<Note> {

    private static final Gson GSON = WorkMaxDataManager.createGson();

    public NoteParser(ArrayList<Note> noteList) {
        super(noteList);
    }

    @Override
    public Note parseJsonObject(JsonObject jsonObject) {
        return GSON.fromJson(jsonObject, Note.class);
    }
}
