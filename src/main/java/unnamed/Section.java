/*
 * Holds one section title, given at construction; the field stays public and writable.
 */
package unnamed;

public class Section {
    public String title;

    public Section(String title) {
        this.title = title;
    }
}
