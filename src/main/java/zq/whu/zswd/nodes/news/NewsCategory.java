/*
 * Pairs a news category name with its numeric id; toString ends with a newline so several entries
 * print on separate lines.
 */
package zq.whu.zswd.nodes.news;

public class NewsCategory {
    public String category;
    public int id;

    public NewsCategory(String category,int id){
        this.category = category;
        this.id = id;
    }

    public String toString(){
        return "category:" + category + " ,id:" + id + "\n";
    }
}
