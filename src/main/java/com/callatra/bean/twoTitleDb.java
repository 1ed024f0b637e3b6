package com.callatra.bean;

/**
 * A chapter of a group, read with Gson from the chapter data.
 */
public class twoTitleDb {
    private String cate_id;
    private String cate_name;

    public String getCate_id() {
        return cate_id;
    }

    public String getCate_name() {
        return cate_name;
    }
}
