/*
 * Role id, name, level, server id and cpsid are all strings. BaseChildApi copies them into its
 * role and order forms, where a null field is sent as the text "null" because form values pass
 * through String.valueOf.
 */
package com.common.lib.entity;

/**
 * A game role as the SDK sends it to the platform server.
 */
public class CosumerData {
    private String role_id;
    private String role_name;
    private String role_level;
    private String cpsid;
    /**
     * Sent with role reports but not with orders.
     */
    private String server_id;

    public String getRole_id() {
        return role_id;
    }

    public void setRole_id(String role_id) {
        this.role_id = role_id;
    }

    public String getRole_name() {
        return role_name;
    }

    public void setRole_name(String role_name) {
        this.role_name = role_name;
    }

    public String getRole_level() {
        return role_level;
    }

    public void setRole_level(String role_level) {
        this.role_level = role_level;
    }

    public String getCpsid() {
        return cpsid;
    }

    public void setCpsid(String cpsid) {
        this.cpsid = cpsid;
    }

    public String getServer_id() {
        return server_id;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }
}
