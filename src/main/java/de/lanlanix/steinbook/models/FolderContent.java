package de.lanlanix.steinbook.models;

import java.io.File;

/**
 * One entry of a gallery listing. type: 1 a folder, 0 a file; fileType: 0 a JPEG, -1 anything
 * else.
 */
public class FolderContent {
    private File file;
    private String name;
    private Integer type;
    private int fileType;

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }
}
