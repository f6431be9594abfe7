package zq.whu.zswd.nodes.news;

/**
 * Holds one full news article, filled once through the constructor; the fields stay public and can
 * be changed afterwards.
 */
public class NewsContent {
    public int id;
    public String imageUrl, tag, title, author, published, category, source_url, content, share_url;
    public boolean show_thumb;

    /**
     * The parameter order differs from the field order: thumb comes before shareurl. Also, image,
     * cate and surl fill imageUrl, category and source_url.
     */
    public NewsContent(int id,String image,String tag,String title,String author,
                       String published,String cate,String surl,String content,boolean thumb,String shareurl){
        this.id = id;
        this.imageUrl = image;
        this.tag = tag;
        this.title = title;
        this.author = author;
        this.published = published;
        this.category = cate;
        this.source_url = surl;
        this.content = content;
        this.show_thumb = thumb;
        this.share_url = shareurl;
    }

    /**
     * Leaves out show_thumb.
     */
    public String toString(){
        return   "[id:" + id + "],"
                +"[image_url:" + imageUrl + "],"
                +"[tag:" + tag + "],"
                +"[title:" + title + "],"
                +"[author:" + author + "],"
                +"[published:" + published + "],"
                +"[category:" + category + "],"
                +"[source_url:" + source_url + "],"
                +"[content:" + content + "],"
                +"[share_url:" + share_url;
    }

    public String getContent(){
        return content;
    }
}
