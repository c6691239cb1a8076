/*
 * Serves time notes from the note endpoint, loads the employees who wrote them, and merges several
 * notes into one line of text. Import is not supported, and the entity type is null.
 */
package com.galleto.interfaces.file.datamanager;

import com.galleto.enums.DataEndpoint;
import com.galleto.interfaces.file.dto.Field;
import com.galleto.interfaces.file.dto.Note;
import com.galleto.interfaces.file.parse.NoteParser;
import com.galleto.interfaces.file.parse.Parser;

import java.io.IOException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.stream.Collectors;

public class NoteDataManager
    extends DataManager<Note>
{
    private static volatile NoteDataManager instance = null;

    private NoteDataManager()
    {
    }

    public static NoteDataManager getInstance()
    {
        if (instance == null)
        {
            synchronized (NoteDataManager.class)
            {
                //DCL
                if(instance == null)
                {
                    instance = new NoteDataManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void destroy()
    {
        instance = null;
    }

    @Override
    public void loadImportData(ArrayList<Field> fieldList, ArrayList<String[]> fieldValues)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getDataServiceRequestString()
    {
        return DataEndpoint.TIME_NOTE.getEndpoint();
    }

    @Override
    public String getEntityType()
    {
        return null;
    }

    @Override
    public void loadAssociatedEntities(ArrayList<Note> notes, boolean forceReload)
            throws IOException
    {
        // A null or empty list does nothing; blank author ids are left out, and the rest go to the
        // employee manager in one batched load.
        if (notes != null && notes.size() > 0)
        {
            HashSet<String> employeeIds = new HashSet<>();
            for (Note note : notes)
            {
                if (note.getAuthorId() != null && !note.getAuthorId().trim().isEmpty())
                {
                    employeeIds.add(note.getAuthorId());
                }
            }
            if (employeeIds.size() > 0)
            {
                EmployeeDataManager.getInstance().loadDataByFieldValues(ByField.ID, employeeIds, forceReload);
            }
        }
    }

    @Override
    public Parser<Note> getParser(ArrayList<Note> notes) { return new NoteParser(notes); }

    /**
     * Loads all noteIds in one call, then reads each back, skipping missing notes and blank
     * content and trimming the rest. Order follows HashSet iteration, not the caller's insertion
     * order. Example: contents "late\nstart" and "ok" joined with "; " give "late start; ok" or
     * "ok; late start". With no usable notes the result is an empty string. The line-break
     * replacement runs after joining, so a delimiter containing a line break is flattened too.
     */
    public String getConsolidatedTimeNotes(HashSet<String> noteIds, String delimiter) throws IOException
    {
        ArrayList<String> notes = new ArrayList<>();
        if (noteIds != null && noteIds.size() > 0)
        {
            loadDataByFieldValues(ByField.ID, noteIds, false);
            for (String noteId : noteIds)
            {
                Note timeNote = getDataByFieldValue(ByField.ID, noteId);
                if (timeNote != null && timeNote.getContent() != null && !timeNote.getContent().trim().isEmpty())
                {
                    notes.add(timeNote.getContent().trim());
                }
            }
        }

        // Replace any line breaks with a space so the consolidated note stays on one line
        return notes.stream().collect(Collectors.joining(delimiter)).replaceAll("\\R", " ");
    }

    public ArrayList<Note> getNoteList(LocalDateTime from, LocalDateTime to)
            throws IOException
    {
        // Passes the date field name and an extractor for each note's zoned date to the base
        // getList.
        return getList(from, to, "date", note -> note.getDateAsZonedDateTime());
    }

}
