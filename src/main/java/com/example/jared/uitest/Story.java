/*
 * Loads one chapter's lines from assets into memory and decodes the line at currentindex into the
 * indices the story moves to next. ReadInfo must run first. LoadNextIndex then writes its targets
 * into the public fields, which callers read after checking the returned type.
 */
package com.example.jared.uitest;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 当前章节的剧情库和剧情进度。只存数据，整个对象由 Gson 存取。
 * 章节文件 assets/章节名.txt，每行一句台词：内容'发送者'类型'a'b'c
 * 类型即 LoadNextIndex 的返回值，a、b、c 是它设置的索引（用不到的省略）。
 */
public class Story {
    public String Filename;
    public int nextindex, currentindex;
    public int Aindex, Bindex, Cindex;//一次性选项
    public int Xindex, Yindex, Zindex;//可循环选项
    public boolean[] XYZ = new boolean[3];//可循环选项尚未选过

    /**
     * Each entry is one file line split on the apostrophe: field 0 is the content, 1 the sender, 2
     * the type, and 3 onward the indices.
     */
    private List<String[]> lines = new ArrayList<String[]>();

    public void ReadInfo(Context context, String filename) {
        Filename = filename;
        // Cleared first, so reading a chapter replaces the old one rather than appending. If
        // opening the asset fails, the list stays empty and LoadNextIndex returns -1 for every
        // index.
        lines.clear();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    context.getAssets().open(filename + ".txt"), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // split drops trailing empty fields, so a line ending in apostrophes yields a
                // shorter array.
                lines.add(line.split("'"));
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String GetContent(int index) {
        return lines.get(index)[0];
    }

    public String GetSubject(int index) {
        return lines.get(index)[1];
    }

    /**
     * 1 下一句为 nextindex；2 可循环选项结束，菜单之后为 nextindex；3 选项 A、B、C（无 C 时 Cindex 为 -1）；
     * 4 可循环选项 X、Y、Z；0 本章结束；-1 currentindex 不是本章的台词。
     */
    public int LoadNextIndex() {
        if (currentindex < 0 || currentindex >= lines.size()) return -1;
        String[] line = lines.get(currentindex);
        // A type field that is not a number throws NumberFormatException. Type 0, or any other
        // value, sets no index and is returned as it is.
        int type = Integer.parseInt(line[2]);
        if (type == 1 || type == 2) {
            nextindex = Integer.parseInt(line[3]);
        } else if (type == 3) {
            Aindex = Integer.parseInt(line[3]);
            Bindex = Integer.parseInt(line[4]);
            // For example, a line with fields content, sender, 3, 7 and 9 splits into five parts,
            // so A is 7, B is 9 and C becomes -1.
            Cindex = line.length > 5 ? Integer.parseInt(line[5]) : -1;
        } else if (type == 4) {
            Xindex = Integer.parseInt(line[3]);
            Yindex = Integer.parseInt(line[4]);
            Zindex = Integer.parseInt(line[5]);
        }
        return type;
    }
}
