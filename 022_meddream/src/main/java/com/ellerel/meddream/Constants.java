package com.ellerel.meddream;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class Constants {
    private Constants() {
    }

    public static final Charset DEFAULT_CHARSET = StandardCharsets.UTF_8;
}
