package com.zallalor.androidlame;

/**
 * Toast-style floating window for MIUI devices. FloatService only declares a field of this type
 * and never creates or calls it, so the class has no members.
 */
public class MiExToast {
}
