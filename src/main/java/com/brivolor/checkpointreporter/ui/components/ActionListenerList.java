package com.brivolor.checkpointreporter.ui.components;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;

/**
 * A linked-list of {@link java.awt.event.ActionListener}'s
 * that notifies each listener in the list if {@code actionPerformed} is called on
 * the list
 */
public class ActionListenerList extends LinkedList<ActionListener>{
    /**
     * Gets an array of all the action listeners attached to this list
     * @return all of the {@code ActionListener}s added or an empty array if no
     *         listeners have been added
     */
    public ActionListener[] get(){
        var res = new ActionListener[size()];
        toArray(res);
        return res;
    }
    
    /**
     * Processes action by passing it to each {@code ActionListener} in the list
     * @param source source object
     * @param command action command
     */
    public void actionPerformed(Object source, String command){
        actionPerformed(new ActionEvent(source, ActionEvent.ACTION_PERFORMED, command));
    }
    
    /**
     * Processes action by passing it to each {@code ActionListener} in the list
     * @param source source object
     * @param id event id
     * @param command action command
     */
    public void actionPerformed(Object source, int id, String command){
        actionPerformed(new ActionEvent(source, id, command));
    }
    
    /**
     * Processes action by passing it to each {@code ActionListener} in the list
     * @param source source object
     * @param id event id
     * @param command action command
     * @param modifiers modifier keys down
     */
    public void actionPerformed(Object source, int id, String command, int modifiers){
        actionPerformed(new ActionEvent(source, id, command, modifiers));
    }
    
    /**
     * Processes action by passing it to each {@code ActionListener} in the list
     * @param source source object
     * @param id event id
     * @param command action command
     * @param when when the event occurred
     * @param modifiers modifier keys down
     */
    public void actionPerformed(Object source, int id, String command, long when, int modifiers){
        actionPerformed(new ActionEvent(source, id, command, when, modifiers));
    }
    
    /**
     * Processes action by passing it to each {@code ActionListener} in the list
     * @param ae action event
     */
    public void actionPerformed(ActionEvent ae){
        for(ActionListener l : this){
            if(l != null){
                l.actionPerformed(ae);
            }
        }
    }
}
