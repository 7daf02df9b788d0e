package com.renbetor.apps.xlibrary.misc;

/** The library's name for Android's int-keyed SparseArray (append, get: null for a key never appended). */
public class XSparseArray<T> extends android.util.SparseArray<T> {
}
