/*
 * Checks TimeRecordParser's seconds-to-time formatting and how parseField renders the status and a
 * custom field. The tests build TimeRecords in memory, so no service is started.
 */
package com.galleto.interfaces.file.parse;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.galleto.interfaces.TemplateConstants;
import com.galleto.interfaces.file.dto.Field;
import com.galleto.interfaces.file.dto.TimeRecord;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;

class TimeRecordParserTest {

    /**
     * Returns a new Field built from the listed one, so the test sets properties on its own
     * instance; an unknown ID throws IllegalArgumentException.
     */
    private static Field exportField(String id) {
        for (Field field : TimeRecordParser.getExportFieldList()) {
            if (field.getId().equals(id)) {
                return new Field(field.getEntity(), field.getId(), field.getName(), field.getFieldType());
            }
        }
        throw new IllegalArgumentException(id);
    }

    @Test
    void secondsAreWrittenAsHoursMinutesAndSeconds() {
        assertEquals("00:00:00", TimeRecordParser.convertSecondsToTimeString(0));
        // 30600 is 8 hours and 30 minutes; 90061 is 25 hours, 1 minute and 1 second, so hours are
        // not wrapped at 24.
        assertEquals("08:30:00", TimeRecordParser.convertSecondsToTimeString(30600));
        assertEquals("25:01:01", TimeRecordParser.convertSecondsToTimeString(90061));
    }

    @Test
    void statusFollowsTheFieldFormatAndCustomGivesTheTemplateValue() throws Exception {
        TimeRecord active = new TimeRecord();
        TimeRecord inactive = new TimeRecord();
        // The first record keeps its default status; the second is set to 2.
        inactive.setStatus(2);
        ArrayList<TimeRecord> timeRecords = new ArrayList<>();
        timeRecords.add(active);
        timeRecords.add(inactive);
        TimeRecordParser parser = new TimeRecordParser(timeRecords, null);
        Field status = exportField(TimeRecordParser.STATUS_FIELD_ID);
        Field custom = exportField("1");
        custom.getProperties().setCustomValue("ACME");

        // With no field format set, status renders as an empty string.
        assertEquals("", parser.parseField(status, 0));
        status.getProperties().setFieldFormat(TemplateConstants.STATUS_Y_N);
        assertEquals("Y", parser.parseField(status, 0));
        assertEquals("N", parser.parseField(status, 1));
        // The custom field returns its configured value whatever the record, here row 1.
        assertEquals("ACME", parser.parseField(custom, 1));
    }
}
