// Stands in for nineoldandroids' Animator under its obfuscated name (com.d.a.a_2, which no
// registry serves): the animation a listener is told about. m_2 hands on to the served library.
package com.d.a;

public abstract class a_2 {
}
