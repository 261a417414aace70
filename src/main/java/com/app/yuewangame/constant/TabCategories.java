/*
 * Declares three display label strings and three key strings. Each group is preceded by a
 * source-retention marker annotation with no members.
 */
package com.app.yuewangame.constant;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface TabCategories {
    @Retention(RetentionPolicy.SOURCE)
    @interface ScopeMarker { }

    String hotLabel   = "热门";
    String newLabel       = "新秀";
    String interestLabel        = "感兴趣的";

    @Retention(RetentionPolicy.SOURCE)
    @interface SourceMarker { }

    String hotKey     = "hot";
    String starKey       = "star";
    String recommendKey        = "recommend";
}
