/*
 * token() parses the saved session into this class on each call and sends data.token with each
 * authorized request. Only data.id and data.token are mapped.
 */
package com.common.lib.entity;

/**
 * The platform server's login answer: {"code","msg","data":{"id","token"}}.
 */
public class UserInfo {
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        private String id;
        private String token;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }
    }
}
