/*
 * Matches XML documents against XPath expressions in two directions: the forward index stores
 * documents and answers an XPath with the ids of matching documents, and the reverse index stores
 * XPaths and answers a document with the ids of matching expressions. Both reduce their input to a
 * conjunction of disjunctions of path literals. A document becomes one disjunction of its parsed
 * paths, and an XPath becomes its unrolled clause. The shared Index class maps literals to
 * disjunction ids and disjunction ids to owner ids. Each index guards its tables with its own
 * reader-writer lock, and path keys share their prefixes through a global intern table.
 */
package net.ixnerix.impl.index;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;

import net.ixnerix.impl.index.xpath.DocumentParserCallback;
import net.ixnerix.impl.index.xpath.Expression;
import net.ixnerix.impl.index.xpath.XPath;
import net.ixnerix.impl.xml.XmlParser;
import net.ixnerix.index.IndexService;

public class IndexServiceImpl implements IndexService {

    /**
     * Statistics counters, filled in by the SplitString constructor and intern, printed by
     * printStats.
     */
    static int totalSplitStrings;
    static int totalChars;
    static int totalInternedChars;
    static int totalSuffixChars;

    /**
     * Shared across all indexes; maps each prefix string to the first equal instance seen, so
     * equal prefixes become the same object.
     */
    static HashMap internTable = new HashMap();
    
    /**
     * Returns the stored instance if an equal string was seen before, otherwise stores this one
     * and counts its characters as newly interned.
     */
    static synchronized String intern( String str ) {
	
	String interned = (String)internTable.get(str);

	if (interned == null) {
	    internTable.put(str,str);
	    interned = str;
	    totalInternedChars += str.length();
	}

	return interned;
    }
	
    /**
     * Writer-preferring lock: once a writer sets inWrite, new readers block even while earlier
     * readers are still draining.
     */
    class ReadWriteLock {

	boolean inWrite;
	int readers;

	synchronized void enterWrite() throws IndexException {

	    // do not allow multiple writes at once

	    while ( inWrite ) {
		try {
		    wait();
		} catch (InterruptedException e) {
		    throw new IndexException("Unable to acquire write lock.", e);
		}
	    }

	    // Claims the write flag before waiting for readers, so no new reader can get in while the
	    // writer waits for the current ones to leave.
	    inWrite = true;
	    
	    // do not allow writes while readers

	    while ( readers > 0 ) {
		try {
		    wait();
		} catch (InterruptedException e) {
		    throw new IndexException("Unable to acquire write lock.", e);
		}
	    }
	}

	/**
	 * Guarded by inWrite so a call from a finally block is harmless when the lock was never taken.
	 */
	synchronized void leaveWrite() {

	    if ( inWrite ) {
		inWrite = false;
		notifyAll();
	    }
	}

	synchronized void enterRead() throws IndexException {

	    // do not allow reads while writing 

	    while ( inWrite ) {
		try {
		    wait();
		} catch (InterruptedException e) {
		    throw new IndexException("Unable to acquire read lock.", e);
		}
	    }

	    readers++;
	}

	/**
	 * Wakes waiting writers only when the last reader leaves, since a writer waits for the reader
	 * count to reach zero.
	 */
	synchronized void leaveRead() {

	    if ( --readers == 0 ) {
		notifyAll();
	    }
	}
    }

    /**
     * Each call returns a new, empty in-memory index.
     */
    public IndexService.Index getIndex(File dir) throws IOException {
	return new ForwardIndex();
    }

    public IndexService.ReverseIndex getReverseIndex(File dir) throws IOException {
	return new ReverseIndex();
    }

    public void printStats() {
	System.out.println("Split Strings:        " + totalSplitStrings);
	System.out.println("Total Chars:          " + totalChars);
	System.out.println("Total Interned Chars: " + totalInternedChars);
	System.out.println("Total Suffix Chars:   " + totalSuffixChars);
    }

    /**
     * Parses the document into its set of paths and wraps them as a one-disjunction CNF:
     * and(or(p1, p2, ...)), each path held as a SplitString. Parser failures surface as
     * BadDocumentException.
     */
    Expression.Clause getLogicalExpression(InputStream doc, byte[] buf) throws IOException, BadDocumentException {

	DocumentParserCallback cb = new DocumentParserCallback();
	Expression.Clause cnf = new Expression.Clause("and");
	Expression.Clause disjunction = new Expression.Clause("or");

	try {
	    System.currentTimeMillis();
	    XmlParser.parse(doc, buf, cb);
	    System.currentTimeMillis();

	    // The TreeSet gives the literals in sorted order with duplicate paths already merged.
	    TreeSet paths = cb.getPaths();

	    Iterator i = paths.iterator();
	    while (i.hasNext()) {
		String path = (String) i.next();
		disjunction.addSubexpression(new Expression.Literal(new SplitString(path)));
	    }

	    cnf.addSubexpression(disjunction);

	    return cnf;

	} catch (XmlParser.Exception e) {
	    throw new BadDocumentException("Unable to parse document.", e);
	}
    }
	
    /**
     * Stores documents; each added document takes up exactly one disjunction whose literals are
     * its paths.
     */
    class ForwardIndex implements IndexService.Index {

	File dir;

	/**
	 * Parse buffer shared by add and remove; both are synchronized, so only one parse uses it at a
	 * time.
	 */
	byte buf[] = new byte[8192];
	Index index = new Index();
	ReadWriteLock lock = new ReadWriteLock();

	public synchronized void add(String id, InputStream doc) throws IOException, BadDocumentException, IndexException {

	    try {
		// Parsing happens before the write lock is taken, so readers are not blocked during the
		// parse.
		Expression.Clause paths = getLogicalExpression(doc, buf);

		lock.enterWrite();
		index.add(id, paths);
	    } finally {
		// Also runs when parsing throws before enterWrite; leaveWrite then does nothing, because
		// this synchronized method is the only writer.
		lock.leaveWrite();
	    }
	}

	public synchronized void remove(String id, InputStream doc) throws IOException, BadDocumentException, IndexException {

	    try {
		Expression.Clause paths = getLogicalExpression(doc, buf);
		lock.enterWrite();
		index.remove(id, paths);
	    } finally {
		lock.leaveWrite();
	    }
	}

	/**
	 * Answers an XPath with ids of documents whose paths satisfy every disjunction of the unrolled
	 * query. Parse errors from the XPath surface as IllegalArgumentException and become
	 * BadQueryException.
	 */
	public String[] query(String xpath) throws BadQueryException, IndexException {
	    
	    lock.enterRead();
	    try {
		// Upper-casing puts every query into one case before it is compiled.
		XPath compiledXPath = new XPath(xpath.toUpperCase());
		Expression.LogicalExpression paths = compiledXPath.unroll();

		TreeSet res = index.query(paths, true);
		
		if (res == null) {
		    return null;
		}
		    
		// The zero-length STRING_ARR only supplies the element type; toArray allocates a String
		// array of the right size.
		String[] retVal = (String[]) res.toArray(STRING_ARR);

		return retVal;

	    } catch (IllegalArgumentException e) {
		throw new BadQueryException("Invalid XPath.", e);
	    } finally {
		lock.leaveRead();
	    }
	}
    }

    /**
     * Stores XPath expressions; a document is then matched against all stored expressions at once.
     */
    class ReverseIndex implements IndexService.ReverseIndex {

	File dir;

	byte buf[] = new byte[8192];
	Index index = new Index();
	ReadWriteLock lock = new ReadWriteLock();

	public void add(String id, String xpath) throws BadQueryException, IndexException {
	    lock.enterWrite();
	    try {
		XPath compiledXPath = new XPath(xpath.toUpperCase());
		Expression.LogicalExpression paths = compiledXPath.unroll();
		index.add(id, (Expression.Clause) paths);
	    } catch (IllegalArgumentException e) {
		throw new BadQueryException("Invalid xpath.", e);
	    } finally {
		lock.leaveWrite();
	    }
	}

	public void remove(String id, String xpath) throws BadQueryException, IndexException {
	    lock.enterWrite();
	    try {
		XPath compiledXPath = new XPath(xpath.toUpperCase());
		Expression.LogicalExpression paths = compiledXPath.unroll();
		index.remove(id, (Expression.Clause) paths);
	    } catch (IllegalArgumentException e) {
		throw new BadQueryException("Invalid xpath.", e);
	    } finally {
		lock.leaveWrite();
	    }			    
	}

	/**
	 * Answers a document with ids of stored XPaths whose every disjunction contains at least one
	 * of the document's paths.
	 */
	public String[] query(InputStream doc) throws IOException, BadDocumentException, IndexException {

	    lock.enterRead();    
	    try {

		// A fresh buffer per call, because several readers can run this method at once under the
		// shared read lock.
		Expression.Clause paths = getLogicalExpression(doc, new byte[buf.length]);

		return (String[]) index.query(paths, false).toArray(STRING_ARR);

	    } finally {
		lock.leaveRead();    
	    }
	}

    }

    /**
     * Zero-length template passed to toArray so the result comes back as String[].
     */
    String[] STRING_ARR = new String[0];

    /**
     * A path string kept as an interned prefix plus a private suffix, so many paths under the same
     * parent share one prefix object.
     */
    static final class SplitString {

	final String prefix;
	final String suffix;
	int hashCode;

	SplitString(String whole) {

	    int prefixLen = findPrefixLength(whole);

	    // The prefix is interned so equals can compare prefixes by identity; the suffix is left as
	    // is. The hash is that of the whole string, keeping it equal to the hash of the plain
	    // String.
	    prefix = intern(substring(whole, 0, prefixLen));
	    suffix = substring(whole, prefixLen, whole.length());
	    hashCode = whole.hashCode();
	    totalSplitStrings++;
	    totalChars += whole.length();
	    totalSuffixChars += suffix.length();
	}

	static int findPrefixLength(String str1) {
	    
	    // The prefix ends at '[' for attribute paths, otherwise at the first quote.
	    int len;
	    int amp = str1.indexOf('@');
	    if (amp == -1)
		len = str1.indexOf('\'');
	    else
		len = str1.indexOf('[');
	    
	    // Find the last '/'
	    if (len == -1)
		len = str1.lastIndexOf('/');
	    
	    // The split point includes the delimiter; with no '/' either, len is -1 and the prefix is
	    // empty.
	    return len + 1;
	}

	/**
	 * Builds a new String from a copied char array covering [from, to).
	 */
	static String substring(String in, int from, int to) {
	    char[] out = in.toCharArray();
	    return new String(out, from, to - from);
	}
		
	public int hashCode() {
	    return hashCode;
	}

	/**
	 * Compares with another SplitString by prefix identity and suffix value, which holds only
	 * because both prefixes came from intern.
	 */
	public boolean equals(Object o) {
		
	    if (o instanceof SplitString) {
		    
		SplitString other = (SplitString) o;
		return (prefix == other.prefix) && suffix.equals(other.suffix);
	    }

	    if (o instanceof String) {

		String other = (String) o;
		// A plain String is equal when it has the same characters as prefix + suffix. Together
		// with hashCode this lets a SplitString lookup find String keys in a HashMap too.
		return (other.length() == prefix.length() + suffix.length()) && other.startsWith(prefix) && other.endsWith(suffix); 
	    }

	    return false;
	}

	public String toString() {
	    return prefix + suffix;
	}
    }

    /**
     * Orders split strings by prefix, then by suffix, giving the same order as comparing the whole
     * strings.
     */
    static class SplitStringComparator implements Comparator {

	public int compare(Object o1, Object o2) {

	    SplitString ss1 = (SplitString) o1;
	    SplitString ss2 = (SplitString) o2;

	    int ret = ss1.prefix.compareTo(ss2.prefix);
	    if (ret == 0) {
		ret = ss1.suffix.compareTo(ss2.suffix);
	    }

	    return ret;
	}

	public boolean equals(Object o) {
	    return o instanceof SplitStringComparator;
	}

    }

    class Index {

	/**
	 * Maps each literal to a single Integer disjunction id, or to a TreeSet of ids once it appears
	 * in more than one disjunction.
	 */
	HashMap literalsTable = new HashMap();
	/**
	 * Maps a disjunction id to its owning predicate id and its literal count.
	 */
	HashMap disjunctionInfoTable = new HashMap();
	/**
	 * Maps a predicate id to its first disjunction id and the number of its disjunctions.
	 */
	HashMap predicateInfoTable = new HashMap();
	int nextDisjunctionId;

	// Should be protected by a read lock.
	int getDisjunctionCount(String conjunctionId) {
		
	    // Returns -1 for an unknown id, including null, so a PossibleMatch built from it never
	    // counts down to zero.
	    PredicateInfo info = (PredicateInfo) predicateInfoTable.get(conjunctionId);

	    return (info == null) ? -1 : info.disjunctionCount;
	}

	// Should be protected by a read lock.
	String getConjunctionId(Integer disjunctionId) {

	    DisjunctionInfo info = (DisjunctionInfo) disjunctionInfoTable.get(disjunctionId);

	    return (info == null) ? null : info.predicateId;
	}

	// Should be protected by a read lock.
	int getLiteralCount(Integer disjunctionId) {
	    
	    // The id must be present in disjunctionInfoTable; an unknown id throws
	    // NullPointerException.
	    DisjunctionInfo info = (DisjunctionInfo) disjunctionInfoTable.get(disjunctionId);
	    return info.literalCount;
	}

	// Should be protected by a write lock.
	void add(String id,
		 Expression.Clause predicate)
	{
	    // Gives each disjunction the next consecutive id, so a predicate's disjunctions run from
	    // firstDisjunctionId to firstDisjunctionId + disjunctionCount - 1.
	    Enumeration disjunctions = predicate.getSubexpressions();
	    int firstDisjunctionId = nextDisjunctionId;
	    int disjunctionCount = 0;

	    while (disjunctions.hasMoreElements()) {

		int literalCount = 0;			
		Expression.Clause disjunction = (Expression.Clause) disjunctions.nextElement();
	    
		Enumeration literals = disjunction.getSubexpressions();
		Integer disjunctionId = new Integer(nextDisjunctionId++);
	    
		while (literals.hasMoreElements()) {
	    
		    Object literal = ((Expression.Literal) literals.nextElement()).getName();
		    literalsTablePut(literal, disjunctionId);
		    literalCount++;
		}

		disjunctionInfoTable.put(disjunctionId, new DisjunctionInfo(id, literalCount));
		disjunctionCount++;			
	    }

	    predicateInfoTable.put(id, new PredicateInfo(firstDisjunctionId, disjunctionCount));
	}

	// Should be protected by a write lock.
	void remove(String id, Expression.Clause predicate) {

	    // Finds stored disjunctions holding exactly the same literals as each given disjunction.
	    // The ids found must be owned by id and have the same literal count. Once all of the
	    // predicate's disjunctions are found, their literals, disjunction entries and predicate
	    // entry are deleted.
	    Enumeration disjunctions = predicate.getSubexpressions();
	    HashMap possibleMatches = new HashMap();
	    TreeSet letextSet = new TreeSet();

	    while (disjunctions.hasMoreElements()) {

		int literalCount = 0;
		Expression.Clause disjunction = (Expression.Clause) disjunctions.nextElement();
				
		Enumeration literals = disjunction.getSubexpressions();
		TreeSet disjunctionSet = new TreeSet();
				
		while (literals.hasMoreElements()) {

		    Object literal = ((Expression.Literal) literals.nextElement()).getName();
		    TreeSet occurrences = literalsTableGet(literal, false);
		
		    if (occurrences == null) {
			// The disjunction is not in the index.
			return;
		    }
				    
		    // The first literal seeds the candidate set and later ones intersect it, leaving only
		    // disjunctions that contain every literal.
		    if (literalCount == 0) {
			disjunctionSet.addAll(occurrences);
		    } else {
			disjunctionSet.retainAll(occurrences);
		    }

		    literalCount++;
		}

		Iterator matchedDisjunctions = disjunctionSet.iterator();
					
		while (matchedDisjunctions.hasNext()) {

		    Integer disjunctionId = (Integer) matchedDisjunctions.next();
		    String conjunctionId = getConjunctionId(disjunctionId);					
						
		    if (id.equals(conjunctionId)) {

			if (getLiteralCount(disjunctionId) == literalCount) {

			    PossibleMatch pm = (PossibleMatch) possibleMatches.get(conjunctionId);

			    if (pm == null) {
				possibleMatches.put(conjunctionId, pm = new PossibleMatch(conjunctionId, getDisjunctionCount(conjunctionId)));
			    }

			    pm.matchedClause(disjunctionId, disjunction);

			    if (pm.isMatch()) {

				// remove this predicate
				Iterator ids = pm.disjunctions.keySet().iterator();

				while (ids.hasNext()) {

				    disjunctionId = (Integer) ids.next();

				    // delete disjunction from literals table
				    disjunction = (Expression.Clause) pm.disjunctions.get(disjunctionId);
				    removeDisjunctionLiterals(disjunctionId, disjunction);

				    // delete disjunction from disjunction info table
				    disjunctionInfoTable.remove(disjunctionId);
				}

				// delete predicate from table
				predicateInfoTable.remove(conjunctionId);
			    }
			}
		    }
		}
	    }
	}

	/**
	 * Works for both table forms: a single id comes back as a new one-element set that empties
	 * here, and a shared TreeSet is edited in place. Either way an empty result drops the
	 * literal's key.
	 */
	void removeDisjunctionLiterals(Integer disjunctionId, Expression.Clause disjunction) {
	    
	    Enumeration literals = disjunction.getSubexpressions();
		
	    while (literals.hasMoreElements()) {
		    
		Expression.Literal literal = (Expression.Literal) literals.nextElement();
		TreeSet occurrences = literalsTableGet(literal.getName(), false);

		occurrences.remove(disjunctionId);

		if (occurrences.size() == 0) {
		    literalsTable.remove(literal.getName());
		}
	    }
	}

	/**
	 * The first id is stored bare; a second id promotes the entry to a TreeSet holding both,
	 * saving a set for literals used once.
	 */
	void literalsTablePut(Object literal, Integer disjunctionId) {
		
	    Object occurrence = literalsTable.get(literal);
		
	    if (occurrence == null) {
		literalsTable.put(literal, disjunctionId);
	    } else if (occurrence instanceof TreeSet) {
		((TreeSet) occurrence).add(disjunctionId);
	    } else {
		TreeSet occurrences = new TreeSet();
		occurrences.add(occurrence);
		occurrences.add(disjunctionId);
		literalsTable.put(literal, occurrences);
	    }
	}

	/**
	 * With forward set, the string is wrapped in a SplitString so it matches the SplitString keys
	 * made from document paths. A single stored id is returned as a new set, while a stored
	 * TreeSet is returned live.
	 */
	TreeSet literalsTableGet(Object literal, boolean forward) {
		
	    Object occurrence;

	    if (forward) {
		occurrence = literalsTable.get(new SplitString((String) literal));
	    } else {
		occurrence = literalsTable.get(literal);
	    }

	    if (occurrence != null && !(occurrence instanceof TreeSet)) {

		TreeSet occurrences = new TreeSet();
		occurrences.add(occurrence);
		return occurrences;
	    }

	    return (TreeSet) occurrence;
	}

	void remove(Expression.Literal literal) {
	}

	/**
	 * Dispatches on the unrolled form: a bare literal or a conjunction of disjunctions.
	 */
	TreeSet query(Expression.LogicalExpression predicate, boolean forward) {
		
	    if (predicate instanceof Expression.Literal) {
		return query((Expression.Literal) predicate, forward);
	    }

	    return query((Expression.Clause) predicate, forward);
	}

	/**
	 * Returns the owner ids of every disjunction containing the literal, or an empty set when it
	 * is absent; ids with no DisjunctionInfo are skipped.
	 */
	TreeSet query(Expression.Literal literal, boolean forward) {
		
	    TreeSet disjunctionSet = literalsTableGet(literal.getName().toString(), forward);
	    TreeSet conjunctionSet =  new TreeSet();

	    if (disjunctionSet != null) {                    
		Iterator i = disjunctionSet.iterator();

		while (i.hasNext()) {
		    Integer disjunctionId = (Integer) i.next();
		    String conjunctionId = getConjunctionId(disjunctionId);

		    if (conjunctionId != null) {
			conjunctionSet.add(conjunctionId);
		    }
		}
		return conjunctionSet;
	    }
	    return conjunctionSet;
	}

	/**
	 * Example: a stored XPath P has disjunction 0 = (a or b) and disjunction 1 = (c), so its count
	 * is 2. A document with paths {a, c} yields ids {0, 1}, counting P down from 2 to 0, so P
	 * matches; paths {a} alone leave P at 1.
	 */
	TreeSet query(Expression.Clause predicate, boolean forward) {

	    Enumeration disjunctions = predicate.getSubexpressions();
	    TreeSet conjunctionSet = null;
	    HashMap possibleMatches = new HashMap();
	    TreeSet matches = new TreeSet();
	    
	    while (disjunctions.hasMoreElements()) {
		    
		Expression.Clause disjunction = (Expression.Clause) disjunctions.nextElement();
		
		Enumeration literals = disjunction.getSubexpressions();
		TreeSet disjunctionSet = new TreeSet();
		
		while (literals.hasMoreElements()) {
			
		    Expression.Literal literal = (Expression.Literal) literals.nextElement();		     
		    TreeSet occurrences = literalsTableGet(literal.getName().toString(), forward);
		    if ( occurrences != null ) {
			disjunctionSet.addAll( occurrences );
		    }
		}

		// Unions hits within a disjunction, then intersects across disjunctions. A fresh
		// disjunctionSet each time keeps live TreeSets in literalsTable from being changed.
		if (conjunctionSet == null) {
		    conjunctionSet = disjunctionSet;
		} else {
		    conjunctionSet.retainAll(disjunctionSet);
		}
	    }

	    Iterator matchedDisjunctions = conjunctionSet.iterator();
	    while (matchedDisjunctions.hasNext()) {

		Integer disjunctionId = (Integer) matchedDisjunctions.next();
		String conjunctionId = getConjunctionId(disjunctionId);
		PossibleMatch pm = null;
	
		if (conjunctionId != null) {
		    pm = (PossibleMatch) possibleMatches.get(conjunctionId);
		}
		    
		// A null owner or one with no PossibleMatch yet gets a new counter set to the owner's
		// disjunction count.
		if (pm == null) {
		    int disjunctionCount = getDisjunctionCount(conjunctionId);
		    pm = new PossibleMatch(conjunctionId, disjunctionCount);
		    possibleMatches.put(conjunctionId, pm);
		}

		// Each disjunction id appears once in the set, so a predicate is decremented at most once
		// per disjunction.
		pm.matchedClause();

		if (pm.isMatch()) {
		    matches.add(conjunctionId);
		}
	    }
	    
	    return matches;
	}
    }

    /**
     * Per-disjunction record: which predicate owns it and how many literals it holds, used by
     * remove to require an exact literal match.
     */
    class DisjunctionInfo {

	String predicateId;
	int literalCount;

	DisjunctionInfo(String predicateId, int literalCount) {

	    this.predicateId = predicateId;
	    this.literalCount = literalCount;
	}
    }

    /**
     * Per-predicate record of its consecutive disjunction id range.
     */
    class PredicateInfo {

	int firstDisjunctionId;
	int disjunctionCount;

	PredicateInfo(int firstDisjunctionId, int disjunctionCount) {

	    this.firstDisjunctionId = firstDisjunctionId;
	    this.disjunctionCount = disjunctionCount;
	}
    }

    /**
     * Countdown of a predicate's disjunctions still unmatched during one query or remove; it
     * matches when the count reaches zero.
     */
    class PossibleMatch {

	String predicateId;
	int disjunctionCount;

	HashMap disjunctions;

	PossibleMatch(String predicateId, int disjunctionCount) {
	    this.predicateId = predicateId;
	    this.disjunctionCount = disjunctionCount;
	}

	boolean isMatch() {
			
	    return disjunctionCount == 0;
	}

	void matchedClause( ) {
			
	    disjunctionCount--;
	}

	/**
	 * Used by remove to keep each matched disjunction, created lazily, so its literals can be
	 * deleted once the whole predicate has matched.
	 */
	void matchedClause(Integer disjunctionId, Expression.Clause disjunction) {

	    if (disjunctions == null) {
		disjunctions = new HashMap();
	    }

	    disjunctions.put(disjunctionId, disjunction);
	    disjunctionCount--;
	}
    }
}
