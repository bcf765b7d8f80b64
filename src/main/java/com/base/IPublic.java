package com.base;

/**
 * Marks the classes and callbacks that the SDK exposes to games; it declares no methods.
 */
public interface IPublic {
}
