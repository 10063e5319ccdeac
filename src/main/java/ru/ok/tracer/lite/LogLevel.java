/*
 * Declares an abstract base type with no members of its own.
 */
package ru.ok.tracer.lite;

public abstract class LogLevel {
}
