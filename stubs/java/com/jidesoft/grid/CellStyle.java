// Stand-in for the commercial JIDE Grids type: the style a styled cell is painted with.
package com.jidesoft.grid;

import java.awt.Color;
import java.awt.Font;

public class CellStyle {
    private Font font;
    /**
     * Background and foreground can be set but not read back in this stub; JIDE's CellStyle also
     * has getters for them.
     */
    private Color background;
    private Color foreground;

    public Font getFont() {
        return font;
    }

    public void setFont(Font font) {
        this.font = font;
    }

    public void setBackground(Color background) {
        this.background = background;
    }

    public void setForeground(Color foreground) {
        this.foreground = foreground;
    }
}
