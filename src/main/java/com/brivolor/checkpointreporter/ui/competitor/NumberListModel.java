/*
 * Serves the enumerator's proposed numbers to a JList in ascending order. It keeps its own copy,
 * refreshed only when reload is called, so the list changes only when the panel asks.
 */
package com.brivolor.checkpointreporter.ui.competitor;

import com.brivolor.checkpointreporter.core.CompetitorEnumerator;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;

class NumberListModel extends AbstractListModel {

    private final CompetitorEnumerator cmpEnum;
    private final List<Integer> selected;

    public NumberListModel(CompetitorEnumerator cmpEnum) {
        this.cmpEnum = cmpEnum;
        this.selected = new ArrayList<>();
    }

    /**
     * Copies the proposal and sorts it by natural order; old rows are reported removed and then
     * new rows added, so 3 old and 5 new rows fire removed 0..2 and then added 0..4.
     */
    public void reload() {
        final int oldSize = selected.size();

        selected.clear();
        selected.addAll(cmpEnum.getProposal());
        selected.sort(null);

        // The whole list is replaced, so no selection stays on a row whose number changed
        if (oldSize > 0) {
            fireIntervalRemoved(this, 0, oldSize - 1);
        }
        if (!selected.isEmpty()) {
            fireIntervalAdded(this, 0, selected.size() - 1);
        }
    }

    @Override
    public int getSize() {
        return selected.size();
    }

    /**
     * Returns -1 for an absent number, which selectEntries checks before selecting.
     */
    public int indexOf(Object i) {
        return selected.indexOf(i);
    }

    @Override
    public Object getElementAt(int index) {
        return selected.get(index);
    }

}
