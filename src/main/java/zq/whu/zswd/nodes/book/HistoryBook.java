/*
 * Plain holder for a returned book's name and return date, both empty until set.
 */
package zq.whu.zswd.nodes.book;

public class HistoryBook {
    public String name = "";
    public String returnDate = "";
    
    public HistoryBook() {}
    
    public String toString() {
        return "hbook" + "[" + " name: " + name + " return_date: " + returnDate + " ]";
    }
}
