/*
 * View whose current tab is read and set by its label, with change listeners to register, remove
 * and list.
 */
package com.brivolor.checkpointreporter.ui;

import javax.swing.event.ChangeListener;

public interface MultiTabView {
    public void addChangeListener(ChangeListener l);
    public void removeChangeListener(ChangeListener l);
    public ChangeListener[] getChangeListeners();

    public String getCurrentTabLabel();
    public void setCurrentTabFromLabel(String tab);
}
