/*
 * Carries either a message or a wrapped exception returned by getCause; the String constructor
 * leaves the cause null.
 */
package vsis.im.search;

public class SearchException extends Exception {
   
    private Exception rootCauseException = null;
    
    public SearchException(Exception e) {
        super("");
        this.rootCauseException = e;
    }
    
    public SearchException(String s) {
        super(s);
    }
    
    public Throwable getCause() {
        return this.rootCauseException;
    }
}
