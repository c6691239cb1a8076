// Stand-in for the commercial JIDE Grids type: a table model that names class, converter and editor per cell.
package com.jidesoft.grid;

import com.jidesoft.converter.ConverterContext;

public interface ContextSensitiveTableModel {
    Class<?> getCellClassAt(int row, int column);

    ConverterContext getConverterContextAt(int row, int column);

    EditorContext getEditorContextAt(int row, int column);
}
