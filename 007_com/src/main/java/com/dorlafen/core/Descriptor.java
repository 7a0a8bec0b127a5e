package com.dorlafen.core;

/** An object of a statement that the plan listing (InformationParser) names by its text (toString). */
public interface Descriptor {
}
