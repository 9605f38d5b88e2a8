/*
 * Mutable record of public fields that callers set and read directly; enabled starts false and the
 * rest start at Java defaults.
 */
package app.session;

public class DataHolder {

    public boolean enabled = false;
    public String label;
    public String title;
    public String subtitle;
    public String url;
    public int count;
    public String body;
    public String message;
    public String extra;

}
