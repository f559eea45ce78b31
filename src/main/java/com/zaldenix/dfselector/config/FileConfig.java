package com.zaldenix.dfselector.config;

/**
 * 文件选择器的配置
 */
public class FileConfig {
    /** 选择文件夹 */
    public static final int SELECT_FOLDER = 10;

    /** 对话框标题 */
    public String title;
    /** 是否可以多选 */
    public boolean multiModel;
    /** 最上层目录，不能再往上 */
    public String rootPath;
    /** 打开时所在的目录 */
    public String startPath;
    /** 选择类型：10 = 只选文件夹，其他 = 文件夹里的文件 */
    public int selectType;
}
