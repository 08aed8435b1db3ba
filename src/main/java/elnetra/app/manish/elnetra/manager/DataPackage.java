package elnetra.app.manish.elnetra.manager;

import java.io.Serializable;

/**
 * One message between the two devices. code is one of the codes in AppConstants; the other fields
 * carry what that code needs. toString() is the text sent over the socket and fromString reads it
 * back.
 */
public class DataPackage implements Serializable {
    private int code;
    private int arg1;
    private int arg2;
    private int arg3;
    private String str1;
    private String str2;
    private int[] arr;

    public DataPackage(int code) {
        this.code = code;
    }

    public DataPackage(int code, int arg1, int arg2, int arg3, String str1, String str2, int[] arr) {
        this.code = code;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
        this.str1 = str1;
        this.str2 = str2;
        this.arr = arr;
    }

    public int getCode() {
        return code;
    }

    public int getArg1() {
        return arg1;
    }

    public void setArg1(int arg1) {
        this.arg1 = arg1;
    }

    public int getArg2() {
        return arg2;
    }

    public int getArg3() {
        return arg3;
    }

    public String getStr1() {
        return str1;
    }

    public String getStr2() {
        return str2;
    }

    public int[] getArr() {
        return arr;
    }

    /**
     * Every field ends with ';'. A string is written as its length, ':' and its characters, so a
     * name may hold ';'. The array is its length followed by its values. A missing string or array
     * has length -1. The text says where it ends, so whatever follows it is ignored when read.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(code).append(';').append(arg1).append(';').append(arg2).append(';').append(arg3).append(';');
        for (String s : new String[]{str1, str2}) {
            if (s == null) sb.append("-1:;");
            else sb.append(s.length()).append(':').append(s).append(';');
        }
        sb.append(arr == null ? -1 : arr.length).append(';');
        if (arr != null)
            for (int value : arr) sb.append(value).append(';');
        return sb.toString();
    }

    /**
     * Reads the package at the start of text. The bytes after it, such as the rest of a reused
     * read buffer, are ignored.
     */
    public static DataPackage fromString(String text) {
        int[] pos = {0};
        int code = readInt(text, pos, ';');
        int arg1 = readInt(text, pos, ';');
        int arg2 = readInt(text, pos, ';');
        int arg3 = readInt(text, pos, ';');
        String str1 = readString(text, pos);
        String str2 = readString(text, pos);
        int length = readInt(text, pos, ';');
        int[] arr = length < 0 ? null : new int[length];
        for (int i = 0; i < length; i++)
            arr[i] = readInt(text, pos, ';');
        return new DataPackage(code, arg1, arg2, arg3, str1, str2, arr);
    }

    private static int readInt(String text, int[] pos, char end) {
        int stop = text.indexOf(end, pos[0]);
        int value = Integer.parseInt(text.substring(pos[0], stop));
        pos[0] = stop + 1;
        return value;
    }

    private static String readString(String text, int[] pos) {
        int length = readInt(text, pos, ':');
        String s = length < 0 ? null : text.substring(pos[0], pos[0] + length);
        pos[0] += Math.max(length, 0) + 1;
        return s;
    }
}
