package com.ui.core;

/** The screens a game can watch with setOpenViewListener; getId is the id of the screen's root view. */
public enum ViewId {
    LOGIN_INDEX(R.id.rl_login_index_root),
    LOGIN_DIALOG(R.id.rl_dialog_login_root),
    ACCOUNT_CENTER(R.id.rl_account_center_root);

    private final int id;

    ViewId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
