// Stand-in for AndServer's StorageWebsite (com.yanzhenjie.andserver, not served): serves the
// files under a folder; "/" and folder paths give the folder's index.html.
package com.yanzhenjie.andserver.framework.website;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class StorageWebsite extends Website {
    private final String rootPath;

    public StorageWebsite(String rootPath) {
        this.rootPath = rootPath;
    }

    @Override
    public boolean intercept(String path) {
        return file(path).isFile();
    }

    @Override
    public InputStream open(String path) throws IOException {
        return new FileInputStream(file(path));
    }

    private File file(String path) {
        File file = new File(rootPath, path);
        return file.isDirectory() ? new File(file, "index.html") : file;
    }
}
