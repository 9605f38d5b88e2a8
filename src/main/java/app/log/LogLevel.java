/*
 * Log severity levels, ordered from DEBUG to ERROR and ending with NONE.
 */
package app.log;

public enum LogLevel {
    DEBUG, INFO, WARN, ERROR, NONE
}
