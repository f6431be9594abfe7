/*
 * Holds one article's summary fields, without body, source or share links, all set once by the
 * constructor.
 */
package zq.whu.zswd.nodes.news;

public class NewsTimeLine {
    public int id;
    public String title, author, image, published, category, tag;

    /**
     * Arguments come in the order title, author, image, which differs from the field declaration
     * order, so callers must match this signature.
     */
    public NewsTimeLine(int id,String title,String author,String image,
                        String published,String category,String tag){
        this.id =id;
        this.title = title;
        this.author = author;
        this.image = image;
        this.published = published;
        this.category = category;
        this.tag = tag;
    }

    /**
     * Ends with a newline, so several entries print on separate lines.
     */
    public String toString(){
        return "id:" + id + ", title:" + title
                + ", author:" + author + ", image:" + image
                + ", published:" + published + ", category:" + category
                + ", tag:" + tag + "\n";
    }
}
