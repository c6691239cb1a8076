/*
 * Round-trips a translation table through TranslationsDataManager: rows are built in a
 * TranslationTableModel, one is deleted, and the table is saved under the name "Jobs". The list is
 * then reloaded, and the reloaded rows are checked through the model's getValueAt. Saving writes
 * translations.json in the working directory. The test copies that file's text beforehand and in
 * the finally block either writes it back or deletes the file.
 */
package com.galleto.interfaces.file.datamanager;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.galleto.interfaces.file.dto.Translation;
import com.galleto.interfaces.file.dto.TranslationTable;
import com.galleto.interfaces.file.gui.model.TranslationTableModel;
import com.galleto.xpressmax.client.WorkMaxManager;
import org.junit.jupiter.api.Test;
import stubs.dataservice.DataServiceStub;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

class TranslationsDataManagerTest {

    @Test
    void aSavedTableComesBackWithItsRowsAndWithoutTheDeletedOne() throws Exception {
        Path file = Paths.get("translations.json");
        // null marks that no file existed, so cleanup deletes what the save created.
        String savedFile = Files.exists(file) ? Files.readString(file) : null;
        DataServiceStub stub = DataServiceStub.start(0, Paths.get("stubs/dataservice/seed.json"));
        try {
            new WorkMaxManager("http://127.0.0.1:" + stub.getPort() + "/api/");
            TranslationTableModel model = new TranslationTableModel();
            model.addTranslation(new Translation("Riverside Plant", Translation.ValueType.INPUT_VALUE, "RP", "10", "", ""));
            // IS_EMPTY and ANY_VALUE rows have an empty input string; they match by value type
            // rather than by text.
            model.addTranslation(new Translation("", Translation.ValueType.IS_EMPTY, "NONE", "", "", ""));
            model.addTranslation(new Translation("Warehouse 7", Translation.ValueType.INPUT_VALUE, "W7", "", "", ""));
            model.addTranslation(new Translation("", Translation.ValueType.ANY_VALUE, "OTHER", "", "", "99"));
            // Indexes are zero-based, so 2 removes "Warehouse 7" and leaves three rows: Riverside
            // Plant, IS_EMPTY and ANY_VALUE.
            model.deleteTranslation(2);
            TranslationTable table = model.getTranslationTable();
            table.setName("Jobs");
            TranslationsDataManager.getInstance().getTranslationTableList().getTranslationTables().add(table);

            TranslationsDataManager.getInstance().saveTranslationTableList();

            TranslationTable loaded = null;
            // If several tables are named "Jobs", the last one in the loaded list wins.
            for (TranslationTable translationTable : TranslationsDataManager.getInstance().loadTranslationsList().getTranslationTables()) {
                if ("Jobs".equals(translationTable.getName())) {
                    loaded = translationTable;
                }
            }
            model.setTranslationList(loaded.getTranslationList());
            assertEquals(3, model.getRowCount());
            assertEquals("Riverside Plant", model.getValueAt(0, TranslationTableModel.COLUMN_NAME_INDEX));
            assertEquals("10", model.getValueAt(0, TranslationTableModel.COLUMN_CODE2_INDEX));
            // For rows that match by type, the name column returns the ValueType itself, not the
            // empty input string.
            assertEquals(Translation.ValueType.IS_EMPTY, model.getValueAt(1, TranslationTableModel.COLUMN_NAME_INDEX));
            assertEquals(Translation.ValueType.ANY_VALUE, model.getValueAt(2, TranslationTableModel.COLUMN_NAME_INDEX));
            assertEquals("99", model.getValueAt(2, TranslationTableModel.COLUMN_CODE4_INDEX));
        } finally {
            stub.stop();
            if (savedFile != null) {
                Files.writeString(file, savedFile);
            } else {
                Files.deleteIfExists(file);
            }
        }
    }
}
