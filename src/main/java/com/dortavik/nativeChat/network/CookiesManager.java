/*
 * An empty final class that declares no fields, constructors or methods.
 */
package com.dortavik.nativeChat.network;

public final class CookiesManager {
}
