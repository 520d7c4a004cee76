package com.brivolor.checkpointreporter.data.table;

/**
 * Wraps a key value for sorting arrays and tables
 */
public class SortKey implements Comparable<SortKey>
{
    /** Key is a string */
    public static final String TYPE_STRING = "STRING";
    /** Key is an integer */
    public static final String TYPE_INTEGER = "INTEGER";
    /** Key is any other object */
    public static final String TYPE_OBJECT = "OBJECT";
    
    /** Value less than argument */
    public static final int SORT_BEFORE = -1;
    /** Value is the same as argument */
    public static final int SORT_SAME = 0;
    /** Value greater than argument */
    public static final int SORT_AFTER = 1;
    
    /**
     * Creates tuple of sort keys from a set of key values
     * 
     * @param elements elements to convert
     * @return array of sort keys
     */
    public static SortKey[] makeTuple( Object... elements )
    {
        SortKey[] tuple = new SortKey[elements.length];
        for( int i = 0; i < elements.length; i++ ) {
            tuple[i] = new SortKey(elements[i]);
        }
        return tuple;
    }
    
    private final Object obj;
    private final Class<?> type;
    
    /**
     * Construct key from a value
     * @param obj value of key
     */
    public SortKey( Object obj )
    {
        this.obj = obj;
        if( obj != null ) {
            this.type = obj.getClass();
        } else {
            this.type = null;
        }
    }
    
    /**
     * Get value of key
     * @return value
     */
    public Object getValue()
    {
        return this.obj;
    }
    
    /**
     * Get type of key
     * @return type
     */
    public Class<?> getType()
    {
        return this.type;
    }
    
    /**
     * Is key a null value?
     * @return true if null
     */
    public boolean isNull()
    {
        return this.obj == null;
    }
    
    @Override
    public String toString()
    {
        if( this.isNull() ) {
            return "<SortKey null>";
        }
        return "<SortKey " + this.type.getCanonicalName() 
                + " " + this.obj.toString() 
                + ">";
    }
    
    @Override
    public int compareTo(SortKey o)
    {
        if( this.isNull() ) {
            if( o.isNull() ) {
                return 0;
            }
            return 1;
        }
        
        // Compare values directly only when both keys hold the same type
        if( this.type.equals(o.getType()) ) {
            if( this.obj instanceof Comparable ) {
                return ((Comparable)(this.obj)).compareTo ( (Comparable)(o.getValue()) );
            }
        }
        return this.toString().compareTo(o.toString());
    }        
}
