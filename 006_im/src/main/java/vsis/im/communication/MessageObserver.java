package vsis.im.communication;

/**
 * A listener is registered for one message class at a time; several types need several calls.
 */
public interface MessageObserver
 {
   /**
    * Adds a 'MessageListener' which will be notified,
    * if a new message of the given type arrives.
    * @param ml the 'MessageListener' to be added
    */
   public abstract void addMessageListener(MessageListener ml,
         Class messageType);

   public abstract void removeMessageListener(MessageListener ml,
         Class messageType);

 }
