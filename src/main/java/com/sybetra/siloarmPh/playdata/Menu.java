package com.sybetra.siloarmPh.playdata;

/**
 * One row of a single-choice list: its title and whether it is the chosen one. checked starts
 * false.
 */
public class Menu {
    private String menuTitle = "";
    private boolean checked = false;

    public Menu(String menuTitle) {
        this.menuTitle = menuTitle;
    }

    public String getMenuTitle() {
        return menuTitle;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
