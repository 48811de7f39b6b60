package io.github.peltarel.common.util;

public class StringUtil {

    public static String camelToSnake(String origin) {
        // Inserts "_" before any capital that is not the first character and keeps case: "fooBar"
        // gives "foo_Bar".
        return origin.replaceAll("(?<=[^^])([A-Z])","_$1");
    }

    /**
     * 파일 경로를 전달받아 ".확장자명" 부분을 반환함.
     *
     * @param filename 파일 경로
     * @return ".확장자명" 모양의 String. 파일명이 없는 경우 "" 반환.
     */
    public static String getFileExtend(String filename) {
        // With no dot, the whole name follows the dot: "abc" gives ".abc". Only an empty or null
        // input gives "" or ".".
        return filename == null ? "" : "." + filename.replaceAll("^.*\\.", "");
    }

    /**
     * 주어진 String이 비어 있는지 조사하는 메소드
     *
     * @param s 검사할 String
     * @return s가 비어 있는 경우 true, 아닌 경우 false
     */
    public static boolean isEmpty(String s) {
        return s == null || s.equals("");
    }

    /**
     * 주어진 String이 null 이거나 공백 혹은 빈 문자열인지 조사하는 메소드
     *
     * @param s 검사할 String
     * @return s가 null/빈 문자열인 경우 true, 아닌 경우 false
     */
    public static boolean isBlank(String s) {
        return s == null || s.trim().equals("");
    }

    /**
     * 파일 경로가 입력되었을 때 파일명(확장자 포함)만 반환하는 메소드
     *
     * @param filePath 파일 경로
     * @return 파일명
     */
    public static String getFileName(String filePath) {
        // Splits only on backslashes, so forward-slash paths come back whole.
        return (filePath == null) ? "" : filePath.replaceAll("^.*\\\\", "");
    }

    /**
     * 주어진 길이만큼 랜덤한 문자열 생성
     *
     * @param size 문자열 길이
     * @return 길이가 size인 String
     */
    public static String getRandomStr(int size) {
        String randomString = "";
        for (int i = 0; i < size; i++) {
            // Letters A to Z only, 65 being 'A'; not meant for secrets.
            char c = (char) ((Math.random() * 26) + 65);
            randomString += c;
        }
        return randomString;

    }

    public static boolean equals(Object obj1, Object obj2) {
        // Compares string forms, so null equals "null" and 1 equals "1".
        return (obj1 + "").equals(obj2 + "");
    }
}
