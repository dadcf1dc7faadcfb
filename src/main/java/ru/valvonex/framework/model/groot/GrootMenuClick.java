/*
 * Page event with the fixed first argument "menu_click" in place of a caller-supplied one.
 */
package ru.valvonex.framework.model.groot;

public class GrootMenuClick extends GrootPageData {
    public GrootMenuClick(int timezone, int subsite_id, String page) {
        super("menu_click", timezone, subsite_id, page);
    }
}
