/*
 * Holds objects weakly, wrapping each added value in a WeakReference, so the list never keeps a
 * value alive. Collected entries are pruned lazily: getContent, size, isEmpty and remove sweep
 * them out. Iteration and array conversion work on a fresh snapshot of the live values, so the
 * backing list can change during a loop.
 */
package com.brivolor.checkpointreporter.util;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

public class WeakLinkedList<T> implements Iterable<T> {

    /**
     * Keeps the order in which values were added, and adding the same object twice stores two
     * references.
     */
    private final LinkedList<WeakReference<T>> elements = new LinkedList<WeakReference<T>>();

    public void cleanup() {
        this.cleanup(null);
    }

    public Collection<T> getContent() {
        LinkedList<WeakReference<T>> dead = new LinkedList<WeakReference<T>>();
        LinkedList<T> out = new LinkedList<T>();
        // Dead references are gathered first and removed after the loop, because changing the list
        // while iterating it would throw ConcurrentModificationException.
        for(WeakReference<T> r : elements) {
            T value = r.get();
            if(value == null) {
                dead.add(r);
            } else {
                out.add(value);
            }
        }

        // WeakReference does not override equals, so removeAll drops exactly the collected
        // references.
        this.elements.removeAll(dead);

        return out;
    }

    public int size() {
        this.cleanup();
        return this.elements.size();
    }

    public boolean isEmpty() {
        this.cleanup();
        return this.elements.isEmpty();
    }

    /**
     * Matches by identity, not equals, and leaves dead entries in place.
     */
    public boolean contains(Object o) {
        for(WeakReference<T> r : elements) {
            T value = r.get();
            if(value == null) {
                continue;
            }

            if(value == o) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Iterator<T> iterator() {
        // Removing through this iterator changes only the snapshot.
        return this.getContent().iterator();
    }

    public Object[] toArray() {
        return this.getContent().toArray();
    }

    public <T> T[] toArray(T[] ts) {
        return this.getContent().toArray(ts);
    }

    public void remove(Object o) {
        this.cleanup(o);
    }

    public void add(T e) {
        // Adding null stores a reference whose get returns null, so the next sweep drops it.
        this.elements.add(new WeakReference<T>(e));
    }

    public void addAll(Collection<? extends T> clctn) {
        for(T element : clctn) {
            this.add(element);
        }
    }

    public void removeAll(Collection<?> clctn) {
        for(Object element : clctn) {
            this.remove(element);
        }
    }

    public void clear() {
        this.elements.clear();
    }

    /* Drops references whose referent has been collected, plus any
     * reference to the given target (if not null). */
    protected void cleanup(Object target) {
        LinkedList<WeakReference<T>> dead = new LinkedList<WeakReference<T>>();
        for(WeakReference<T> r : elements) {
            T value = r.get();
            // The identity match removes every duplicate reference to the target.
            if(value == null || (target != null && value == target)) {
                dead.add(r);
            }
        }

        this.elements.removeAll(dead);
    }

}
