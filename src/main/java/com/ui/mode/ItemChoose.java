/*
 * Mutable model row: the name is fixed at construction, while the list screen holding it changes
 * the checked flag in place.
 */
package com.ui.mode;

/**
 * One entry of a single-choice list: its text and whether it is the chosen one.
 */
public class ItemChoose {

    private String name;
    private boolean checked;

    public ItemChoose(String name, boolean checked) {
        this.name = name;
        this.checked = checked;
    }

    public String getName() {
        return name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
