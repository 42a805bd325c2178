/*
 * fastjson fills this from the floatmenu answer, and showFloatView passes the whole bean to the
 * float window. Only data.submenu is mapped here; the answer's code and msg have no property and
 * are not kept.
 */
package com.common.lib.entity;

import java.util.List;

/**
 * The platform server's float menu: {"code","msg","data":{"submenu":[{"name","icon","url"}]}}.
 */
public class FloatViewMessageBean {
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        private List<Submenu> submenu;

        public List<Submenu> getSubmenu() {
            return submenu;
        }

        public void setSubmenu(List<Submenu> submenu) {
            this.submenu = submenu;
        }
    }

    /**
     * One menu entry. FloatViewTest shows an entry's url reaching GameNoticeWebviewActivity as its
     * "url" extra.
     */
    public static class Submenu {
        private String name;
        private String icon;
        private String url;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
