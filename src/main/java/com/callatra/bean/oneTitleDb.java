package com.callatra.bean;

import java.util.List;

/**
 * A chapter group, read with Gson from the chapter data: total is the group's question count as
 * numeric text, and chapters are its rows.
 */
public class oneTitleDb {
    private String cate_p_id;
    private String cate_name;
    private String total;
    private List<twoTitleDb> chapters;

    public String getCate_p_id() {
        return cate_p_id;
    }

    public String getCate_name() {
        return cate_name;
    }

    public String getTotal() {
        return total;
    }

    public List<twoTitleDb> getChapters() {
        return chapters;
    }
}
