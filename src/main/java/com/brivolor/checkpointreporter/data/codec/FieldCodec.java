package com.brivolor.checkpointreporter.data.codec;

import java.text.ParseException;

/**
 * An object that can parse/dump to/from a single serialized field of a record.
 */
public interface FieldCodec<T> {
    /**
     * Return the name of the type this codec deals with.
     */
    public String getTypeName();
    
    /**
     * Attempt to parse a field of this type. Parsing should be robust with unexpected text
     * prefixing and text suffixing the actual value.
     * 
     * @param field Field to be parsed.
     * 
     * @return Instance value of the parsed field.
     * 
     * @exception ParseException if the field is unparseable for any reason.
     */
    public T parseField(String field) throws ParseException;
    
    /**
     * Return a stringified representation of the type.
     * 
     * @param value Value of T
     * 
     * @return String representation of parameters of T.
     */
    public String dumpField(T value);
}
