/*
 * Catalog entry whose five fields are all strings, page included; nothing here converts them.
 */
package cnki.net.psmc.moudle.detail;

import cnki.net.psmc.moudle.BaseModel;

/**
 * json后台返回的pdf目录的数据
 */
public class DetailPdfCatlogMoudle extends BaseModel {
    public String icon;
    public String name;
    public String id;
    public String page;
    public String pid;
}
