/*
 * The outer class has no fields and only groups GamesBean, a static nested class that needs no
 * outer instance.
 */
package com.app.model.protocol.bean;

import java.io.Serializable;

/**
 * 匹配到的小游戏
 */
public class MatchGameB {
    /** 推荐一起玩的一个小游戏 */
    public static class GamesBean implements Serializable {
        /**
         * Serializable, so a game can be passed in an Intent or Bundle extra; all fields are
         * read-only from outside.
         */
        private int id;
        private String name;
        private String icon_url;
        private String icon_small_url;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getIcon_url() {
            return icon_url;
        }

        public String getIcon_small_url() {
            return icon_small_url;
        }
    }
}
