package com.galleto.interfaces.file.export;

import com.galleto.interfaces.file.dto.Template;
import com.galleto.interfaces.file.dto.WorkMaxDto;
import com.galleto.interfaces.file.parse.Parser;

import java.util.ArrayList;

/**
 * Writes records of one kind (time records, asset usage, asset assignments, devices) to the
 * template's delimited file, one row per record, the values given by the kind's parser.
 */
public class WorkMaxDtoExporter<T extends WorkMaxDto> extends Exporter<T> {

    /**
     * The list is kept as given, not copied, so it must stay unchanged until the file is written.
     */
    private final ArrayList<T> workMaxDtoList;
    private final Parser<T> parser;

    /**
     * The parser is set to the records while the file is written, so it should not be one a table
     * still reads.
     */
    public WorkMaxDtoExporter(ArrayList<T> workMaxDtoList, Parser<T> parser, Template template) {
        super(template);
        this.workMaxDtoList = workMaxDtoList;
        this.parser = parser;
    }

    /**
     * Exporter reads the rows' values through this parser.
     */
    @Override
    public Parser<T> getParser() {
        return parser;
    }

    @Override
    public ArrayList<T> getWorkMaxDtoList() {
        return workMaxDtoList;
    }
}
