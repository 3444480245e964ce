/*
 * A plain name and value pair in two public, mutable fields.
 */
package unnamed;

public class Header {
    public String name;
    public String value;
}
