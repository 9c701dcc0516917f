package vsis.im.model;

/**
 * This interface is defined for objects which  an current position to steps for different
 * positions into a list. The defined methods can be used to insert elements into list or get,
 * change single elements.
 * 
 */

public interface ListStepper {

	/**
	 * Returns the current position in the list.
	 * 
	 * @return The current position.
	 */
	public int currentPos();

	/**
	 * Returns the current element.
	 * 
	 * @return The current element.
	 */
	public Object currentElement();

	/**
	 * Steps to the next element in the direction of current calling.
	 * 
	 * @return boolean
	 */
	public boolean stepNext();

	/**
	 * Steps to the previous element in the direction of current calling.
	 * 
	 * @return boolean
	 */
	public boolean stepPrevious();


	/**
	 * Inserts element object after current position in list.
	 * 
	 * @param element
	 *            The element to insert.
	 * @return true if insertion was successful.
	 */
	public boolean insertAfterCurrent(Object element);

	/**
	 * Inserts element object before current position in list.
	 * 
	 * @param element
	 *            The element to insert.
	 * @return true, if insertion was successful.
	 */
	public boolean insertBeforeCurrent(Object element);
	/**
	 * Inserts element object in the direction of current calling.
	 * 
	 * @param element
	 *            The element to insert.
	 * @return true, if insertion was successful.
	 */
	public boolean insertCurrentDirection(Object element);


	/**
	 * Replace current element with the new element.
	 * 
	 * @param new_element
	 *            The new element.
	 * @return The old replaced element.
	 */
	public Object replaceCurrent(Object new_element);
}
