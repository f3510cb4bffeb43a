// Stands in for the obfuscated HTTP client library's request type (com.c.a.e.b.HttpRequest);
// only its method names are used.
package com.c.a.e.b;

public class HttpRequest {

	public enum HttpMethod {
		GET, POST
	}
}
