/*
 * Holds one integer mode constant and a source-retention marker annotation with no members.
 */
package com.app.yuewangame.constant;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface ModeFlags {
    @Retention(RetentionPolicy.SOURCE)
    @interface ScopeOnlyMarker { }

    int modeOne   = 1;
}
