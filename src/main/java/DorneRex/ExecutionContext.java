/*
 * An execution context is a Lifecycle that declares no further members of its own.
 */
package DorneRex;

public interface ExecutionContext extends Lifecycle {}
