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

    public void reload() {
        final int oldSize = selected.size();

        selected.clear();
        selected.addAll(cmpEnum.getProposal());
        selected.sort(null);

        // Manage deleted elements
        if (oldSize > selected.size()) {
            fireIntervalRemoved(this, selected.size(), oldSize - 1);
        }

        // Manage changed elements
        if (oldSize <= selected.size()) {
            fireContentsChanged(this, 0, oldSize);
        }

        // Manage added elements
        if (oldSize < selected.size()) {
            fireIntervalAdded(this, oldSize, selected.size() - 1);
        }
    }

    @Override
    public int getSize() {
        return selected.size();
    }

    public int indexOf(Object i) {
        return selected.indexOf(i);
    }

    @Override
    public Object getElementAt(int index) {
        return selected.get(index);
    }

}
