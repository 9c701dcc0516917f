package vsis.im.model;

import java.util.LinkedList;
import java.util.ListIterator;

// a LinkedList with some methods to insert or replace an Element within the list
public class TypoHistory extends LinkedList {

    /**
     * Fixed so that serialized histories stay readable while the class stays compatible.
     */
    static final long serialVersionUID = -3683059416411707098L;
	/**
	 * Sentinel values reported by currentPos. They are negative so they never clash with a real
	 * index. LIST_END means past the last element and LIST_START means before the first.
	 */
	public static final int LIST_END = -2;
	public static final int LIST_START = -1;
	
	
	// the number of element this list will hold
	private static final int MAX_SIZE = 999;
	
	// must be overwritten, because if listsize > MAX_SIZE elements must get removed
	public void addLast(Object element) {
	    // Appending past 999 drops the oldest entry, so after this call the list never holds more
	    // than 999 items. Only addLast is overridden, so other add methods are not capped here.
	    super.addLast(element);
	    // Both calls change the list structurally, so any open stepper's iterator will throw
	    // ConcurrentModificationException on its next use.
	    if (size() > MAX_SIZE) removeFirst();
	}


    /**
     * LIST_END opens the stepper past the last element with no current element, or at LIST_START
     * when the list is empty. Any other pos must lie in 0..size(), or listIterator throws
     * IndexOutOfBoundsException, so LIST_START itself cannot be passed. A pos below size() makes
     * element pos the current one.
     */
    public ListStepper listStepper(int pos) {
        if (pos == LIST_END) {

            if (this.size() == 0) {
                // In an empty list listIterator() and listIterator(size()) are the same position,
                // and the constructor turns it into LIST_START.
                return new TypoListStepper(this.listIterator());
            } else {
                return new TypoListStepper(this.listIterator(this.size()));
            }
        } else {
            return new TypoListStepper(this.listIterator(pos));
        }
    }



    /**
     * The ListIterator cursor sits between elements, and lastStep records on which side of it the
     * current element lies. With NEXT_STEP or NO_STEP the current element is just before the
     * cursor, so previous() would return it again. With PREV_STEP it is just after, so next()
     * would return it again. Every method uses this to decide whether one iterator call lands on
     * the current element or on its neighbour. Changing the list other than through this stepper
     * invalidates the iterator.
     */
    protected class TypoListStepper implements ListStepper {

        // no step was make at this point or direction changed
        private static final int NO_STEP = 0;
        // last was a stepNext
        private static final int NEXT_STEP = 1;
        // last was a stepPrevious
        private static final int PREV_STEP = 2;

        private ListIterator iterator;
        private Object currentElement;
        private int currentIndex;

        private int lastStep = NO_STEP;


        /**
         * A cursor with an element after it consumes that element as current. This leaves the same
         * state as a stepNext: cursor after current, lastStep NO_STEP. Example: ["a","b"] at pos 0
         * gives index 0 and current "a".
         */
        public TypoListStepper(ListIterator iterator) {
            this.iterator = iterator;

            if ((!iterator.hasNext()) && (!iterator.hasPrevious())) {
                this.currentIndex = LIST_START;
                this.currentElement = null;
            } else if (!iterator.hasNext()) {
                // The cursor is at the end, so currentElement stays null.
                this.currentIndex = LIST_END;
            } else if (!iterator.hasPrevious()) {
                this.currentIndex = iterator.nextIndex();
                this.currentElement = iterator.next();
            } else {
                this.currentIndex = iterator.nextIndex();
                this.currentElement = iterator.next();
            }
        }

        /**
         * Returns true while it could move, including the final move onto LIST_END with a null
         * element. Returns false once it is already at LIST_END.
         */
        public boolean stepNext() {
            // when last element is reached return false to indicate
            // that step was NOT successfull
            if (this.currentIndex == LIST_END) {
                return false;
            }

            // when another element can be stepped set new element and index
            // and return true to indicate that step was successfull
            if (iterator.hasNext()) {
                this.currentIndex++;
                this.currentElement = iterator.next();
                // after a stepPrevious the next call of hasNext() will return true
                // but the next-element was equal to the current element so
                // the iterator must step double
                if (lastStep == PREV_STEP) {
                    if (iterator.hasNext()) {
                        this.currentElement = iterator.next();
                    } else {
                        // Current was the last element, so the step goes past the end.
                        this.currentElement = null;
                        this.currentIndex = LIST_END;
                    }
                }

                this.lastStep = NEXT_STEP;
                return true;
            // when iterator is NOT at LIST_END and hasNext() returns false
            } else {
                // when lastElement is not already reached set currentIndex
                // to LIST_END, set currentElement to null and reset lastStep
                // and return true to indicate that step was successfull
                if (this.currentIndex != LIST_END) {
                    this.currentIndex = LIST_END;
                    this.currentElement = null;
                    this.lastStep = NO_STEP;
                    return true;
                // when lastElement is already reached return false
                // to indicate that step was NOT successfull
                } else {
                    return false;
                }
            }
        }

        /**
         * Mirrors stepNext. It returns true when it moved, including onto LIST_START with a null
         * element, and false when already there. From LIST_END in an empty list it moves to
         * LIST_START and still returns true.
         */
        public boolean stepPrevious() {
            // when the stepper stands at the end of the list
            if (this.currentIndex == LIST_END) {
                // if there is an element
                if (iterator.hasPrevious()) {

                    // From the end, previous() lands directly on the last element, with no double
                    // step. PREV_STEP holds because the cursor is now before it.
                    this.currentIndex = iterator.previousIndex();
                    this.currentElement = iterator.previous();
                    this.lastStep = PREV_STEP;
                // if there is no element
                } else {
                    this.currentIndex = LIST_START;
                }
                return true;
            }
            // when another element than the current-element can be stepped set new element and index
            // and return true to indicate that step was successfull
            if (iterator.hasPrevious()) {
                this.currentIndex--;
                this.currentElement = iterator.previous();
                // after a stepNext the next call of hasPrevious() will return true
                // but the next-element was equal to the current element so
                // the iterator must step double
                if ((lastStep == NEXT_STEP) || (this.lastStep == NO_STEP)) {
                    // if last item was reached now
                    if (!iterator.hasPrevious()) {
                        // lastStep is deliberately left as it was. The cursor now sits before
                        // element 0, so the next stepNext must take it with one next(), without
                        // the PREV_STEP double step. Example: index -1 plus 1 gives index 0 with
                        // current element 0.
                        this.currentIndex = LIST_START;
                        this.currentElement = null;
                        return true;
                    } else {
                        this.currentElement = iterator.previous();
                    }
                }
                this.lastStep = PREV_STEP;
                return true;
            // when iterator is NOT at withe first element and hasPrevious() returns false
            } else {
                // when first element is not already reached set currentIndex
                // to LIST_START, set currentElement to null and reset lastStep
                // and return true to indicate that step was successfull
                if (this.currentIndex != LIST_START) {
                    this.currentIndex = LIST_START;
                    this.currentElement = null;
                    this.lastStep = NO_STEP;
                    return true;
                // when the list start is already reached return false
                // to indicate that step was NOT successfull
                } else {
                    return false;
                }
            }
        }

        public Object currentElement() {
            return this.currentElement;
        }

        /**
         * Either a real index or one of the LIST_START and LIST_END sentinels.
         */
        public int currentPos() {
            return this.currentIndex;

        }

        /**
         * The current element and index stay unchanged, and the cursor ends on the same side of
         * current as before, so lastStep stays valid. Example: ["a","b"] with current "a" gives
         * ["a","x","b"], and the next stepNext yields "x".
         */
        public boolean insertAfterCurrent(Object element) {
            // after a stepPrevious the cursor is before the current element,
            // so step over it, insert and move the cursor back before it
            if (this.lastStep == PREV_STEP) {
                iterator.next();
                iterator.add(element);
                iterator.previous();
                iterator.previous();
                return true;
            // the cursor is after the current element: insert and step back
            // so the new element is the next one
            } else if ((this.lastStep == NEXT_STEP) || (this.lastStep == NO_STEP)) {
                iterator.add(element);
                iterator.previous();
                return true;
            }
            return false;
        }

        /**
         * The cursor ends on the same side of current as before.
         */
        public boolean insertBeforeCurrent(Object element) {

            // the cursor is after the current element
            // then currentIndex moves with the current element
            if ((this.lastStep == NEXT_STEP) || (this.lastStep == NO_STEP)) {
                // past the last element the new element is appended
                if (this.currentIndex == LIST_END) {
                    iterator.add(element);
                // when there is an item before this item
                // then insert new element before this element
                } else if (iterator.hasPrevious()) {
                    iterator.previous();
                    iterator.add(element);
                    // next() returns current again, which puts the cursor back after it.
                    iterator.next();
                    this.currentIndex++;
                // when the cursor is at the start of the list, insert there
                // and increase currentIndex
                } else {
                    // With nothing before the cursor, the new element goes to position 0 and the
                    // cursor ends after it. The index moves from LIST_START (-1) to 0.
                    iterator.add(element);
                    this.currentIndex++;
                    this.lastStep = NEXT_STEP;
                }
                return true;
            } else if (this.lastStep == PREV_STEP) {
                // the cursor is before the current element
                iterator.add(element);
                this.currentIndex++;
                return true;
            }
            return false;
        }

        /**
         * Returns false while lastStep is NO_STEP, since no direction is known. Example with
         * ["a","b","c"]: after a stepNext onto "a", x lands right after "a", giving
         * ["a","x","b","c"]. After a stepPrevious onto "c", x lands before "b", giving
         * ["a","x","b","c"].
         */
        public boolean insertCurrentDirection(Object element) {
            if (lastStep == NEXT_STEP) {
                iterator.add(element);
                if (this.currentIndex != LIST_END) {
                    // step back so the cursor is again right after current
                    iterator.previous();
                }
                return true;
            } else if (this.lastStep == PREV_STEP) {
                if (iterator.hasPrevious()) {
                    iterator.previous();
                    iterator.add(element);
                    iterator.next();
                } else {
                    iterator.add(element);
                }
                this.currentIndex++;
                return true;
            }
            return false;
        }
        /**
         * Returns the replaced element, or null if there was none. If nothing can be removed, the
         * call only inserts. Example: ["a","b"] with current "a" after a stepNext becomes
         * ["x","b"], returns "a", and index stays 0.
         */
        public Object replaceCurrent(Object element) {
            if ((this.lastStep == NEXT_STEP) || (this.lastStep == NO_STEP)) {
                // At LIST_END the element before the cursor is the last item, not current, so
                // nothing is removed and the new element is appended.
                if (iterator.hasPrevious() && (currentIndex != LIST_END)) {
                    iterator.previous();
                    iterator.remove();
                }
                Object oldElement = this.currentElement;
                this.currentElement = element;
                iterator.add(currentElement);
                // Recomputed from the iterator because an append at LIST_END or into an empty list
                // turns the sentinel into the new element's real index.
                this.currentIndex = iterator.previousIndex();
                return oldElement;
            } else if (this.lastStep == PREV_STEP) {
                // The cursor is before current, so next() returns current and remove() deletes it.
                if (iterator.hasNext()) {
                    iterator.next();
                    iterator.remove();
                }
                Object oldElement = this.currentElement;
                this.currentElement = element;
                iterator.add(currentElement);
                // Steps back so the cursor is again before the new current, matching PREV_STEP.
                iterator.previous();
                return oldElement;
            }
            return null;
        }
    }



    /**
     * Prints stepper results for inspection by eye; nothing is checked automatically.
     */
    public static void main(String[] args) {

         // current element of an empty list
         TypoHistory hist = new TypoHistory();
         ListStepper s = hist.listStepper(LIST_END);
         System.out.println("Test 1: ");
         System.out.println("    -- currentElement: '" + s.currentElement() + "'");

         // stepNext() / stepPrevious() on an empty list
         TypoHistory list = new TypoHistory();
         s = list.listStepper(LIST_END);

         System.out.println("Test 1: ");
         System.out.println("    -- currentIndex: '" + s.currentPos() + "'");
         System.out.println("    -- stepNext: '" + s.stepNext() + "'");
         System.out.println("    -- currentIndex: '" + s.currentPos() + "'");
         System.out.println("    -- stepNext: '" + s.stepNext() + "'");
         System.out.println("    -- currentIndex: '" + s.currentPos() + "'");

         s = list.listStepper(LIST_END);
         System.out.println("Test 2: ");
         System.out.println("    -- stepPrevious: '" + s.stepPrevious() + "'");
         System.out.println("    -- currentIndex: '" + s.currentPos() + "'");
         System.out.println("    -- stepPrevious: '" + s.stepPrevious() + "'");
         System.out.println("    -- currentIndex: '" + s.currentPos() + "'");


         s = list.listStepper(LIST_END);
         System.out.println("Test 3: ");
         System.out.println("    -- currentIndex: '" + s.currentPos() + "'");
         System.out.println("    -- stepNext: '" + s.stepNext() + "'");
         System.out.println("    -- currentIndex: '" + s.currentPos() + "'");
         System.out.println("    -- stepPrevious: '" + s.stepPrevious() + "'");
         System.out.println("    -- currentIndex: '" + s.currentPos() + "'");

         s = list.listStepper(LIST_END);
         System.out.println("Test 4: ");
         System.out.println("    -- currentIndex: '" + s.currentPos() + "'");
         System.out.println("    -- stepPrevious: '" + s.stepPrevious() + "'");
         System.out.println("    -- currentIndex: '" + s.currentPos() + "'");
         System.out.println("    -- stepNext: '" + s.stepNext() + "'");
         System.out.println("    -- currentIndex: '" + s.currentPos() + "'");


         list = new TypoHistory();
         list.addLast("1");
         s = list.listStepper(LIST_END);
         System.out.println("Test 5: ");
         System.out.println("    -- currentIndex: '" + s.currentPos() + "'");
         System.out.println("    -- stepNext: '" + s.stepNext() + "'");
         System.out.println("    -- currentIndex: '" + s.currentPos() + "'");
         System.out.println("    -- stepPrevious: '" + s.stepPrevious() + "'");
         System.out.println("    -- currentIndex: '" + s.currentPos() + "'");
         System.out.println("    -- currentElement: '" + s.currentElement() + "'");

         s = list.listStepper(LIST_END);
         System.out.println("Test 6: ");
         System.out.println("    -- currentIndex: '" + s.currentPos() + "'");
         System.out.println("    -- stepPrevious: '" + s.stepPrevious() + "'");
         System.out.println("    -- currentIndex: '" + s.currentPos() + "'");
         System.out.println("    -- stepNext: '" + s.stepNext() + "'");
         System.out.println("    -- currentIndex: '" + s.currentPos() + "'");


         list = new TypoHistory();
         list.addLast("1");
         s = list.listStepper(LIST_END);
         System.out.println("Test 7: ");
         System.out.println("    -- currentIndex: '" + s.currentPos() + "'");
         System.out.println("    -- stepPrevious: '" + s.stepPrevious() + "'");
         System.out.println("    -- currentIndex: '" + s.currentPos() + "'");
         System.out.println("    -- currentElement: '" + s.currentElement() + "'");
         System.out.println("    -- stepPrevious: '" + s.stepPrevious() + "'");
         System.out.println("    -- currentIndex: '" + s.currentPos() + "'");


         // stepNext() beyond the last element
         list = new TypoHistory();
         list.addLast("1");
         s = list.listStepper(LIST_END);
         System.out.println("Test 8: ");
         System.out.println("    -- stepNext: '" + s.stepNext() + "'");
         System.out.println("    -- next Element: '" + s.currentElement() + "'");
         System.out.println("    -- stepNext: '" + s.stepNext() + "'");


         // stepNext() beyond the last element
         list = new TypoHistory();
         list.addLast("1");
         s = list.listStepper(0);
         System.out.println("Test 9: ");
         System.out.println("    -- stepNext: '" + s.stepNext() + "'");
         System.out.println("    -- next Element: '" + s.currentElement() + "'");
         System.out.println("    -- stepNext: '" + s.stepNext() + "'");

         // replaceCurrent - current element is null
         list = new TypoHistory();
         s = list.listStepper(0);
         System.out.println("Test 10: ");
         System.out.println("    -- replacedElement: '" + s.replaceCurrent("1") + "'");
         System.out.println("    -- currentElement: '" + s.currentElement() + "'");
         System.out.println("    -- currentIndex: '" + s.currentPos() + "'");
         System.out.println("    -- stepNext: '" + s.stepNext() + "'");
         System.out.println("    -- currentIndex: '" + s.currentPos() + "'");
         System.out.println("    -- stepPrevious: '" + s.stepPrevious() + "'");
         System.out.println("    -- currentIndex: '" + s.currentPos() + "'");

         // replaceCurrent - current index on last position
         list = new TypoHistory();
         list.addLast("1");
         s = list.listStepper(LIST_END);
         System.out.println("Test 10a: ");
         System.out.println("    -- replacedElement: '" + s.replaceCurrent("2") + "'");
         System.out.println("    -- currentElement: '" + s.currentElement() + "'");
         System.out.println("    -- currentIndex: '" + s.currentPos() + "'");
         System.out.println("    -- stepNext: '" + s.stepNext() + "'");
         System.out.println("    -- currentIndex: '" + s.currentPos() + "'");
         System.out.println("    -- stepPrevious: '" + s.stepPrevious() + "'");
         System.out.println("    -- currentIndex: '" + s.currentPos() + "'");

         // replaceCurrent - current index not on last position
         list = new TypoHistory();
         list.addLast("2");
         s = list.listStepper(0);
         System.out.println("Test 11: ");
         System.out.println("    -- replacedElement: '" + s.replaceCurrent("1") + "'");
         System.out.println("    -- currentElement: '" + s.currentElement() + "'");
         System.out.println("    -- currentIndex: '" + s.currentPos() + "'");
         System.out.println("    -- stepNext: '" + s.stepNext() + "'");
         System.out.println("    -- currentIndex: '" + s.currentPos() + "'");
         System.out.println("    -- stepPrevious: '" + s.stepPrevious() + "'");
         System.out.println("    -- currentIndex: '" + s.currentPos() + "'");


         // insertAfterCurrent - empty list
         list = new TypoHistory();
         s = list.listStepper(0);
         System.out.println("Test 12: ");
         System.out.println("    -- insertedAfter: '" + s.insertAfterCurrent("1") + "'");
         System.out.println("    -- currentElement: '" + s.currentElement() + "'");
         System.out.println("    -- currentIndex: '" + s.currentPos() + "'");
         System.out.println("    -- stepNext: '" + s.stepNext() + "'");
         System.out.println("    -- currentElement: '" + s.currentElement() + "'");
         System.out.println("    -- currentIndex: '" + s.currentPos() + "'");
         System.out.println("    -- stepPrevious: '" + s.stepPrevious() + "'");
         System.out.println("    -- currentIndex: '" + s.currentPos() + "'");

         // insertAfterCurrent - current index not on LIST_END
         list = new TypoHistory();
         list.addLast("1");
         s = list.listStepper(0);
         System.out.println("Test 13: ");
         System.out.println("    -- currentIndex: '" + s.currentPos() + "'");
         System.out.println("    -- insertedAfter: '" + s.insertAfterCurrent("2") + "'");
         System.out.println("    -- currentIndex: '" + s.currentPos() + "'");
         System.out.println("    -- currentElement: '" + s.currentElement() + "'");
         System.out.println("    -- stepNext: '" + s.stepNext() + "'");
         System.out.println("    -- currentElement: '" + s.currentElement() + "'");
         System.out.println("    -- currentIndex: '" + s.currentPos() + "'");
         System.out.println("    -- stepPrevious: '" + s.stepPrevious() + "'");
         System.out.println("    -- currentIndex: '" + s.currentPos() + "'");
         System.out.println("    -- currentElement: '" + s.currentElement() + "'");


         list = new TypoHistory();
         list.addLast("1");
         list.addLast("2");
         s = list.listStepper(LIST_END);

         System.out.println("Test 13: ");
         System.out.println("    -- currentElement: '" + s.currentElement() + "'");
         System.out.println("    -- currentIndex: '" + s.currentPos() + "'");
    }

}
