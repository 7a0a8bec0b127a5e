package com.valsalia.msg.session;

import com.valsalia.msg.channel.AdminProvider;

/** The rows of a panel as the registry's provider gives them. */
public class RowSourceAdapter implements RowSource {
    private final AdminProvider provider;

    public RowSourceAdapter(AdminProvider provider) {
        this.provider = provider;
    }

    public AdminProvider getProvider() {
        return provider;
    }
}
