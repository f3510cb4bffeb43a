// Stands in for the obfuscated HTTP client library's callback type (com.c.a.e.a.d_2): the same
// callback as RequestCallBack under its obfuscated name.
package com.c.a.e.a;

public abstract class d_2<T> extends RequestCallBack<T> {
}
