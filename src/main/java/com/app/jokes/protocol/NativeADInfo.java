/*
 * Mutable public fields, where position defaults to 0 and isInsert to false.
 */
package com.app.jokes.protocol;

public class NativeADInfo {
    public int position;
    public boolean isInsert;
}
