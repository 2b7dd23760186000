package com;

/**
 * Marks the classes that make up the SDK's public surface.
 */
public interface IPublic {
}
