/*
 * Lets a caller set a logger's log4j level by logger name.
 */
package vsis.im.view.config;

import org.apache.log4j.Level;

public interface LoggingModel {

  public void setLoggerLevel(String str, Level newLevel);

}
