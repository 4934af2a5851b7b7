/*
 * Exception thrown when a configuration value fails validation.
 */
package com.welderel.fif.sparketl.flow

class ConfigException(message: String) extends Exception(message)
