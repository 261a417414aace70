/*
 * Walks the input by code point, so surrogate pairs such as emoji are judged and dropped whole,
 * and builds the filtered string in one pass.
 */
package com.app.utils;

/**
 * 搜索输入的过滤：只留下文字（各种语言的字母、汉字）和数字，词之间的空白并成一个空格，
 * 去掉首尾空白；标点、符号、表情都去掉。只有符号的输入过滤后是空字符串
 */
public class StringFilterUtil {

    public static String filter(String input) {
        if (input == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder(input.length());
        boolean pendingSpace = false;
        int i = 0;
        while (i < input.length()) {
            int codePoint = input.codePointAt(i);
            i += Character.charCount(codePoint);
            if (Character.isLetterOrDigit(codePoint)) {
                // A space is written only between two kept characters. "  Hi,  世界!! 2 " gives "Hi
                // 世界 2", while "a,b" gives "ab", because punctuation alone never sets
                // pendingSpace.
                if (pendingSpace && builder.length() > 0) {
                    builder.append(' ');
                }
                pendingSpace = false;
                builder.appendCodePoint(codePoint);
            } else if (Character.isWhitespace(codePoint) || Character.isSpaceChar(codePoint)) {
                pendingSpace = true;
            }
        }
        return builder.toString();
    }
}
