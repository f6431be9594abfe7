package zq.whu.zswd.nodes.news;

/**
 * Pairs a category label with its id; toString ends in a newline.
 */
public class NewsCategory {
    public String category;
    public int id;

    public NewsCategory(String c,int i){
        this.category = c;
        this.id = i;
    }

    public String toString(){
        return "category:" + category + " ,id:" + id + "\n";
    }
}
