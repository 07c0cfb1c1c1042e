/*
 * Gives access to a request's method, headers, security flag and response callback, and resolves
 * keys against an execution frame.
 */
package DorneRex;

public interface ProtocolContext
{

    RequestInfo getRequest();

    StatusCallback getResponse();

    HeaderCollection getHeaders();

    String getMethod();

    boolean isSecure();

    boolean hasHeader(String name);

    String getHeader(String name);

    DataItem resolve(String strKey,
        ExecutionFrame frame);
}
