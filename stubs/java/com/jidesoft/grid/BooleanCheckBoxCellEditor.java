// Stand-in for the commercial JIDE Grids type: only the editor context of the check box editor.
package com.jidesoft.grid;

public class BooleanCheckBoxCellEditor {
    public static final EditorContext CONTEXT = new EditorContext("BooleanCheckBoxCellEditor");
}
