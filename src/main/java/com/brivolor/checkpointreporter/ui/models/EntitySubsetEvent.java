/*
 * Immutable change notice from an EntitySubsetModel, carrying an integer type code and an
 * inclusive range of affected rows; factory methods build each kind, and the single-row forms use
 * the same index for both ends.
 */
package com.brivolor.checkpointreporter.ui.models;

public final class EntitySubsetEvent {
    public static final int EVT_INSERT = 1;
    public static final int EVT_UPDATE = 2;
    public static final int EVT_DELETE = 3;

    /**
     * Reload events carry -1 as both first and last, since the whole row list may have changed;
     * listeners must not read them as row indices.
     */
    public static final int EVT_RELOAD = 4;


    public static EntitySubsetEvent insert(EntitySubsetModel<?, ?> source, int first, int last) {
        return new EntitySubsetEvent(source, EVT_INSERT, first, last);
    }

    /**
     * For example insert(source, 3) gives first 3 and last 3.
     */
    public static EntitySubsetEvent insert(EntitySubsetModel<?, ?> source, int row) {
        return insert(source, row, row);
    }


    public static EntitySubsetEvent update(EntitySubsetModel<?, ?> source, int first, int last) {
        return new EntitySubsetEvent(source, EVT_UPDATE, first, last);
    }

    public static EntitySubsetEvent update(EntitySubsetModel<?, ?> source, int row) {
        return update(source, row, row);
    }


    public static EntitySubsetEvent delete(EntitySubsetModel<?, ?> source, int first, int last) {
        return new EntitySubsetEvent(source, EVT_DELETE, first, last);
    }

    public static EntitySubsetEvent delete(EntitySubsetModel<?, ?> source, int row) {
        return delete(source, row, row);
    }


    public static EntitySubsetEvent reload(EntitySubsetModel<?, ?> source) {
        return new EntitySubsetEvent(source, EVT_RELOAD, -1, -1);
    }


    private final EntitySubsetModel<?, ?> source;
    private final int type;
    private final int first, last;


    /**
     * Private so events come only from the factory methods, which fix the type code.
     */
    private EntitySubsetEvent(EntitySubsetModel<?, ?> source, int type, int first, int last) {
        this.source = source;
        this.type = type;
        this.first = first;
        this.last = last;
    }

    public EntitySubsetModel<?, ?> getSource() { return source; }
    public int getType() { return type; }

    public int getFirst() {
        return first;
    }

    public int getLast() {
        return last;
    }
}
