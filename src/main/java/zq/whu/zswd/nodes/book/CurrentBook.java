/*
 * Plain holder for one currently borrowed book; -1 and empty strings mark fields not yet filled.
 */
package zq.whu.zswd.nodes.book;

public class CurrentBook {
    public int index = -1;
    public String name = "";
    public String shouldReturnDate = "";
    
    public CurrentBook() {}

    public String toString() {
        return "cbook"+"[" + " index: " + index + " name: " + name  + " should_return_date: " + shouldReturnDate + " ]";
    }
}
