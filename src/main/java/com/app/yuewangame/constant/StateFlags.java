/*
 * Declares three integer state constants, 1 to 3, and a source-retention marker annotation with no
 * members.
 */
package com.app.yuewangame.constant;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface StateFlags {
    @Retention(RetentionPolicy.SOURCE)
    @interface SourceOnlyMarker { }

    int stateOne   = 1;
    int stateTwo = 2;
    int stateThree  = 3;
}
