/*
 * Gets the new number of selected items after each selection change.
 */
package ui.adapter;

public interface SelectionListener {
    void onSelectionChanged(int selectedCount);
}
