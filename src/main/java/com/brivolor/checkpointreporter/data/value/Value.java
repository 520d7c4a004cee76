/*
 * Typed field value with a required text form and unwrapped value.
 */
package com.brivolor.checkpointreporter.data.value;

public interface Value<T> {

    @Override
    public String toString();
    public T valueOf();

}
