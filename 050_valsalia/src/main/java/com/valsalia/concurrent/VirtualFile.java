package com.valsalia.concurrent;

import java.io.File;

/** The local file that LocalFile opens: a java.io.File under the name LocalFile gives it. */
class VirtualFile extends File {

    VirtualFile(String path) {
        super(path);
    }
}
