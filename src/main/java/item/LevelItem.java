/*
 * Builds one spinner entry for each LevelManager.BoardSize constant, in declaration order, holding
 * that size's label. toString returns the label, so an ArrayAdapter can show the entries as they
 * are.
 */
package item;

import game.LevelManager;

import java.util.ArrayList;

/**
 * One board size in the setup spinner, shown by its label.
 */
public class LevelItem {
    private final String value;

    private LevelItem(String value) {
        this.value = value;
    }

    public static ArrayList<LevelItem> getItems() {
        ArrayList<LevelItem> items = new ArrayList<>();
        for (LevelManager.BoardSize size : LevelManager.BoardSize.values()) {
            items.add(new LevelItem(size.getLabel()));
        }
        return items;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
