package com.evrovan.framework.net;

/**
 * Simple pair wrapper for integer + generic value.
 */
public class Pair2<E> {
    /**
     * Both fields are public and mutable; no equals or hashCode is defined.
     */
    public int code;
    public E value;

    public Pair2(int code, E value) {
        this.code = code;
        this.value = value;
    }
}
